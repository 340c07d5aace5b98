/*
 * Lists past orders from OrderModel items in row_previous rows, with a status button on each row.
 * Each row shows the service name, then the merchant name for Service orders or the order code for
 * others, then a reformatted date. The button's label and color come from the status and the
 * reviewed flag. Tapping the button shows a dialog with only a Dismiss button, or opens
 * CreateReview with the order's id, merchant name, service name and service id. Row taps go to an
 * optional Listener with the adapter position.
 */
package com.solsalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.activity.CreateReview;
import com.solsalio.helper.Functions;
import com.solsalio.model.OrderModel;

import java.util.List;

public class PreviousAdapter extends RecyclerView.Adapter<PreviousAdapter.ViewHolder> {

    private Context mContext;
    private List<OrderModel> list;
    private Listener listener;

    Functions func;
    Activity act;

    public interface Listener {
        public void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvService, tvName, tvDate;
        public RelativeLayout layBg;
        public Button review;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            tvService = (TextView) v.findViewById(R.id.tvService);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            layBg = (RelativeLayout) v.findViewById(R.id.layBg);
            review = (Button) v.findViewById(R.id.review);
        }

        @Override
        public void onClick(View v) {
            // Until setListener is called, row taps are ignored.
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }

    public PreviousAdapter(Context context, List<OrderModel> itemList) {
        this.list = itemList;
        this.mContext = context;
        // Throws ClassCastException unless the context is an Activity; act is used to build the
        // dialogs and start CreateReview.
        act = (Activity) context;
        func = new Functions(context);
    }

    public void setListener(Listener listener) {
        this. listener = listener;
    }

    @Override
    public PreviousAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_previous, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        final OrderModel item = list.get(i);
        holder.tvService.setText(item.getServicename().toUpperCase());
        // Any type other than the exact string "Service" is shown by its order code.
        if(item.getType().equals("Service"))
            holder.tvName.setText(item.getName());
        else
            holder.tvName.setText("Order ID: " + item.getCode());

        // Splits the date on single spaces and needs at least three parts, otherwise it throws
        // ArrayIndexOutOfBoundsException. For example, "X Y Z" becomes "X  |  Y Z", and any parts
        // after the third are dropped.
        String newDate = item.getDate().split(" ")[0]  + "  |  " + item.getDate().split(" ")[1]  + " " + item.getDate().split(" ")[2];
        holder.tvDate.setText(newDate);

        // Status comes first, so a cancelled or rejected order shows that label even when it has
        // been reviewed. Only a reviewed value of 1 gives REVIEWED.
        if (item.getStatus().equals("Cancel")) {
            holder.review.setText("CANCELLED");
            holder.review.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
        } else if (item.getStatus().equals("Rejected")) {
            holder.review.setText("REJECTED");
            holder.review.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bggrey));
        } else if (item.getReviewed() == 1) {
            holder.review.setText("REVIEWED");
            holder.review.setBackgroundColor(Color.parseColor("#006400"));
        } else {
            holder.review.setText("REVIEW");
            holder.review.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_pale));
        }
        // A new listener is set on each bind and replaces the one from the row's last use. It
        // captures the final item of this bind, not a position.
        holder.review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks follow the same order as the labels. A reviewed value other than 0 or
                // 1 shows REVIEW, yet a tap then does nothing.
                if (item.getStatus().equals("Cancel")) {
                    new MaterialDialog.Builder(act)
                            .title("You cannot submit review for cancelled appointment")
                            .negativeText("Dismiss")
                            .negativeColor(ContextCompat.getColor(act, R.color.hint))
                            .show();
                } else if (item.getStatus().equals("Rejected")) {
                    new MaterialDialog.Builder(act)
                            .title("You cannot submit review for rejected appointment")
                            .negativeText("Dismiss")
                            .negativeColor(ContextCompat.getColor(act, R.color.hint))
                            .show();
                } else if (item.getReviewed() == 0) {
                    // The extras carry the order's id and service id together with the merchant
                    // and service names for the review screen.
                    Intent i = new Intent(mContext, CreateReview.class);
                    i.putExtra("id", item.getID());
                    i.putExtra("merchant", item.getName());
                    i.putExtra("service", item.getServicename());
                    i.putExtra("serviceid", item.getServiceid());
                    act.startActivity(i);
                } else if (item.getReviewed() == 1) {
                    new MaterialDialog.Builder(act)
                            .title("You have submitted review for this appointment")
                            .negativeText("Dismiss")
                            .negativeColor(ContextCompat.getColor(act, R.color.hint))
                            .show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (list != null ? list.size() : 0);
    }
}
