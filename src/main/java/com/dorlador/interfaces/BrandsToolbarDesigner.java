/*
 * Single-method callback that an implementer supplies for a brands back-button click.
 */
package com.dorlador.interfaces;

public interface BrandsToolbarDesigner {
    void onBrandsBackButtonClick();
}
