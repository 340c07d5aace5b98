/*
 * Plain holder of three counts, each with a getter and a setter and no checks, so an unset count
 * reads null.
 */
package com.solsalio.model;

/**
 * Unread and pending counts shown as badges on the account screen (member/overview).
 */
public class BadgeModel {

    /**
     * Counts are kept as text exactly as set, so a caller must parse one before any numeric use,
     * such as a zero test.
     */
    private String appointmentCount;
    private String conversationCount;
    private String notificationCount;

    public String getAppointmentCount() {
        return appointmentCount;
    }

    public void setAppointmentCount(String appointmentCount) {
        this.appointmentCount = appointmentCount;
    }

    public String getConversationCount() {
        return conversationCount;
    }

    public void setConversationCount(String conversationCount) {
        this.conversationCount = conversationCount;
    }

    public String getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(String notificationCount) {
        this.notificationCount = notificationCount;
    }
}
