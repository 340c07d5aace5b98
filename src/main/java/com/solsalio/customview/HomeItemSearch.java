/*
 * Category tile that reuses the home_item layout but, when tapped, opens the search screen instead
 * of the service list. The click handler sends only the bound category's id, name and type, with
 * no JSON copy of the model. setItem loads the image without a progress listener.
 */
package com.solsalio.customview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solsalio.R;
import com.solsalio.activity.SearchActivity;
import com.solsalio.model.ServiceCategoryModel;

public class HomeItemSearch extends LinearLayout {

    View rootView;

    FrameLayout lay;
    TextView tvLabel;
    ImageView img;
    private ServiceCategoryModel sm;
    Context mContext;


    public HomeItemSearch(Context context) {
        super(context);
        init(context);
        mContext = context;

    }

    public HomeItemSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        mContext = context;
    }


    private void init(Context context) {

        rootView = inflate(context, R.layout.home_item, this);
        tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
        img = (ImageView) rootView.findViewById(R.id.img);
        lay = (FrameLayout) rootView.findViewById(R.id.lay);

        lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads sm at tap time, so setItem has to be called before the tile is tapped.
                Intent intent = new Intent(mContext, SearchActivity.class);
                intent.putExtra("id", sm.getID());
                intent.putExtra("title", sm.getName());
                intent.putExtra("type", sm.getType());
                mContext.startActivity(intent);
            }
        });

    }

    public ServiceCategoryModel getItem() {
        return this.sm;
    }

    /**
     * Replaces the bound category, sets the label and starts a Glide load tied to the application
     * context.
     */
    public void setItem(ServiceCategoryModel input) {
        this.sm = input;
        tvLabel.setText(sm.getName());
        Glide.with(mContext.getApplicationContext()).load(sm.getImage()).into(img);
    }


}
