/*
 * Shows services as home_shop cards with the upper-cased name and the first image. A tap opens
 * ServiceView with the tapped model as Gson JSON under "obj". The list is the caller's own and is
 * read by position on each bind and click.
 */
package com.solsalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solsalio.R;
import com.solsalio.activity.ServiceView;
import com.solsalio.model.ServiceModel;
import com.google.gson.Gson;

import java.util.List;

public class ServiceHomeAdapter extends RecyclerView.Adapter<ServiceHomeAdapter.ViewHolder> {
    private List<ServiceModel> list;
    private Context mContext;
    Activity act;



    /**
     * The context must be an Activity because it is cast here for starting the detail screen; any
     * other context throws.
     */
    public ServiceHomeAdapter(Context context, List<ServiceModel> itemList) {
        list = itemList;
        mContext = context;
        act =(Activity) context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvLabel, tvDesc;
        public ImageView image;
        public FrameLayout lay;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            tvLabel = (TextView) v.findViewById(R.id.tvLabel);
            tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            image = (ImageView) v.findViewById(R.id.img);
            lay = (FrameLayout) v.findViewById(R.id.lay);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition reads the row's current position, so the model sent matches what
            // the row shows.
            final ServiceModel sm = list.get(getAdapterPosition());

            Intent i = new Intent(mContext, ServiceView.class);
            i.putExtra("obj", new Gson().toJson(sm));
            act.startActivity(i);


        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_shop, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        ServiceModel item = list.get(i);
        // The name is upper-cased using the default locale.
        holder.tvLabel.setText(item.getName().toUpperCase());

        // With no image URLs nothing is loaded, and the view is cleared of a recycled row's image.
        if (item.getImage().size() > 0) {
            Glide.with(mContext.getApplicationContext())
                    .load(item.getImage().get(0))
                    .into(holder.image);
        } else {
            Glide.clear(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return (list != null ? list.size() : 0);
    }
}
