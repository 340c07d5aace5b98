/*
 * Holder for one review. ID can be set but not read back through this class, and rating stays a
 * String.
 */
package com.solsalio.model;

/**
 * One review of servicereview/index.
 */
public class ReviewModel {

    private String ID;
    private String name;
    private String date;
    private String review;
    /**
     * Kept as text, so a caller parses it before any numeric use, such as counting stars.
     */
    private String rating;

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
