/*
 * Shows account statements as a sectioned list: each Statement is one section, its date is the
 * header and its activities are the rows beneath it. The sectioned base class turns the section
 * and item counts into adapter positions and passes section and relative position to the bind
 * methods. setListStatement swaps in a new list and redraws everything; footers bind nothing.
 */
package com.solsalio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.solsalio.R;
import com.solsalio.model.Statement;

import java.util.List;

public class StatementAdapter extends SectionedRecyclerViewAdapter<StatementAdapter.MainVH> {

    List<Statement> listStatement;

    public StatementAdapter(List<Statement> listStatement) {
        this.listStatement = listStatement;
    }

    /**
     * Replaces the whole list and refreshes every row, with no per-item change tracking.
     */
    public void setListStatement(List<Statement> listStatement) {
        this.listStatement = listStatement;
        notifyDataSetChanged();
    }

    @Override
    public int getSectionCount() {
        // A null list throws here, so the constructor and setListStatement must be given a list.
        return listStatement.size();
    }

    @Override
    public int getItemCount(int section) {
        // The row count of a section is its activity count; a null activity list throws.
        List<Statement.Activity> listActivity = listStatement.get(section).getActivities();
        return listActivity.size();
    }

    @Override
    public void onBindHeaderViewHolder(MainVH holder, int section, boolean expanded) {
        Statement statement = listStatement.get(section);
        holder.tvTitle.setText(statement.getDate());
    }

    @Override
    public void onBindViewHolder(MainVH holder, int section, int relativePosition, int absolutePosition) {
        Statement statement = listStatement.get(section);
        Statement.Activity activity = statement.getActivities().get(relativePosition);
        holder.tvDescription.setText(activity.getDescription());
        // Example: order id 1023 and amount 12.50 display as "Order 1023" and "RM12.50".
        holder.tvOrderId.setText("Order " + activity.getOrderId());
        holder.tvAmount.setText("RM" + activity.getAmount());
        holder.tvTime.setText(activity.getTime());
    }

    @Override
    public void onBindFooterViewHolder(MainVH holder, int section) {

    }

    @Override
    public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutRes;
        // The header type gets the header layout; every other type, items and footers alike, gets
        // the item layout.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                layoutRes = R.layout.row_statement_header;
                break;
            default:
                layoutRes = R.layout.row_statement_item;
                break;
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        return new MainVH(v, viewType);
    }

    public static class MainVH extends SectionedViewHolder {
        public TextView tvTitle, tvDescription, tvAmount, tvOrderId, tvTime;
        int viewType;

        /**
         * The view type decides which views are looked up, so a header holder has only tvTitle and
         * an item holder lacks it; binding must match the type.
         */
        public MainVH(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == VIEW_TYPE_HEADER) {
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            } else {
                tvDescription = (TextView) itemView.findViewById(R.id.tv_description);
                tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
                tvOrderId = (TextView) itemView.findViewById(R.id.tv_order_id);
                tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }
    }
}
