/*
 * Data-less marker posted on EventBus when a notification arrives in foreground.
 */
package com.solsalio.event;

public class NotificationReceivedEvent {

    public NotificationReceivedEvent() {
    }
}
