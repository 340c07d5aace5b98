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

import com.solsalio.R;
import com.solsalio.fragment.FragmentProfile;
import com.solsalio.fragment.FragmentProfileM;
import com.solsalio.helper.SessionManager;

/**
 * Hosts the account profile, choosing the fragment by account type: "2" gets FragmentProfileM and
 * every other type gets FragmentProfile.
 */
public class ProfileActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    SessionManager session;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);

        session = new SessionManager(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView backHome = (ImageView) findViewById(R.id.backHome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (session.getType().equals("2")) {
            transaction.replace(R.id.frag, new FragmentProfileM());
        } else {
            transaction.replace(R.id.frag, new FragmentProfile());
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Finishes directly instead of first popping the fragment's back-stack entry.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
