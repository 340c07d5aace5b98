/*
 * One mutable holder is shared by list rows and receipt lines, so each use fills only some of its
 * fields. The rest stay null, or 0 for reviewed. rating, rated and items can be set but have no
 * getter here. Every other field has a getter and a setter with no checks.
 */
package com.solsalio.model;

import java.util.List;

/**
 * An appointment or order row of appointment/index, or an appointment line of a receipt.
 * The lists store MerchantName/MemberName in servicename and ServiceName in name.
 */
public class OrderModel {

    private String ID;
    /**
     * Holds the service name, not a person's name.
     */
    private String name;
    private String servicename;
    /**
     * Pairs with servicename as the id of the other party of the row.
     */
    private String serviceid;
    /**
     * Set-only: with no getter, nothing reads the rating back through this class.
     */
    private String rating;
    private String code;
    /**
     * Status is kept as text, and the holder does not restrict its values.
     */
    private String status;
    private String date;
    private String rated;
    /**
     * A flag kept as text rather than a boolean, so a caller compares strings.
     */
    private String delete;
    /**
     * The kind of row, kept as text; nothing here limits its values.
     */
    private String type;
    /**
     * Separate from ID, so a row can carry both its own id and an order id.
     */
    private String orderid;
    private String remarks;
    /**
     * An int unlike rated, so a row that never had it set reads 0.
     */
    private int reviewed;
    /**
     * Kept as text as received; no parsing or rounding happens in this class.
     */
    private String price;
    /**
     * The contact and address fields follow. Each reads null unless the row carried it.
     */
    private String mobile;
    private String email;
    private String address1;
    private String address2;
    private String postcode;
    private String city;
    private String state;
    /**
     * Line items of an order; write-only here and null unless setItems is called.
     */
    private List<ItemModel> items;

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

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public String getServiceid() {
        return serviceid;
    }

    public void setServiceid(String serviceid) {
        this.serviceid = serviceid;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRated(String rated) {
        this.rated = rated;
    }

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getReviewed() {
        return reviewed;
    }

    public void setReviewed(int reviewed) {
        this.reviewed = reviewed;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Keeps the caller's list reference with no copy, so later changes to that list show through
     * this object.
     */
    public void setItems(List<ItemModel> items) {
        this.items = items;
    }
}
