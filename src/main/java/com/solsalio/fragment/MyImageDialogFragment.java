package com.solsalio.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.solsalio.R;
import com.solsalio.model.ImageModel;

/**
 * Shows one of the merchant's images full size. The ImageModel comes as Gson JSON in the "obj"
 * argument (see FragmentMyImages); the image itself is drawn by a ProfileImageFragment.
 */
public class MyImageDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_my_image, container, false);
        ImageModel im = new Gson().fromJson(getArguments().getString("obj"), ImageModel.class);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frag, ProfileImageFragment.newInstance(im.getImage()))
                .commit();
        return view;
    }
}
