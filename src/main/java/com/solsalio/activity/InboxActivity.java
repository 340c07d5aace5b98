package com.solsalio.activity;

import android.support.v4.app.Fragment;

import com.solsalio.fragment.FragmentConversation;
import com.solsalio.fragment.FragmentInboxM;

/**
 * Hosts the conversation list, choosing the fragment by account type: "2" gets FragmentInboxM and
 * every other type gets FragmentConversation.
 */
public class InboxActivity extends FragmentHostActivity {

    @Override
    protected Fragment fragment() {
        if (session.getType().equals("2")) {
            return new FragmentInboxM();
        }
        return new FragmentConversation();
    }
}
