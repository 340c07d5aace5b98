/*
 * Lists cart services in a RecyclerView, one row per CartModel, showing its name, its price
 * prefixed with "RM", its date or a "Select Date & Time" placeholder, and its remark. Taps on a
 * row's date area or remark text are passed by row position to a ClickListener set through
 * setListener. The caller replaces the data with updateNewList, which redraws every row.
 */
package com.solsalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsalio.R;
import com.solsalio.model.CartModel;

import java.util.List;

public class CartServiceAdapter extends RecyclerView.Adapter<CartServiceAdapter.ViewHolder> {

    /**
     * Optional; while it is null, taps on the date area and the remark are ignored.
     */
    ClickListener listener;
    Activity act;
    private List<CartModel> list;
    private Context mContext;

    public CartServiceAdapter(Context context, List<CartModel> itemList) {
        this.list = itemList;
        this.mContext = context;
        // The context must be an Activity, or this cast throws a ClassCastException when the
        // adapter is built.
        this.act = ((Activity) context);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list reference and rebinds every visible row, which also refreshes the
     * positions captured by the click handlers.
     */
    public void updateNewList(List<CartModel> itemList) {
        this.list = itemList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_cart_service, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        CartModel item = list.get(i);

        holder.tvTitle.setText(item.getName());
        // For example, a price of 50 shows as "RM50".
        holder.tvPrice.setText("RM" + item.getPrice());

        // getDate() must not return null; an empty date shows the placeholder text instead.
        if (item.getDate().isEmpty()) {
            holder.tvDate.setText("Select Date & Time");
        } else {
            holder.tvDate.setText(item.getDate());
        }

        // The listener is read when the tap happens, so one set after binding still gets the tap.
        // The position i is fixed at bind time and stays current only while rows are rebound after
        // list changes.
        holder.layDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDateTimeClick(i);
                }
            }
        });

        holder.tvRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRemark(i);
                }
            }
        });

        holder.tvRemark.setText(item.getRemark());
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of failing.
        return (null != list ? list.size() : 0);
    }

    /**
     * Both methods receive the adapter position of the tapped row, which indexes the list the
     * adapter currently holds.
     */
    public interface ClickListener {
        void onDateTimeClick(int p);

        void onRemark(int p);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvTitle;
        public TextView tvPrice;
        public TextView tvDate;
        public TextView tvRemark;
        public LinearLayout layDate;
        public LinearLayout laytvRemark;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvRemark = (TextView) v.findViewById(R.id.tvRemark);
            layDate = (LinearLayout) v.findViewById(R.id.layDate);
            laytvRemark = (LinearLayout) v.findViewById(R.id.laytvRemark);
        }

        @Override
        public void onClick(View v) {
        }
    }

}
