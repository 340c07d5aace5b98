/*
 * Binds OrderModel entries to the same row_upcoming layout, showing the order name, who booked it,
 * a date line, and a day number with a short month name. Unlike the slicing approach, day and
 * month here come from parsing the date with SimpleDateFormat. The status label is chosen among
 * four known statuses. There is no remark area. Row taps go by adapter position to the Listener
 * set through setListener.
 */
package com.solsalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsalio.R;
import com.solsalio.helper.Functions;
import com.solsalio.model.OrderModel;
import com.whinc.widget.ratingbar.RatingBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CurrentAdapterM extends RecyclerView.Adapter<CurrentAdapterM.ViewHolder> {
    /**
     * Receives the adapter position of a tapped row. With no listener set, taps do nothing.
     */
    public interface Listener {
        void onItemClick(int position);
    }

    private List<OrderModel> list;
    private Context mContext;
    private Listener listener;

    Functions func;
    Activity act;

    public CurrentAdapterM(Context context, List<OrderModel> itemList) {
        this.list = itemList;
        this.mContext = context;
        act = (Activity) context;
        func = new Functions(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public CurrentAdapterM.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_upcoming, parent, false);

        // create ViewHolder
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CurrentAdapterM.ViewHolder holder, final int i) {
        final OrderModel item = list.get(i);
        holder.tvService.setText(item.getName().toUpperCase());
        holder.tvMerchant.setText("booked by " + item.getServicename().toUpperCase());

        // "-" is the no-date placeholder and clears the date line. Parsing it below fails, so the
        // day and month labels end up blank.
        if(item.getDate().equals("-")) {
            holder.tvDate.setText("");
        } else {
            // Joins the three space-separated parts as "A at B C". A date with fewer than three
            // parts throws ArrayIndexOutOfBoundsException.
            String newDate = item.getDate().split(" ")[0]+" at "+ item.getDate().split(" ")[1] + " " + item.getDate().split(" ")[2];

            holder.tvDate.setText(newDate);
        }

        // Starting empty means a failed parse blanks the labels instead of leaving text from a
        // recycled row.
        String day = "";
        String month = "";

        // Expects day/month/year, 12-hour time and an AM/PM marker, read with UK locale rules.
        // Example: a date whose day is 05 and month is 03 gives day "05" and month "Mar".
        DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa", Locale.UK);

        try {
            Date date = inputFormat.parse(item.getDate());

            // "dd" keeps the leading zero, and "MMM" gives the three-letter UK month abbreviation.
            SimpleDateFormat dateNum = new SimpleDateFormat("dd", Locale.UK);
            SimpleDateFormat dateAlp = new SimpleDateFormat("MMM", Locale.UK);

            day = dateNum.format(date);
            month = dateAlp.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.tvDay.setText(day);
        holder.tvMonth.setText(month);

        // Only these four statuses set colours. Any other status leaves the colours and label the
        // recycled row already had. "Upcoming" clears the label.
        if(item.getStatus().equals("Upcoming")) {
            holder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
            holder.tvMonth.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
            holder.tvChange.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
            holder.tvChange.setText("");
        } else if(item.getStatus().equals("Paid")) {
            holder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
            holder.tvMonth.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
            holder.tvChange.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
            holder.tvChange.setText("PAID");
        } else if(item.getStatus().equals("Unpaid")) {
            holder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
            holder.tvMonth.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
            holder.tvChange.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
            holder.tvChange.setText("UNPAID");
        } else if(item.getStatus().equals("Waiting for Cancellation")) {
            holder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.tvMonth.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.tvChange.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.tvChange.setText("PENDING FOR CANCELLATION");
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (list != null ? list.size() : 0);
    }

    /**
     * Inner (non-static) class, so its click handler can reach the adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        public TextView tvService;
        public TextView tvMerchant;
        public TextView tvDate;
        public TextView tvMonth;
        public TextView tvDay;
        public LinearLayout createReview;
        public RelativeLayout layBg;
        public TextView tvChange;
        public RatingBar ratingBar;

        public ViewHolder(View v){
            super(v);
            v.setOnClickListener(this);
            tvService = (TextView) v.findViewById(R.id.tvService);
            tvMerchant = (TextView) v.findViewById(R.id.tvMerchant);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvMonth = (TextView) v.findViewById(R.id.tvMonth);
            tvDay = (TextView) v.findViewById(R.id.tvDay);
            layBg = (RelativeLayout) v.findViewById(R.id.layBg);
            tvChange = (TextView) v.findViewById(R.id.tvChange);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() gives the row's current position, which can differ from the
            // position it was bound at if items moved since.
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
