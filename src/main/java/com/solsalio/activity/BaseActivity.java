package com.solsalio.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;

/**
 * Subclasses supply the layout and the two init hooks. This base class sets the layout, binds it
 * and creates the helpers in onCreate before calling those hooks, like BaseFragment does.
 */
public abstract class BaseActivity extends AppCompatActivity {

    // General Functions
    public Functions func;

    // Session Manager
    public SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());

        // Binding has to follow setContentView, and bound fields exist before initData and
        // initView run.
        ButterKnife.bind(this);

        func = new Functions(this);
        session = new SessionManager(this);

        // initData always runs before initView.
        initData();
        initView();
    }

    protected abstract int getLayoutID();

    protected abstract void initData();

    protected abstract void initView();

}
