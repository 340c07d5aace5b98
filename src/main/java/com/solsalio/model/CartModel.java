/*
 * Mutable holder for one cart row. Only name, price, date, serviceid and remark have getters, so
 * desc, servicename and serviceimage can be set but not read back through this class.
 */
package com.solsalio.model;

/**
 * One cart row. CartService books each row at its own date and time; CartProduct keeps the
 * delivery address in the date field.
 */
public class CartModel {

    private String name;
    private String desc;
    private String price;
    /**
     * The same field serves both row kinds, so its meaning depends on whether the row is a service
     * or a product.
     */
    private String date;
    private String servicename;
    private String serviceimage;
    private String serviceid;
    /**
     * Free-text remark of the row; reads null until setRemark is called.
     */
    private String remark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * Returns what setDate stored, unparsed and unchecked, or null if it was never set.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public void setServiceimage(String serviceimage) {
        this.serviceimage = serviceimage;
    }

    public String getServiceid() {
        return serviceid;
    }

    public void setServiceid(String serviceid) {
        this.serviceid = serviceid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
