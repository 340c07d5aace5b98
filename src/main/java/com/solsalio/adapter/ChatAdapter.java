/*
 * Shows chat messages in a RecyclerView where every row inflates one layout that holds two
 * alternative bubbles. Messages whose sender is "merchant" fill the first bubble's views and hide
 * the second; all other senders do the reverse. Within the shown bubble, the text view is hidden
 * when the message is empty. The image view is hidden when the image URL is null or empty;
 * otherwise the image is loaded with Glide. Every visibility is set on each bind because recycled
 * rows keep whatever the previous message set.
 */
package com.solsalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solsalio.R;
import com.solsalio.model.ChatModel;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    Activity act;
    private List<ChatModel> list;
    private Context mContext;

    public ChatAdapter(Context context, List<ChatModel> itemList) {
        this.list = itemList;
        this.mContext = context;
        // The context must be an Activity, or construction fails with a ClassCastException.
        this.act = ((Activity) context);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_chat, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {

        ChatModel item = list.get(i);

        // getFrom() must not be null. Any value other than exactly "merchant", such as "customer"
        // or an empty string, goes to the second bubble.
        if (item.getFrom().equals("merchant")) {
            // Both halves are set on every bind, since a reused row may still show the other
            // bubble from its last message.
            holder.lay1.setVisibility(View.VISIBLE);
            holder.lay2.setVisibility(View.GONE);
            holder.tvMessage1.setText(item.getMessage());
            holder.tvTime1.setText(item.getTime());

            // getMessage() must not be null; an empty message leaves only the time, and the image
            // if there is one, visible.
            if (item.getMessage().isEmpty()) {
                holder.tvMessage1.setVisibility(View.GONE);
            } else {
                holder.tvMessage1.setVisibility(View.VISIBLE);
            }

            // The null check comes first, so isEmpty is never called on a null URL.
            if (item.getImageMessageURL() == null || item.getImageMessageURL().isEmpty()) {
                holder.imageMessage1.setVisibility(View.GONE);
            } else {
                holder.imageMessage1.setVisibility(View.VISIBLE);
                // The application context ties the load to the app's lifetime instead of this
                // activity's.
                Glide.with(mContext.getApplicationContext())
                        .load(item.getImageMessageURL())
                        .into(holder.imageMessage1);
            }
        } else {
            holder.lay1.setVisibility(View.GONE);
            holder.lay2.setVisibility(View.VISIBLE);
            holder.tvMessage2.setText(item.getMessage());
            holder.tvTime2.setText(item.getTime());

            // The same empty-text rule as the merchant bubble applies, on the second set of views.
            if (item.getMessage().isEmpty()) {
                holder.tvMessage2.setVisibility(View.GONE);
            } else {
                holder.tvMessage2.setVisibility(View.VISIBLE);
            }

            if (item.getImageMessageURL() == null || item.getImageMessageURL().isEmpty()) {
                holder.imageMessage2.setVisibility(View.GONE);
            } else {
                holder.imageMessage2.setVisibility(View.VISIBLE);
                Glide.with(mContext.getApplicationContext())
                        .load(item.getImageMessageURL())
                        .into(holder.imageMessage2);
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return (null != list ? list.size() : 0);
    }

    /**
     * Holds both bubbles' views for one row; the time views are looked up by the ids time1 and
     * time2.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout lay1;
        public LinearLayout lay2;
        public TextView tvMessage1;
        public TextView tvMessage2;
        public TextView tvTime1;
        public TextView tvTime2;
        public ImageView imageMessage1;
        public ImageView imageMessage2;

        public ViewHolder(View v) {
            super(v);

            lay1 = (LinearLayout) v.findViewById(R.id.lay1);
            lay2 = (LinearLayout) v.findViewById(R.id.lay2);
            tvMessage1 = (TextView) v.findViewById(R.id.tvMessage1);
            tvMessage2 = (TextView) v.findViewById(R.id.tvMessage2);
            tvTime1 = (TextView) v.findViewById(R.id.time1);
            tvTime2 = (TextView) v.findViewById(R.id.time2);
            imageMessage1 = (ImageView) v.findViewById(R.id.imageMessage1);
            imageMessage2 = (ImageView) v.findViewById(R.id.imageMessage2);
        }

    }
}
