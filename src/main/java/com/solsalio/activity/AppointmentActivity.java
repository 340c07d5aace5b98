/*
 * Shows appointments as a current list and a previous list, each placed in its own container when
 * the screen is created. The session type picks the pair: type "2" gets FragmentCurrentM2 and
 * FragmentPreviousM, any other type FragmentCurrent and FragmentPrevious. viewFragment() shows a
 * fragment in the main container under a label, and a call made while the activity is paused is
 * stored and replayed from onResume(). Back and the home icon both close the activity rather than
 * popping fragments.
 */
package com.solsalio.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.fragment.FragmentCurrent;
import com.solsalio.fragment.FragmentCurrentM2;
import com.solsalio.fragment.FragmentPrevious;
import com.solsalio.fragment.FragmentPreviousM;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.loopj.android.http.AsyncHttpClient;

public class AppointmentActivity extends AppCompatActivity {

    Functions func;
    AsyncHttpClient client = new AsyncHttpClient();
    SessionManager session;
    String memberID;
    MaterialDialog pDialog;

    @BindView(R.id.toolbar) Toolbar toolbar;

    /**
     * The pending fragment stored by viewFragment() while paused, read only when needGoToView is
     * set.
     */
    Fragment viewFragment;
    String viewLabel;
    /**
     * While paused, viewFragment() stores the request instead of committing, because a commit
     * after state is saved throws. onResume() replays it.
     */
    boolean activityPause = false;
    /**
     * Set when a request was deferred, so onResume() knows to replay it.
     */
    boolean needGoToView = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        ButterKnife.bind(this);
        session = new SessionManager(this);
        memberID = session.getId();
        func =new Functions(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Each container gets its own transaction; both are added to the back stack, though
        // onBackPressed() finishes instead of popping them.
        if (session.getType().equals("2")){
            FragmentCurrentM2 fragmentCurrentM2 = new FragmentCurrentM2();
            FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
            transaction2.replace(R.id.frag, fragmentCurrentM2);
            transaction2.addToBackStack(null);
            transaction2.commit();

            FragmentPreviousM fragmentPreviousM = new FragmentPreviousM();
            FragmentTransaction transactionp2 = getSupportFragmentManager().beginTransaction();
            transactionp2.replace(R.id.fragp, fragmentPreviousM);
            transactionp2.addToBackStack(null);
            transactionp2.commit();
        } else {
            FragmentCurrent fragmentCurrent = new FragmentCurrent();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frag, fragmentCurrent);
            transaction.addToBackStack(null);
            transaction.commit();

            FragmentPrevious fragmentPrevious = new FragmentPrevious();
            FragmentTransaction transactionp = getSupportFragmentManager().beginTransaction();
            transactionp.replace(R.id.fragp, fragmentPrevious);
            transactionp.addToBackStack(null);
            transactionp.commit();
        }

        ImageView backHome = findViewById(R.id.backHome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so Back never pops the fragment back stack built in onCreate().
        finish();
    }

    public void viewFragment(Fragment fragment, String label){
        // Only the latest request is kept; a second call while paused overwrites the first.
        if (activityPause){
            needGoToView = true;
            viewFragment = fragment;
            viewLabel = label;
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // If a back-stack entry with this label exists, popping to it (flag 0 keeps that
            // entry) shows it again and nothing new is added.
            boolean fragmentPopped = fragmentManager.popBackStackImmediate(label, 0);
            Fragment fragmentTest = fragmentManager.findFragmentByTag(label);
            // A fragment is committed only when the label was neither on the back stack nor
            // already attached, so repeat calls do not stack duplicates; calling twice with the
            // same label adds it once.
            if (!fragmentPopped && fragmentTest == null) {
                Log.d("Going", label);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // The label serves as both tag and back-stack name, which is what lets the two
                // lookups above find it.
                ft.replace(R.id.main, fragment, label);
                ft.addToBackStack(label);
                ft.commit();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set after super.onPause(); from here on viewFragment() stores requests instead of
        // committing them.
        activityPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the replay, or viewFragment() would store the request again.
        activityPause = false;
        if (needGoToView) {
            needGoToView = false;
            viewFragment(viewFragment, viewLabel);
        }
    }
}
