/*
 * Shows past orders in the same row_previous layout as PreviousAdapter: service name, merchant
 * name or order code, reformatted date and a status button. The button here only displays the
 * status: its label and color come from three exact status strings, no click handler is set on it,
 * and a row tap only reads the model. The list is held by the reference passed in.
 */
package com.solsalio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsalio.R;
import com.solsalio.helper.Functions;
import com.solsalio.model.OrderModel;

import java.util.List;

public class PreviousAdapterM extends RecyclerView.Adapter<PreviousAdapterM.ViewHolder> {

    private Context mContext;
    private List<OrderModel> list;

    Functions func;
    Activity act;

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
            OrderModel model = list.get(getAdapterPosition());
        }
    }

    public PreviousAdapterM(Context context, List<OrderModel> itemList) {
        this.list = itemList;
        this.mContext = context;
        // Throws ClassCastException unless the context is an Activity.
        act = (Activity) context;
        func = new Functions(context);
    }

    @Override
    public PreviousAdapterM.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_previous, parent, false);
        return new ViewHolder(v);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(ViewHolder holder, int i) {
        OrderModel item = list.get(i);
        holder.tvService.setText(item.getServicename().toUpperCase());
        // Any type other than the exact string "Service" is shown by its order code.
        if(item.getType().equals("Service"))
            holder.tvName.setText(item.getName());
        else
            holder.tvName.setText("Order ID: " + item.getCode());

        // Needs at least three space-separated parts, otherwise it throws. For example, "X Y Z"
        // becomes "X  |  Y Z".
        String newDate = item.getDate().split(" ")[0]  + "  |  " + item.getDate().split(" ")[1]  + " " + item.getDate().split(" ")[2];
        holder.tvDate.setText(newDate);

        // Status strings are matched exactly and case-sensitively. "Cancel" and "Rejected" share
        // the same dark color, and "Completed" gets green.
        if (item.getStatus().equals("Completed")) {
            holder.review.setText("COMPLETED");
            holder.review.setBackgroundColor(Color.parseColor("#006400"));
        } else if(item.getStatus().equals("Cancel")) {
            holder.review.setText("CANCELED");
            holder.review.setBackgroundColor(Color.parseColor("#424242"));
        } else if(item.getStatus().equals("Rejected")) {
            holder.review.setText("REJECTED");
            holder.review.setBackgroundColor(Color.parseColor("#424242"));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (list != null ? list.size() : 0);
    }
}
