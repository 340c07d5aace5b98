/*
 * Groups one day's statement lines under a date. The activity list starts empty and grows only
 * through addActivity or through the list returned by getActivities. Activity has no setters, so
 * its four Strings are fixed at construction.
 */
package com.solsalio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One date of the member's credit statement (member/viewstatement) with that day's activities.
 */
public class Statement {

    private String date;
    /**
     * Initialised here, so a Statement never holds a null list and addActivity works before any
     * setter is called.
     */
    private List<Activity> activities = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this Statement.
     */
    public List<Activity> getActivities() {
        return activities;
    }

    /**
     * Appends in call order; duplicates and null are accepted as given.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * One statement line: OrderID, Description, Total and Time.
     */
    public static class Activity {

        private String orderId;
        private String description;
        /**
         * The line total is kept as text exactly as given.
         */
        private String amount;
        private String time;

        public Activity(String orderId, String description, String amount, String time) {
            this.orderId = orderId;
            this.description = description;
            this.amount = amount;
            this.time = time;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getDescription() {
            return description;
        }

        public String getAmount() {
            return amount;
        }

        public String getTime() {
            return time;
        }
    }
}
