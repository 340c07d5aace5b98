/*
 * Sets NotificationHandler's shared status to TAP, starts MainActivity and finishes at once, so
 * this activity never stays on screen.
 */
package com.solsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solsalio.fcm.NotificationHandler;

public class NotificationPlaceholderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationHandler.getInstance().setStatus(NotificationHandler.AppStatus.TAP);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
