/*
 * Mutable holder for one service or product. quantity and selected are the only non-String fields
 * and track what the user has picked. Gson writes fields by name, so both travel with the rest
 * when the list is passed to the cart.
 */
package com.solsalio.model;

/**
 * A service or product of a merchant. The selected ones travel to the cart as a Gson JSON list
 * under "list".
 */
public class ProductModel {

    private String ID;
    private String name;
    private String desc;
    private String price;
    /**
     * The kind is kept as text, and the holder does not restrict its values.
     */
    private String type;
    private String company;
    /**
     * The category id and name are set separately, and nothing here keeps them consistent.
     */
    private String categoryid;
    private String categoryname;
    /**
     * Defaults to 0 until set. No bound is enforced here, so a negative or overflowing quantity is
     * stored as given.
     */
    private int quantity;
    /**
     * Defaults to false, so a newly built product starts unselected.
     */
    private boolean selected;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Named getSelected rather than isSelected; callers must use this name.
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
