/*
 * Single-string event; the constructor argument is stored unchanged in title.
 */
package com.solsalio.event;

public class UpdateImages {
    public final String title;

    public UpdateImages(String title) {
        this.title = title;
    }
}
