/*
 * Plain mutable holder that pairs a brand image string with a brand uuid; the constructor fills
 * both, and the getters and setters expose each one with no checks.
 */
package com.dorlador.model;

public class BrandHorizontalData {

    private String brand_Image;
    private String brand_uuid;

    public BrandHorizontalData(String image, String uuid) {
        brand_Image = image;
        brand_uuid = uuid;
    }

    public String getBrand_Image() {
        return brand_Image;
    }

    public void setBrand_Image(String brand_Image) {
        this.brand_Image = brand_Image;
    }

    public String getBrand_uuid() {
        return brand_uuid;
    }

    public void setBrand_uuid(String brand_uuid) {
        this.brand_uuid = brand_uuid;
    }
}
