/*
 * One mutable holder serves two uses: a message with its sender, text, time and optional image
 * URL, and an inbox row that reuses servicename, serviceid and count. Every field is a String with
 * a getter and setter, and each reads null until set.
 */
package com.solsalio.model;

/**
 * A chat message, or a conversation row of the inbox (the other party in servicename/serviceid,
 * the unread count in count).
 */
public class ChatModel {

    private String ID;
    private String from;
    private String message;
    private String time;
    /**
     * Reads null unless an image URL was set, and nothing here checks the value.
     */
    private String imageMessageURL;
    private String servicename;
    private String serviceid;
    /**
     * Unread count kept as text, so a caller parses it before any numeric use.
     */
    private String count;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImageMessageURL() {
        return imageMessageURL;
    }

    public void setImageMessageURL(String imageMessageURL) {
        this.imageMessageURL = imageMessageURL;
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

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
