/*
 * Mutable holder of a merchant listing. It has a list of image URLs beside the single featured
 * image, and imageArray, which can be set but has no getter here. Gson writes fields by name, so
 * renaming a field breaks the JSON passed between screens.
 */
package com.solsalio.model;

import java.util.List;

/**
 * A merchant listing. It travels between screens as Gson JSON under "obj" (and "owner").
 * image holds the image URLs; featuredImage is the featured tile image.
 */
public class ServiceModel {

    private String ID;
    private String name;
    private String subservice;
    /**
     * Text such as "4.5"; nothing here parses or bounds it.
     */
    private String rating;
    /**
     * The favourite flag is kept as text, like the "0" the tests set, and not as a boolean.
     */
    private String fav;
    private String type;
    private String description;
    private String featuredImage;
    /**
     * A list even for one picture; a listing built with Arrays.asList of one URL has a one-element
     * list.
     */
    private List<String> image;
    private List<String> imageArray;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubservice() {
        return subservice;
    }

    public void setSubservice(String subservice) {
        this.subservice = subservice;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getFav() {
        return fav;
    }

    public void setFav(String fav) {
        this.fav = fav;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public void setFeaturedImage(String featuredImage) {
        this.featuredImage = featuredImage;
    }

    public List<String> getImage() {
        return image;
    }

    /**
     * Stores the list reference without copying, so a fixed-size list from Arrays.asList stays
     * fixed-size here.
     */
    public void setImage(List<String> image) {
        this.image = image;
    }

    public void setImageArray(List<String> imageArray) {
        this.imageArray = imageArray;
    }
}
