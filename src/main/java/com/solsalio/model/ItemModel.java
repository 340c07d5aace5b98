package com.solsalio.model;

/**
 * A product line of an order (ProductName, Price).
 */
public class ItemModel {

    private String name;
    private String price;

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
