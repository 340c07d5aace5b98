/*
 * Tile view that shows one service category's name and image and, when tapped, opens the service
 * list screen for that category. Each constructor calls init to inflate the layout, find the child
 * views and attach the click handler, then stores the context. setItem binds the model and starts
 * the image load with a spinner. The click handler reads the bound model, so it relies on setItem
 * having run first.
 */
package com.solsalio.customview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solsalio.R;
import com.solsalio.activity.ServiceList;
import com.solsalio.model.ServiceCategoryModel;
import com.google.gson.Gson;

public class HomeItem extends LinearLayout {

    /**
     * inflate attaches the layout to this view and returns this view, so rootView is this, and its
     * lookups match plain findViewById calls.
     */
    View rootView;

    FrameLayout lay;
    TextView tvLabel;
    ImageView img;
    /**
     * Model bound by setItem; null until then.
     */
    private ServiceCategoryModel sm;
    Context mContext;
    ProgressBar progressBar;


    public HomeItem(Context context) {
        super(context);
        init(context);
        // Stored after init, which works because the click listener reads mContext only when a tap
        // happens.
        mContext = context;

    }

    public HomeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        mContext = context;
    }


    private void init(Context context) {

        rootView = inflate(context, R.layout.home_item, this);
        tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
        img = (ImageView) rootView.findViewById(R.id.img);
        lay = (FrameLayout) rootView.findViewById(R.id.lay);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The whole model goes as a Gson JSON string under obj, and its id, name and type
                // also go as separate extras.
                Intent intent = new Intent(mContext, ServiceList.class);
                Gson gson = new Gson();
                String s = gson.toJson(sm);
                intent.putExtra("obj", s);
                intent.putExtra("id", sm.getID());
                intent.putExtra("title", sm.getName());
                intent.putExtra("type", sm.getType());
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Returns the model last given to setItem, or null if there has been none yet.
     */
    public ServiceCategoryModel getItem() {
        return this.sm;
    }

    /**
     * Call this before the tile can be tapped, because the click handler reads sm. Glide is bound
     * to the application context, so the request follows the app lifecycle rather than this view's
     * activity. Both listener callbacks hide the progress bar and return false, which leaves Glide
     * to show the drawable or the failure itself.
     */
    public void setItem(ServiceCategoryModel input) {
        this.sm = input;

        tvLabel.setText(sm.getName());
        progressBar.setVisibility(VISIBLE);

        Glide.with(mContext.getApplicationContext()).load(sm.getImage())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(GONE);
                        return false;
                    }
                }).crossFade().into(img);

    }


}
