/*
 * Holder for a notification list entry. Its ids, type and seen flag are ints, and the merchant and
 * member ids are Strings. Only seen, date, header, message and imageURL can be read back. The
 * other fields are set but have no getter here.
 */
package com.solsalio.model;

/**
 * One entry of notification/lists. seen 0 means unseen.
 */
public class NotiModel {

    private int ID;
    private String merchantID;
    private String memberID;
    private int typeID;
    /**
     * This is an int, so an entry whose seen is never set reads 0 and counts as unseen.
     */
    private int seen;
    /**
     * Both related ids default to 0 when the entry never has them set.
     */
    private int orderID;
    private int appointmentID;
    private String date;
    private String header;
    private String message;
    private String imageURL;

    public void setID(int ID) {
        // Stored for completeness; there is no getter for it in this class.
        this.ID = ID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public void setAppointmentID(int appointmentID) {
        this.appointmentID = appointmentID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
