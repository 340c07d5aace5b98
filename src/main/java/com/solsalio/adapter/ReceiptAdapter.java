/*
 * Turns OrderModel entries into receipt rows. onCreateViewHolder inflates row_receipt and the
 * holder looks up the five text views and the remark block once. onBindViewHolder then copies one
 * order's fields into them by position. The price gets an "RM" prefix, and the remark block is
 * shown or hidden depending on whether the remark text is empty.
 */
package com.solsalio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsalio.R;
import com.solsalio.model.OrderModel;

import java.util.List;

/**
 * Lists the appointments of a receipt (appointment_summary): service, date, status, price and
 * remark.
 */
public class ReceiptAdapter extends RecyclerView.Adapter<ReceiptAdapter.ViewHolder> {
    private List<OrderModel> list;
    private Context mContext;

    public ReceiptAdapter(Context context, List<OrderModel> itemList) {
        this.list = itemList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_receipt, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // RecyclerView passes positions within the list's size, so this lookup stays in range
        // while the list is not changed underneath it.
        OrderModel item = list.get(i);
        holder.tvService.setText(item.getServicename());
        holder.tvDate.setText(item.getDate());
        holder.tvStatus.setText(item.getStatus());
        // The price string is shown as it comes after the prefix, so "25.00" reads "RM25.00".
        holder.tvPrice.setText("RM" + item.getPrice());
        holder.tvRemark.setText(item.getRemarks());
        // An empty remark hides its block; set both ways for recycled rows.
        if (item.getRemarks().equals("")) {
            holder.layRemark.setVisibility(View.GONE);
        } else {
            holder.layRemark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the receipt shows no rows.
        return (list != null ? list.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvService, tvDate, tvStatus, tvPrice, tvRemark;
        /**
         * The remark block wraps tvRemark, so hiding it removes the remark and its surroundings
         * from the row layout together.
         */
        public LinearLayout layRemark;

        public ViewHolder(View v) {
            super(v);
            tvService = (TextView) v.findViewById(R.id.tvService);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvStatus = (TextView) v.findViewById(R.id.tvStatus);
            tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            tvRemark = (TextView) v.findViewById(R.id.tvRemark);
            layRemark = (LinearLayout) v.findViewById(R.id.layRemark);
        }
    }
}
