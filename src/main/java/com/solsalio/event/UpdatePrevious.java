package com.solsalio.event;

/**
 * Single-string event; the artist argument is stored unchanged in title.
 */
public class UpdatePrevious {
    public final String title;

    public UpdatePrevious(String artist) {
        this.title = artist;
    }
}
