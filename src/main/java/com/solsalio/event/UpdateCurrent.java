package com.solsalio.event;

/**
 * Single-string event; the artist argument ends up in title.
 */
public class UpdateCurrent {
    public final String title;

    public UpdateCurrent(String artist) {
        this.title = artist;
    }
}
