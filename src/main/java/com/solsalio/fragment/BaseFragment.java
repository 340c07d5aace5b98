/*
 * Supplies the common setup for fragments whose layout is chosen by a subclass through
 * getLayoutID(). onAttach stores the fragment manager. onCreateView inflates the layout, binds
 * views with ButterKnife and sets the context and activity. It then builds the Functions and
 * SessionManager helpers and calls initData followed by initView, so both hooks can already use
 * bound views and helpers.
 */
package com.solsalio.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;

public abstract class BaseFragment extends Fragment {

    // Used to inflate
    protected LayoutInflater layoutInflater;

    // Fragment Manager
    protected FragmentManager fragmentManager;

    // View Fragment
    protected View viewFragment;

    // Dialog
    protected MaterialDialog dialog;

    // ButterKnife Unbinder
    public Unbinder unbinder;

    // Context
    public Context context;
    public Activity activity;

    // General Functions
    public Functions func;

    // Session Manager
    public SessionManager session;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Taken at attach time so the manager is set before any view exists.
        fragmentManager = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        viewFragment = inflater.inflate(getLayoutID(), container, false);

        layoutInflater = LayoutInflater.from(getActivity());

        // Must follow inflation, since ButterKnife resolves the bound IDs inside viewFragment.
        unbinder = ButterKnife.bind(this, viewFragment);

        context = getActivity();
        activity = (Activity) context;

        func = new Functions(context);
        session = new SessionManager(context);

        // initData runs before initView, so a subclass can prepare data that its view setup then
        // reads.
        initData();
        initView();

        return viewFragment;
    }

    protected abstract int getLayoutID();

    protected abstract void initData();

    protected abstract void initView();

}
