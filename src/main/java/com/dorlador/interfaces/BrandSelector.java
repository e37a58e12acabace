/*
 * Callback taking a brand's id, its name and a branch flag passed as a String.
 */
package com.dorlador.interfaces;

public interface BrandSelector {
    void onBrandSelect(String id, String brandName, String isHavingBranches);
}
