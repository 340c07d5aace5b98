package com.solsalio.event;

/**
 * Single-string event; the constructor argument is stored unchanged in title.
 */
public class UpdatePrevious {
    public final String title;

    public UpdatePrevious(String title) {
        this.title = title;
    }
}
