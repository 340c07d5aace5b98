/*
 * Event with no fields; its type alone carries the signal.
 */
package com.solsalio.event;

public class SuccessLogin {

    public SuccessLogin() {
    }
}
