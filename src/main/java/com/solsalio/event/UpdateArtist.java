/*
 * Event carrying one string, stored in title from the artist argument.
 */
package com.solsalio.event;

public class UpdateArtist {
    public final String title;

    public UpdateArtist(String artist) {
        this.title = artist;
    }
}
