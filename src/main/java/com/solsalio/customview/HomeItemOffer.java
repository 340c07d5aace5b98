/*
 * Tile view that shows one service offer's name and featured image and, when tapped, opens the
 * single-service screen for that offer. Each constructor inflates the home_item_offer layout and
 * wires the click handler through init, then keeps the context for later Glide loads and activity
 * starts. setItem must run before a tap, since the handler serialises the bound model and reads
 * its fields.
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
import com.solsalio.activity.ServiceView;
import com.solsalio.model.ServiceModel;
import com.google.gson.Gson;

public class HomeItemOffer extends LinearLayout {

    /**
     * Same object as this view, because inflate with a parent attaches the layout and returns the
     * parent.
     */
    View rootView;

    FrameLayout lay;
    TextView tvLabel;
    ImageView img;
    /**
     * Read by the click handler and getItem; null until setItem runs.
     */
    private ServiceModel sm;
    Context mContext;
    ProgressBar progressBar;


    public HomeItemOffer(Context context) {
        super(context);
        init(context);
        // Assigned after init; the listener created there reads it only at tap time, so this order
        // still works.
        mContext = context;

    }

    public HomeItemOffer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        mContext = context;
    }


    private void init(Context context) {

        rootView = inflate(context, R.layout.home_item_offer, this);
        tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
        img = (ImageView) rootView.findViewById(R.id.img);
        lay = (FrameLayout) rootView.findViewById(R.id.lay);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Extras: id, title and type as separate values, plus the full model as Gson JSON
                // under obj.
                Intent i = new Intent(mContext, ServiceView.class);
                i.putExtra("id", sm.getID());
                i.putExtra("title", sm.getName());
                Gson gson = new Gson();
                String s = gson.toJson(sm);
                i.putExtra("obj", s);
                i.putExtra("type", sm.getType());
                mContext.startActivity(i);
            }
        });

    }

    /**
     * Returns the last model passed to setItem, or null before the first call.
     */
    public ServiceModel getItem() {
        return this.sm;
    }

    /**
     * The label is shown upper-cased, and the image URL comes from getFeaturedImage. Both callbacks
     * hide the progress bar, and returning false lets Glide handle display of the loaded image or
     * the error.
     */
    public void setItem(ServiceModel input) {
        this.sm = input;
        tvLabel.setText(sm.getName().toUpperCase());
        progressBar.setVisibility(VISIBLE);

        Glide.with(mContext.getApplicationContext()).load(sm.getFeaturedImage())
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
