package com.solsalio.activity;

import android.support.v4.app.Fragment;

import com.solsalio.fragment.FragmentProfile;
import com.solsalio.fragment.FragmentProfileM;

/**
 * Hosts the account profile, choosing the fragment by account type: "2" gets FragmentProfileM and
 * every other type gets FragmentProfile.
 */
public class ProfileActivity extends FragmentHostActivity {

    @Override
    protected Fragment fragment() {
        if (session.getType().equals("2")) {
            return new FragmentProfileM();
        }
        return new FragmentProfile();
    }
}
