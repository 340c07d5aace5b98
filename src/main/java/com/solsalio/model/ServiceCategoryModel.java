/*
 * Four String fields, each with a plain getter and setter and no checks. Gson fills and reads them
 * by field name, so renaming a field changes the JSON.
 */
package com.solsalio.model;

/**
 * A home-page category tile of servicecategory/index. It travels as Gson JSON under "obj".
 */
public class ServiceCategoryModel {

    private String ID;
    private String name;
    private String image;
    /**
     * The category kind as text; the holder does not restrict its values.
     */
    private String type;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
