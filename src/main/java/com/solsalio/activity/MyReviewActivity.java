package com.solsalio.activity;

import android.support.v4.app.Fragment;

import com.solsalio.fragment.FragmentMyReview;

/**
 * Hosts the reviews written about the logged-in merchant.
 */
public class MyReviewActivity extends FragmentHostActivity {

    @Override
    protected Fragment fragment() {
        return new FragmentMyReview();
    }
}
