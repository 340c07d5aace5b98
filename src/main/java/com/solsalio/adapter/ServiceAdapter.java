/*
 * Shows ServiceModel items as rows with an upper-cased name, a whole-number rating, a description,
 * the first image and a favourite toggle. The toggle is shown only to logged-in sessions whose
 * type is not "2", and its checked state follows the item's fav value. A tap on the toggle is
 * passed by position to the registered Listener. A tap anywhere else on the row opens ServiceView
 * with the item serialised to JSON by Gson. The context must be an Activity, since the constructor
 * casts it and it starts ServiceView and its transition.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solsalio.R;
import com.solsalio.activity.ServiceView;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ServiceModel;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.whinc.widget.ratingbar.RatingBar;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {
    SessionManager session;
    ServiceModel sm;

    private List<ServiceModel> list;
    private Context mContext;
    private Listener listener;
    int select;
    Activity act;
    public ImageView fav;
    Functions func;
    String memberID, merchantID, json;
    AsyncHttpClient client = new AsyncHttpClient();
    MaterialDialog pDialog;

    public ServiceAdapter(Context context, List<ServiceModel> itemList) {
        this.list = itemList;
        this.mContext = context;
        // The cast throws ClassCastException if the context is not an Activity.
        act = (Activity) context;

        session = new SessionManager(context);
        func = new Functions(context);
        memberID = session.getId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_result, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        final ServiceModel item = list.get(i);
        holder.tvName.setText(item.getName().toUpperCase());
        // The rating string is parsed as a float and truncated, so "4.7" gives a count of 4. A
        // non-numeric rating throws NumberFormatException.
        holder.ratingBar.setCount((int) Float.parseFloat(item.getRating()));
        holder.tvDesc.setText(item.getDescription());
        // Only the first image is loaded, and both callbacks hide the row's progress bar. Items with
        // no images clear the view, which a recycled row would otherwise keep.
        if (item.getImage().size() > 0) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // Loading through the application context ties requests to the app rather than to this
            // activity's lifecycle.
            Glide.with(mContext.getApplicationContext())
                    .load(item.getImage().get(0)).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    // Returning false lets Glide handle the failure as usual after the progress
                    // bar is hidden.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).crossFade().into(holder.image);
        } else {
            Glide.clear(holder.image);
            holder.progressBar.setVisibility(View.GONE);
        }

        if (session.isLoggedIn()) {
            if (session.getType().equals("2")) {
                holder.fav.setVisibility(View.GONE);
            } else {
                holder.fav.setVisibility(View.VISIBLE);
            }
        } else {
            holder.fav.setVisibility(View.GONE);
        }

        // Any fav value other than "1" shows unchecked. The state is set on every bind because
        // rows are recycled.
        if (item.getFav().equals("1")) {
            holder.fav.setChecked(true);
        } else {
            holder.fav.setChecked(false);
        }
    }

    /**
     * Replaces any earlier listener. With none set, a favourite tap only flips the toggle.
     */
    public void setListener(ServiceAdapter.Listener listener) {
        this.listener = listener;
    }

    /**
     * Receives the adapter position of a tapped favourite toggle.
     */
    public interface Listener {
        void onItemClick(int position);
    }


    @Override
    public int getItemCount() {
        return (list != null) ? list.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvName, tvDesc;
        public ImageView image;
        public RatingBar ratingBar;
        public FrameLayout layBg;
        public ToggleButton fav;
        public ProgressBar progressBar;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            image = (ImageView) v.findViewById(R.id.img);
            layBg = (FrameLayout) v.findViewById(R.id.layBg);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
            fav = (ToggleButton) v.findViewById(R.id.fav);

            // The row and each child view share one handler, which tells the toggle apart by
            // identity.
            tvName.setOnClickListener(this);
            tvDesc.setOnClickListener(this);
            image.setOnClickListener(this);
            layBg.setOnClickListener(this);
            ratingBar.setOnClickListener(this);
            fav.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The item is looked up at the row's current position at tap time.
            final ServiceModel sm = list.get(getAdapterPosition());
            if (v == fav) {
                // ToggleButton flips its own state before calling this listener, so the flip here
                // restores the state the toggle had before the tap.
                if (fav.isChecked()) {
                    fav.setChecked(false);
                } else {
                    fav.setChecked(true);
                }
                if (listener != null) {
                    listener.onItemClick(getAdapterPosition());
                }
            } else {
                Intent i = new Intent(mContext, ServiceView.class);
                // The whole item travels as JSON under obj, and id, title and type are also sent
                // separately.
                i.putExtra("obj", new Gson().toJson(sm));
                i.putExtra("id", sm.getID());
                i.putExtra("title", sm.getName());
                i.putExtra("type", sm.getType());
                act.startActivity(i);
                // The slide animation applies to the transition only when set right after
                // startActivity.
                act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }
}
