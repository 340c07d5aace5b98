/*
 * The list handed in is kept, not copied, and both binding and tapping read it by position. Each
 * bound row shows the name in upper case and loads only the first image, and a tap turns the
 * tapped model into JSON for the next screen. getItemCount treats a null list as empty.
 */
package com.solsalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solsalio.R;
import com.solsalio.activity.ServiceView;
import com.solsalio.model.ServiceModel;
import com.google.gson.Gson;
import com.whinc.widget.ratingbar.RatingBar;

import java.util.List;

/**
 * Lists search results with name, rating, description and first image. Tapping a row opens
 * ServiceView.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private List<ServiceModel> list;
    private Context mContext;
    Activity act;

    /**
     * The context must be an Activity, because rows start ServiceView from it.
     */
    public SearchAdapter(Context context, List<ServiceModel> itemList) {
        this.list = itemList;
        this.mContext = context;
        act = (Activity) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_search, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        ServiceModel item = list.get(i);
        // getName and getRating must not be null here, or binding throws.
        holder.tvName.setText(item.getName().toUpperCase());
        // The rating is numeric text cut to whole stars, so "3.7" shows 3.
        holder.ratingBar.setCount((int) Float.parseFloat(item.getRating()));
        holder.tvDesc.setText(item.getDescription());
        // A row with an empty image list starts no load.
        if (item.getImage().size() > 0) {
            // Glide is given the application context, so the request follows the app's lifecycle,
            // not the activity's.
            Glide.with(mContext.getApplicationContext())
                    .load(item.getImage().get(0))
                    .into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return (list != null ? list.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvName, tvDesc;
        public ImageView image;
        public RatingBar ratingBar;

        public ViewHolder(View v) {
            super(v);
            // The whole row view is the click target, not just one child.
            v.setOnClickListener(this);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            image = (ImageView) v.findViewById(R.id.img);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time, so a recycled holder opens the model it
            // shows now.
            ServiceModel sm = list.get(getAdapterPosition());
            // ServiceView needs "obj" and "title"; id and type go along as in ServiceAdapter.
            Intent i = new Intent(mContext, ServiceView.class);
            // The full model goes as JSON so ServiceView can rebuild it without another request.
            i.putExtra("obj", new Gson().toJson(sm));
            i.putExtra("id", sm.getID());
            i.putExtra("title", sm.getName());
            i.putExtra("type", sm.getType());
            act.startActivity(i);
            // The new screen slides in from the right while this one slides out to the left.
            act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
