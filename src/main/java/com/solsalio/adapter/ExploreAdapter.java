/*
 * Binds ServiceModel items to rows inflated from row_result, and tapping a row opens a detail
 * screen for that item. Each row shows the subservice name in upper case, a whole-number rating,
 * the description and the first image, which Glide loads while a progress bar is shown. A tap
 * turns the item into JSON and starts ServiceView or ProductView, depending on its type string.
 * The list passed in is held by reference and changed in place: removeItem, addItem and moveItem
 * each edit it and notify the RecyclerView at the same index, and animateTo combines them to turn
 * the shown list into a new one.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solsalio.R;
import com.solsalio.activity.ProductView;
import com.solsalio.activity.ServiceView;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ServiceModel;
import com.google.gson.Gson;
import com.whinc.widget.ratingbar.RatingBar;

import java.util.List;

public class ExploreAdapter extends RecyclerView.Adapter<ExploreAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The same list object the caller passed in, so the edits below are also visible to the
     * caller. The animate methods find items with contains and indexOf, so they match items by
     * ServiceModel.equals.
     */
    private List<ServiceModel> list;
    private Listener listener;
    Functions func;
    SessionManager session;
    Activity act;

    public interface Listener {
        public void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView tvName , tvDesc;
        public FrameLayout layBg;
        public RatingBar ratingBar;
        public ToggleButton fav;
        public ProgressBar progressBar;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            image = (ImageView) v.findViewById(R.id.img);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            layBg = (FrameLayout) v.findViewById(R.id.layBg);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
            fav = (ToggleButton) v.findViewById(R.id.fav);
        }

        @Override
        public void onClick(View v) {
            ServiceModel sm = list.get(getAdapterPosition());
            // The type is compared with exact, case-sensitive strings, so a type that is neither
            // "Service" nor "Product" makes the tap do nothing. Only the Service path also sets a
            // slide transition.
            if (sm.getType().equals("Service")) {
                Intent i = new Intent(mContext, ServiceView.class);
                // The whole model is passed as one JSON string under the "obj" extra.
                i.putExtra("obj", new Gson().toJson(sm));
                i.putExtra("title", sm.getSubservice());
                i.putExtra("name", sm.getName());
                act.startActivity(i);
                // Called right after startActivity, so the slide animations apply to this
                // transition.
                act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            if (sm.getType().equals("Product")) {
                Intent i = new Intent(mContext, ProductView.class);
                i.putExtra("obj", new Gson().toJson(sm));
                act.startActivity(i);
            }
        }
    }

    public ExploreAdapter(Context context, List<ServiceModel> itemList) {
        this.list = itemList;
        this.mContext = context;
        // Throws ClassCastException unless the context is an Activity; act is needed to start
        // screens and set transitions.
        act = (Activity) context;
        session = new SessionManager(context);
        func = new Functions(context);
    }

    @Override
    public ExploreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_result, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        ServiceModel item = list.get(i);
        holder.tvName.setText(item.getSubservice().toUpperCase());
        // The rating string is parsed as a float and then cast, which cuts toward zero, so "4.7"
        // gives 4 stars. A string that is not a number throws NumberFormatException.
        holder.ratingBar.setCount((int) Float.parseFloat(item.getRating()));
        holder.tvDesc.setText(item.getDescription());


        // Shown again on every bind, because a recycled holder may still have the bar hidden from
        // its last load.
        holder.progressBar.setVisibility(View.VISIBLE);
        // Only the first image is loaded, so an empty image list throws. The load is tied to the
        // application context, not to this screen. Both callbacks hide the row's progress bar.
        Glide.with(mContext.getApplicationContext())
                .load(item.getImage().get(0))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide carry on with its own handling of the failed
                        // load.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide put the drawable into the ImageView with the
                        // cross-fade itself.
                        return false;
                    }
                })
                .crossFade()
                .into(holder.image);

        // Only the exact string "1" checks the toggle. The else branch is needed because a
        // recycled toggle keeps its previous checked state.
        if (item.getFav().equals("1")) {
            holder.fav.setChecked(true);
        } else  {
            holder.fav.setChecked(false);
        }
        // Disabled, so the toggle shows state only and taps cannot change it.
        holder.fav.setEnabled(false);
        if (session.isLoggedIn()) {
            holder.fav.setVisibility(View.GONE);
        } else {
            holder.fav.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return (list != null ? list.size() : 0);
    }

    public void setListener(Listener listener) {
        this. listener = listener;
    }

    /**
     * Removing an item shifts every later item down one index; the removed model is returned to
     * the caller.
     */
    public ServiceModel removeItem(int position) {
        final ServiceModel model = list.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ServiceModel model) {
        list.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * The insert uses indices after the removal. For example, [A,B,C] with move(0,2): removing A
     * gives [B,C], and adding at 2 gives [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final ServiceModel model = list.remove(fromPosition);
        list.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Order matters: removals come first, so additions and moves see only the items that stay. For
     * example, with current [A,B,C] and new [C,A]: removal drops B to give [A,C], no additions are
     * needed, and the move pass finds A at 0 for target 1, which gives [C,A].
     */
    public void animateTo(List<ServiceModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<ServiceModel> newModels) {
        // Goes backwards so that removing index i does not shift the indices still to be visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            final ServiceModel model = list.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ServiceModel> newModels) {
        // add(i) stays in range: by step i, every earlier entry of newModels is already in the
        // list, either kept or just inserted.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ServiceModel model = newModels.get(i);
            if (!list.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ServiceModel> newModels) {
        // Works from the last target position down to the first; fromPosition is looked up again
        // each time because earlier moves shift indices.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ServiceModel model = newModels.get(toPosition);
            final int fromPosition = list.indexOf(model);
            // -1 means the model is not in the list, so it is skipped; an item already in place is
            // not moved.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
