package com.solsalio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solsalio.R;
import com.solsalio.event.CartEvent;
import com.solsalio.model.CartModel;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Lists cart products with name, price, delivery address and an editable remark. Every remark
 * edit is posted as CartEvent "r" with the row position, and CartProduct stores it on its row.
 */
public class CartProductAdapter extends RecyclerView.Adapter<CartProductAdapter.ViewHolder> {
    private List<CartModel> list;
    private Context mContext;

    public CartProductAdapter(Context context, List<CartModel> itemList) {
        this.list = itemList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_cart_product, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        CartModel item = list.get(i);
        holder.tvTitle.setText(item.getName());
        holder.tvPrice.setText("RM" + item.getPrice());
        // The date field holds the delivery address.
        holder.tvAddress.setText(item.getDate());
        // pos is set first, so the watcher run by setText writes this row's own remark back.
        holder.pos = i;
        holder.etRemark.setText(item.getRemark());
    }

    @Override
    public int getItemCount() {
        return (list != null ? list.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvPrice, tvAddress;
        public EditText etRemark;
        int pos;

        public ViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            tvAddress = (TextView) v.findViewById(R.id.tvAddress);
            etRemark = (EditText) v.findViewById(R.id.etRemark);

            etRemark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    EventBus.getDefault().post(new CartEvent("r", pos, s.toString()));
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }
}
