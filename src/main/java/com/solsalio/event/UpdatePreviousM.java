/*
 * Event holding one immutable string, title, set once by the constructor.
 */
package com.solsalio.event;

public class UpdatePreviousM {
    public final String title;

    public UpdatePreviousM(String title) {
        this.title = title;
    }
}
