/*
 * Sets up the shared toolbar screen, then places the subclass's fragment in the frag container.
 * fragment() is called at the end of onCreate, after func and session exist, so subclasses such as
 * InboxActivity may read the session there. Each onCreate, including one after recreation, puts a
 * new instance into the container.
 */
package com.solsalio.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solsalio.R;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;

/**
 * A screen that shows one fragment under a toolbar with a back arrow and a title, like
 * NotificationActivity. Subclasses pick the fragment.
 */
public abstract class FragmentHostActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    Functions func;
    SessionManager session;

    protected abstract Fragment fragment();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        ButterKnife.bind(this);

        func = new Functions(this);
        session = new SessionManager(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView backHome = (ImageView) findViewById(R.id.backHome);
        // The toolbar's own back image closes the screen, matching onBackPressed().
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The transaction replaces rather than adds, so only this fragment occupies the container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frag, fragment());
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
