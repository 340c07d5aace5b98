/*
 * Binds ProductModel items to selectable rows that show name, description, an RM-prefixed price
 * and company, and keeps a running order in step with the hosting screen. Each item holds its own
 * selection, which is driven through a hidden checkbox. A tap on the row background checks it, and
 * the checkbox listener updates the item's selected flag and quantity, recolours the row and calls
 * toggleOrder on the host. The plus and minus buttons keep the quantity between 0 and 10 and
 * report the new total from calculateTotal. The context must be an Activity, and each toggleOrder
 * call casts it to ProductView or ServiceView.
 */
package com.solsalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsalio.R;
import com.solsalio.activity.ProductView;
import com.solsalio.activity.ServiceView;
import com.solsalio.model.ProductModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps the caller's list itself, so selection and quantity changes made here are seen
 * by whoever passed it in, and getList reads them back.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    private List<ProductModel> list;
    private Context mContext;
    private static final int[] STATE_CHECKABLE = {android.R.attr.state_checked};
    boolean color = true;
    Activity act;

    public ProductAdapter(Context context, List<ProductModel> itemList) {
        this.list = itemList;
        this.mContext = context;
        // The cast throws ClassCastException if the context is not an Activity.
        act = (Activity) context;
    }

    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        // Each listener created below captures this item, and all of them are replaced on every
        // bind, so a recycled row acts on the item it now shows.
        final ProductModel item = list.get(i);
        holder.tvTitle.setText(item.getName());
        holder.tvDesc.setText(item.getDesc());
        holder.tvPrice.setText("RM" + item.getPrice());
        holder.tvCompany.setText(item.getCompany());

        // Colours follow the item's selection, since a recycled row keeps those of its last item.
        String bg = item.getSelected() ? "#424242" : "#ffffff", fg = item.getSelected() ? "#ffffff" : "#424242";
        holder.layBg.setBackgroundColor(Color.parseColor(bg));
        holder.tvTitle.setTextColor(Color.parseColor(fg));
        holder.tvDesc.setTextColor(Color.parseColor(fg));
        holder.tvPrice.setTextColor(Color.parseColor(fg));
        holder.tvCompany.setTextColor(Color.parseColor(fg));
        holder.etQuantity.setTextColor(Color.parseColor(fg));

        // The checkbox is always hidden. It holds the selection state, which the row's tap handler
        // changes. The last item's listener is dropped first, so setting the state here does not
        // fire it.
        holder.cb.setVisibility(View.GONE);
        holder.cb.setOnCheckedChangeListener(null);
        holder.cb.setChecked(item.getSelected());
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                holder.layBg.setBackgroundColor(Color.parseColor("#424242"));
                holder.tvTitle.setTextColor(Color.parseColor("#ffffff"));
                holder.tvDesc.setTextColor(Color.parseColor("#ffffff"));
                holder.tvPrice.setTextColor(Color.parseColor("#ffffff"));
                holder.tvCompany.setTextColor(Color.parseColor("#ffffff"));
                holder.etQuantity.setTextColor(Color.parseColor("#ffffff"));

                item.setSelected(isChecked);
                // The branch depends on whether any item in the list is selected once this item's
                // flag is set, so with other rows still selected this branch runs even when
                // isChecked is false.
                if (checkHaveSelected()) {
                    holder.layBg.setBackgroundColor(Color.parseColor("#424242"));
                    holder.tvTitle.setTextColor(Color.parseColor("#ffffff"));
                    holder.tvDesc.setTextColor(Color.parseColor("#ffffff"));
                    holder.tvPrice.setTextColor(Color.parseColor("#ffffff"));
                    holder.tvCompany.setTextColor(Color.parseColor("#ffffff"));
                    holder.etQuantity.setTextColor(Color.parseColor("#ffffff"));

                    // Entering the selected state resets the quantity to 1, whatever it was
                    // before.
                    item.setQuantity(1);

                    // The host cast is chosen by the item's type, so a type other than Service or
                    // Product reports nothing.
                    if (item.getType().equals("Service")) {
                        ((ServiceView) mContext).toggleOrder(1, calculateTotal());
                    }
                    if (item.getType().equals("Product")) {
                        ((ProductView) mContext).toggleOrder(1, calculateTotal());
                    }
                } else {
                    holder.layBg.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.tvTitle.setTextColor(Color.parseColor("#424242"));
                    holder.tvDesc.setTextColor(Color.parseColor("#424242"));
                    holder.tvPrice.setTextColor(Color.parseColor("#424242"));
                    holder.tvCompany.setTextColor(Color.parseColor("#424242"));
                    holder.etQuantity.setTextColor(Color.parseColor("#424242"));

                    // Nothing in the list is selected here, so the host is sent 0 with an empty
                    // total.
                    item.setQuantity(0);

                    if (item.getType().equals("Service")) {
                        ((ServiceView) mContext).toggleOrder(0, "");
                    }
                    if (item.getType().equals("Product")) {
                        ((ProductView) mContext).toggleOrder(0, "");
                    }
                }
                // Rebinding every row applies the new selection to the colours, the quantity text
                // and the visibility of the quantity controls.
                notifyDataSetChanged();
            }
        });
        // Quantity controls appear only for selected items.
        holder.layQuantity.setVisibility(item.getSelected() ? View.VISIBLE : View.GONE);
        holder.etQuantity.setText(item.getQuantity() + "");

        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setQuantity(item.getQuantity() + 1);
                // Upper clamp: at 10, the step to 11 is set back to 10, and the unchanged total is
                // still reported.
                if (item.getQuantity() > 10) {
                    item.setQuantity(10);
                }
                holder.etQuantity.setText(item.getQuantity() + "");
                // Here the host is picked by the context's class rather than the item's type, and
                // any context that is not a ProductView is cast to ServiceView.
                if (mContext instanceof ProductView) {
                    ((ProductView) mContext).toggleOrder(1, calculateTotal());
                } else {
                    ((ServiceView) mContext).toggleOrder(1, calculateTotal());
                }
            }
        });

        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setQuantity(item.getQuantity() - 1);
                // Lower clamp: at 0, the step to -1 becomes 0, so the zero branch below runs
                // again.
                if (item.getQuantity() < 0) {
                    item.setQuantity(0);
                }
                if (item.getQuantity() == 0) {
                    // Unchecking fires the checkbox listener at once, which clears the selection,
                    // reports to the host and calls notifyDataSetChanged before the lines below
                    // run.
                    holder.cb.setChecked(false);

                    holder.layBg.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.tvTitle.setTextColor(Color.parseColor("#424242"));
                    holder.tvDesc.setTextColor(Color.parseColor("#424242"));
                    holder.tvPrice.setTextColor(Color.parseColor("#424242"));
                    holder.tvCompany.setTextColor(Color.parseColor("#424242"));
                    holder.etQuantity.setTextColor(Color.parseColor("#424242"));
                }
                holder.etQuantity.setText(item.getQuantity() + "");
                // With nothing left selected, the checkbox listener has already reported no order.
                if (!checkHaveSelected()) return;
                if (mContext instanceof ProductView) {
                    ((ProductView) mContext).toggleOrder(1, calculateTotal());
                } else {
                    ((ServiceView) mContext).toggleOrder(1, calculateTotal());
                }
            }
        });

        holder.layBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking a box that is already checked is not a change, so a second tap neither
                // fires the listener nor resets the quantity.
                holder.cb.setChecked(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (list != null) ? list.size() : 0;
    }

    /**
     * Reports the current order state to the host named by type outside any row event: 1 with the
     * formatted total when any item is selected, otherwise 0 with an empty string. A type other
     * than Service or Product does nothing.
     */
    public void check(String type) {
        if (checkHaveSelected()) {
            if (type.equals("Service")) {
                ((ServiceView) mContext).toggleOrder(1, calculateTotal());
            }
            if (type.equals("Product")) {
                ((ProductView) mContext).toggleOrder(1, calculateTotal());
            }

        } else {
            if (type.equals("Service")) {
                ((ServiceView) mContext).toggleOrder(0, "");
            }
            if (type.equals("Product")) {
                ((ProductView) mContext).toggleOrder(0, "");
            }
        }
    }

    /**
     * Scans the whole list without stopping at the first match, and an empty list gives false.
     */
    public boolean checkHaveSelected() {
        boolean status = false;
        for (int c = 0; c < list.size(); c++) {
            if (list.get(c).getSelected()) {
                status = true;
            }
        }
        return status;
    }

    /**
     * Sums price times quantity over the selected items and formats the sum with two decimals. For
     * example, "12.50" with quantity 2 and "3" with quantity 1 give 25.0 + 3.0 = 28.0, returned as
     * "28.00". A price that Double.parseDouble cannot read throws NumberFormatException.
     */
    public String calculateTotal() {
        double dTotal = 0.00;
        for (int c = 0; c < list.size(); c++) {
            if (list.get(c).getSelected()) {
                dTotal += Double.parseDouble(list.get(c).getPrice()) * list.get(c).getQuantity();
            }
        }
        return String.format("%.2f", dTotal);
    }

    /**
     * Returns a new list that holds the selected item objects themselves, not copies, in list
     * order. It is empty when nothing is selected.
     */
    public List<ProductModel> getList() {
        List<ProductModel> selected = new ArrayList<>();
        for (int c = 0; c < list.size(); c++) {
            if (list.get(c).getSelected()) {
                selected.add(list.get(c));
            }
        }
        return selected;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvTitle, tvDesc, tvPrice, tvCompany, etQuantity;
        public CheckBox cb;
        public ImageView plusButton, minusButton;
        public LinearLayout layQuantity;
        public RelativeLayout layBg;

        /**
         * Looks up the row's views once, so binding does not search the layout again.
         */
        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            tvCompany = (TextView) v.findViewById(R.id.tvCompany);
            etQuantity = (TextView) v.findViewById(R.id.etQuantity);
            plusButton = (ImageView) v.findViewById(R.id.plusButton);
            minusButton = (ImageView) v.findViewById(R.id.minusButton);
            cb = (CheckBox) v.findViewById(R.id.cb);
            layQuantity = (LinearLayout) v.findViewById(R.id.lay_quantity);
            layBg = (RelativeLayout) v.findViewById(R.id.layBg);
        }

        @Override
        public void onClick(View v) {

        }
    }

}
