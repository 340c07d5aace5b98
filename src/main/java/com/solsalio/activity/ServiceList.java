package com.solsalio.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.solsalio.fragment.FragmentArtist;

/**
 * Lists the services of one category. HomeItem sends the category as the "id", "type" and "title"
 * extras; the title is shown in the toolbar and FragmentArtist is fed the other two.
 */
public class ServiceList extends FragmentHostActivity {

    FragmentArtist fragmentArtist;

    @Override
    protected Fragment fragment() {
        fragmentArtist = new FragmentArtist();
        return fragmentArtist;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(getIntent().getStringExtra("title"));
    }

    /**
     * loadData needs the fragment's view, which is created during onStart; onPostCreate runs
     * once, right after it.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        fragmentArtist.loadData(getIntent().getStringExtra("id"), getIntent().getStringExtra("type"));
    }
}
