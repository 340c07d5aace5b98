/*
 * Binds ReviewModel entries to row_review rows. The holder finds the three text views and the star
 * bar once, and each bind fills them from the review at that position. Name, date and text are
 * shown unchanged; only the rating is converted. A rating that is not numeric text makes
 * Float.parseFloat throw NumberFormatException during binding.
 */
package com.solsalio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsalio.R;
import com.solsalio.model.ReviewModel;
import com.whinc.widget.ratingbar.RatingBar;

import java.util.List;

/**
 * Lists reviews with the member's name, date, star rating and text.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {
    private List<ReviewModel> list;
    private Context mContext;

    public ReviewAdapter(Context context, List<ReviewModel> itemList) {
        this.list = itemList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_review, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // The position comes from RecyclerView and lies within the list's size while the list is
        // unchanged.
        ReviewModel item = list.get(i);
        holder.tvName.setText(item.getName());
        holder.tvDate.setText(item.getDate());
        holder.tvReview.setText(item.getReview());
        // The rating is numeric text cut to whole stars, so "4.5" shows 4.
        holder.ratingBar.setCount((int) Float.parseFloat(item.getRating()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no review rows are drawn.
        return (list != null ? list.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvDate, tvReview;
        /**
         * This is the whinc RatingBar widget, not the framework one, so row_review must use that
         * widget for the cast to succeed.
         */
        public RatingBar ratingBar;

        public ViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvReview = (TextView) v.findViewById(R.id.tvReview);
            // The lookups run once per holder; recycled rows reuse these references on every later
            // bind.
            ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
        }
    }
}
