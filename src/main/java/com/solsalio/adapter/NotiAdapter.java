/*
 * Binds NotiModel notifications to rows from row_noti, showing the header in upper case, the
 * message and the date. Unseen rows use a dark background with white text, and seen rows the
 * reverse. A picture is loaded with Glide only for one session type, with a progress bar shown
 * until it finishes. Tapping a row does nothing, and the list is held by the reference passed in.
 */
package com.solsalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solsalio.R;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.NotiModel;

import java.util.List;

public class NotiAdapter extends RecyclerView.Adapter<NotiAdapter.ViewHolder> {

    private Context mContext;
    private List<NotiModel> list;

    MaterialDialog pDialog;

    Functions func;
    SessionManager session;
    Activity act;

    boolean color = true;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvHeader, tvMessage, tvDate;
        public ImageView dp;
        public RelativeLayout layBg;
        public ProgressBar progressBar;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            tvHeader = (TextView) v.findViewById(R.id.tvHeader);
            tvMessage = (TextView) v.findViewById(R.id.tvMessage);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            layBg = (RelativeLayout) v.findViewById(R.id.layBg);
            dp = (ImageView) v.findViewById(R.id.dp);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }

        @Override
        public void onClick(View v) {
        }
    }

    public NotiAdapter(Context context, List<NotiModel> itemList) {
        this.list = itemList;
        this.mContext = context;
        // Throws ClassCastException unless the context is an Activity.
        act = (Activity) context;
        func = new Functions(context);
        session = new SessionManager(context);
    }


    @Override
    public NotiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_noti, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        NotiModel item = list.get(i);
        // A null header throws NullPointerException when upper-cased.
        holder.tvHeader.setText(item.getHeader().toUpperCase());
        holder.tvMessage.setText(item.getMessage());
        holder.tvDate.setText(item.getDate());

        // Only a seen value of 0 counts as unseen; any other value takes the light branch. Both
        // branches set all four colors because recycled rows keep the colors from their last bind.
        if (item.getSeen() == 0) {
            holder.layBg.setBackgroundColor(Color.parseColor("#424242"));
            holder.tvHeader.setTextColor(Color.parseColor("#ffffff"));
            holder.tvMessage.setTextColor(Color.parseColor("#ffffff"));
            holder.tvDate.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.layBg.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.tvHeader.setTextColor(Color.parseColor("#424242"));
            holder.tvMessage.setTextColor(Color.parseColor("#424242"));
            holder.tvDate.setTextColor(Color.parseColor("#424242"));
        }

        // The image is loaded only when the session type is exactly "1". For other types this
        // method does not touch dp. Both callbacks hide the row's progress bar.
        if (session.getType().equals("1")) {
            // Made visible before each load, because a recycled holder may have hidden it.
            holder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(mContext.getApplicationContext())
                    .load(item.getImageURL())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide carry on with its own error handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide set the drawable into dp with the
                            // cross-fade.
                            return false;
                        }
                    })
                    .crossFade()
                    .into(holder.dp);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (list != null ? list.size() : 0);
    }
}
