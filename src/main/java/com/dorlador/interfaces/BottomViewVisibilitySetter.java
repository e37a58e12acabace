/*
 * Callback contract with one no-argument method that implementers supply for a tab change.
 */
package com.dorlador.interfaces;

public interface BottomViewVisibilitySetter {
    void onTabChange();
}
