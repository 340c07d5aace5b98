/*
 * Binds OrderModel entries to row_upcoming rows, showing the order name, the merchant, a date
 * line, large day and month labels, a status label and an optional remark. The date string is
 * sliced by character positions and spaces rather than parsed, so its layout is fixed: the day at
 * characters 0-1, the month digits at 3-4, and at least three space-separated parts. Row taps are
 * passed by adapter position to the Listener set through setListener.
 */
package com.solsalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsalio.R;
import com.solsalio.helper.FontLight;
import com.solsalio.helper.Functions;
import com.solsalio.model.OrderModel;
import com.whinc.widget.ratingbar.RatingBar;

import java.util.List;

public class CurrentAdapter extends RecyclerView.Adapter<CurrentAdapter.ViewHolder> {
    /**
     * Receives the adapter position of a tapped row. With no listener set, taps do nothing.
     */
    public interface Listener {
        void onItemClick(int position);
    }

    private List<OrderModel> list;
    private Context mContext;
    private Listener listener;
    private String month;
    private String day;

    Functions func;
    Activity act;

    /**
     * Highest position animated so far by setAnimation. It starts at -1 so that position 0 counts
     * as new.
     */
    private int lastPosition = -1;

    public CurrentAdapter(Context context, List<OrderModel> itemList) {
        this.list = itemList;
        this.mContext = context;
        act = (Activity) context;
        func = new Functions(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public CurrentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_upcoming, parent, false);

        // create ViewHolder
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CurrentAdapter.ViewHolder holder, final int i) {
        final OrderModel item = list.get(i);
        holder.tvService.setText(item.getName().toUpperCase());
        holder.tvMerchant.setText("by " + item.getServicename().toUpperCase());

        // "-" is the no-date placeholder. The date line is cleared and the large labels read "NO"
        // / "DATE".
        if(item.getDate().equals("-")) {
            holder.tvDate.setText("");
            holder.tvDay.setText("NO");
            holder.tvMonth.setText("DATE");
        } else {
            // Joins the three space-separated parts as "A at B C". A date with fewer than three
            // parts throws ArrayIndexOutOfBoundsException.
            String newDate = item.getDate().split(" ")[0]+" at "+ item.getDate().split(" ")[1] + " " + item.getDate().split(" ")[2];
            Log.d("day", item.getDate());
            holder.tvDate.setText(newDate);
            holder.tvDay.setText(item.getDate().substring(0,2));
            // This local shadows the month field. For example, digits "03" become MARCH. Any value
            // other than 01 to 11, including malformed text, falls through to DECEMBER.
            String month = item.getDate().substring(3,5);
            if(month.equals("01")){
                month = "JANUARY";
                holder.tvMonth.setText(month);
            }
            else if(month.equals("02")){
                month = "FEBRUARY";
                holder.tvMonth.setText(month);

            }
            else if(month.equals("03")){
                month = "MARCH";
                holder.tvMonth.setText(month);

            }
            else if(month.equals("04")){
                month = "APRIL";
                holder.tvMonth.setText(month);

            }
            else if(month.equals("05")){
                month = "MAY";
                holder.tvMonth.setText(month);

            }
            else if(month.equals("06")){
                month = "JUNE";
                holder.tvMonth.setText(month);

            }
            else if(month.equals("07")){
                month = "JULY";
                holder.tvMonth.setText(month);

            }
            else if(month.equals("08")){
                month = "AUGUST";
                holder.tvMonth.setText(month);
            }
            else if(month.equals("09")){
                month = "SEPTEMBER";
                holder.tvMonth.setText(month);

            }
            else if(month.equals("10")){
                month = "OCTOBER";
                holder.tvMonth.setText(month);

            }
            else if(month.equals("11")){
                month = "NOVEMBER";
                holder.tvMonth.setText(month);

            }
            else{
                month = "DECEMBER";
                holder.tvMonth.setText(month);
            }
        }

        // "Waiting for Cancellation" turns the labels black, hides the remark area and shows a
        // pending label. Every other status gets red labels, the remark area and the CHANGE label.
        if(item.getStatus().equals("Waiting for Cancellation")) {
            holder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.tvMonth.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.tvChange.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.layRemark.setVisibility(View.GONE);
            holder.tvChange.setText("PENDING FOR CANCELLATION");
        } else {
            holder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
            holder.tvMonth.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
            holder.tvChange.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
            // recycled rows may have the remark hidden from a previous item
            holder.layRemark.setVisibility(View.VISIBLE);
            holder.tvChange.setText("CHANGE");
        }

        holder.tvRemark.setText(item.getRemarks());
        // Runs after the status branch, so an empty remark hides the area even when that branch
        // just made it visible. getRemarks() must not be null.
        if(item.getRemarks().equals("")) {
            holder.layRemark.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return (list != null ? list.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        public TextView tvService;
        public TextView tvMerchant;
        public TextView tvDate;
        public FontLight tvMonth;
        public FontLight tvDay;
        public TextView tvRemark;
        public LinearLayout createReview;
        public RelativeLayout layBg;
        public TextView tvChange;
        public RatingBar ratingBar;
        public LinearLayout layRemark;

        public ViewHolder(View v){
            super(v);
            v.setOnClickListener(this);
            tvService = (TextView) v.findViewById(R.id.tvService);
            tvMerchant = (TextView) v.findViewById(R.id.tvMerchant);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvMonth = (FontLight) v.findViewById(R.id.tvMonth);
            tvDay = (FontLight) v.findViewById(R.id.tvDay);
            tvRemark = (TextView) v.findViewById(R.id.tvRemark);
            layBg = (RelativeLayout) v.findViewById(R.id.layBg);
            tvChange = (TextView) v.findViewById(R.id.tvChange);
            layRemark = (LinearLayout) v.findViewById(R.id.layRemark);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition() gives the row's current position, which can differ from the
                // position it was bound at if items moved since.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Slides a row in only the first time a position higher than any animated so far appears.
     * Scrolling back up does not replay it. With views 0, 1, 2 shown, lastPosition becomes 2, and
     * position 1 will not animate again.
     */
    private void setAnimation(View viewToAnimate, int i) {
        if (i > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = i;
        }
    }
}
