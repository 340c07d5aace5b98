package com.solsalio.event;

/**
 * Single-string event; the constructor's artist argument is kept as title.
 */
public class UpdateMyService {
    public final String title;

    public UpdateMyService(String artist) {
        this.title = artist;
    }
}
