package com.solsalio.model;

/**
 * The data of a push message: notification_type, source_id, title and body.
 */
public class Notification {

    public int type;
    public String sourceId;
    public String title;
    public String body;

    public Notification(int type, String sourceId, String title, String body) {
        this.type = type;
        this.sourceId = sourceId;
        this.title = title;
        this.body = body;
    }
}
