/*
 * Displays one image from a URL. newInstance stores the URL in the fragment's arguments, and
 * onCreateView binds the layout's ImageView with ButterKnife and hands the URL to Glide. Keeping
 * the URL in the arguments rather than in a field lets it survive the system recreating the
 * fragment.
 */
package com.solsalio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.solsalio.R;

/**
 * Shows the one image whose URL is given in the "image" argument.
 */
public class ProfileImageFragment extends Fragment {
    private static final String ARG_IMAGE = "image";

    @BindView(R.id.image_pager)
    ImageView imageView;
    private Unbinder unbinder;

    /**
     * Creating the fragment through this factory is what fills in the arguments that onCreateView
     * reads.
     */
    public static ProfileImageFragment newInstance(String image) {
        ProfileImageFragment f = new ProfileImageFragment();
        Bundle b = new Bundle();
        b.putString(ARG_IMAGE, image);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_image, container, false);
        unbinder = ButterKnife.bind(this, view);
        Glide.with(getActivity())
                .load(getArguments().getString(ARG_IMAGE))
                .into(imageView);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the views bound in onCreateView, so the fragment holds no reference to
        // its destroyed view.
        unbinder.unbind();
    }
}
