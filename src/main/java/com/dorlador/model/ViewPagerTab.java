package com.dorlador.model;

/**
 * To assign values to tabs of view pager.
 */
public class ViewPagerTab {
    //declare variables
    public String title;
    /**
     * Drawable resource id for the tab icon.
     */
    public int image;

    //constructor for assigning values to variables.
    public ViewPagerTab(int image, String title) {
        this.image = image;
        this.title = title;
    }
}
