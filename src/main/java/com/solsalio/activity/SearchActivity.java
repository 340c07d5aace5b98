/*
 * Supplies a FragmentSearch as the single fragment that the FragmentHostActivity base class shows
 * on its screen.
 */
package com.solsalio.activity;

import android.support.v4.app.Fragment;

import com.solsalio.fragment.FragmentSearch;

/**
 * Hosts the service search.
 */
public class SearchActivity extends FragmentHostActivity {

    @Override
    protected Fragment fragment() {
        return new FragmentSearch();
    }
}
