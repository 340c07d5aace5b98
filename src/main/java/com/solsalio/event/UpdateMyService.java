package com.solsalio.event;

/**
 * Single-string event; the constructor's argument is kept as title.
 */
public class UpdateMyService {
    public final String title;

    public UpdateMyService(String title) {
        this.title = title;
    }
}
