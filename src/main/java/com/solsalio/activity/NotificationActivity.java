/*
 * Shows the notification list in the R.id.frag container, choosing FragmentNotificationM when the
 * session type is "2" and FragmentNotification otherwise. The toolbar's back image and the back
 * key both finish the activity.
 */
package com.solsalio.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.fragment.FragmentNotification;
import com.solsalio.fragment.FragmentNotificationM;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.loopj.android.http.AsyncHttpClient;

public class NotificationActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    Functions func;
    AsyncHttpClient client = new AsyncHttpClient();
    MaterialDialog pDialog;
    String memberID;
    SessionManager session;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ButterKnife.bind(this);

        session = new SessionManager(this);
        // Read from the session at creation and kept for this screen.
        memberID = session.getId();

        func = new Functions(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A custom back image in the layout finishes the activity instead of using the action
        // bar's up arrow.
        ImageView backHome = (ImageView) findViewById(R.id.backHome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Session type "2" gets FragmentNotificationM; every other value gets
        // FragmentNotification. A null type throws here.
        if (session.getType().equals("2")) {
            FragmentNotificationM fragmentNotification = new FragmentNotificationM();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frag, fragmentNotification);
            // Because the transaction is on the back stack, the default back action would only pop
            // it and leave an empty frame; onBackPressed below avoids that.
            transaction.addToBackStack(null);
            transaction.commit();

        } else {
            FragmentNotification fragmentNotification = new FragmentNotification();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frag, fragmentNotification);
            transaction.addToBackStack(null);
            transaction.commit();
        }

    }

    @Override
    public void onBackPressed() {
        // Closes the activity in one press instead of first popping the fragment transaction.
        finish();
    }
}
