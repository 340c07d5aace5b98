/*
 * Shows FragmentMemberCredit inside the shared toolbar host screen from FragmentHostActivity.
 */
package com.solsalio.activity;

import android.support.v4.app.Fragment;

import com.solsalio.fragment.FragmentMemberCredit;

/**
 * Hosts the member's credit balance.
 */
public class CreditActivity extends FragmentHostActivity {

    @Override
    protected Fragment fragment() {
        return new FragmentMemberCredit();
    }
}
