/*
 * Event carrying one string; the constructor argument is kept in title.
 */
package com.solsalio.event;

public class UpdateCurrentM {
    public final String title;

    public UpdateCurrentM(String title) {
        this.title = title;
    }
}
