package com.solsalio.model;

import java.util.List;

/**
 * One merchant image. It travels to the image dialog as Gson JSON under "obj".
 */
public class ImageModel {

    private String ID;
    private String image;
    private List<String> imageArray;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageArray(List<String> imageArray) {
        this.imageArray = imageArray;
    }
}
