package com.solsalio.activity;

import android.support.v4.app.Fragment;

import com.solsalio.fragment.FragmentMyService;

/**
 * Hosts the merchant's own service and product list.
 */
public class ServiceActivity extends FragmentHostActivity {

    @Override
    protected Fragment fragment() {
        return new FragmentMyService();
    }
}
