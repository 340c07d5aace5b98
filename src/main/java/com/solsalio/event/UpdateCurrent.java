package com.solsalio.event;

/**
 * Single-string event; the constructor argument ends up in title.
 */
public class UpdateCurrent {
    public final String title;

    public UpdateCurrent(String title) {
        this.title = title;
    }
}
