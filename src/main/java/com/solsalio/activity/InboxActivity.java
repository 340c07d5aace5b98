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
import com.solsalio.fragment.FragmentConversation;
import com.solsalio.fragment.FragmentInboxM;
import com.solsalio.helper.SessionManager;

/**
 * Hosts the conversation list, choosing the fragment by account type: "2" gets FragmentInboxM and
 * every other type gets FragmentConversation.
 */
public class InboxActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    SessionManager session;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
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
            transaction.replace(R.id.frag, new FragmentInboxM());
        } else {
            transaction.replace(R.id.frag, new FragmentConversation());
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
