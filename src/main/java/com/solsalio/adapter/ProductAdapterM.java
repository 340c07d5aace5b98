/*
 * Lists ProductModel items with name, description and RM price, and lets the user edit or delete
 * each one. Tapping a row opens a choice dialog. Edit starts EditService with the item's fields as
 * extras, and Delete asks for confirmation before calling send. send posts a JSON delete request
 * to a service or product endpoint and shows a progress dialog while the request runs. On a 200
 * reply with a readable body, it removes the row from both the list and the screen. The context
 * must be an Activity, since the constructor casts it and it is used to start activities.
 */
package com.solsalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.activity.EditService;
import com.solsalio.helper.Functions;
import com.solsalio.model.ProductModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductAdapterM extends RecyclerView.Adapter<ProductAdapterM.ViewHolder> {
    Functions func;
    private Context mContext;
    Activity act;
    private List<ProductModel> list;
    AsyncHttpClient client = new AsyncHttpClient();
    MaterialDialog pDialog;
    String[] choices = {"Edit", "Delete"};

    public ProductAdapterM(Context context, List<ProductModel> itemList) {
        this.list = itemList;
        this.mContext = context;
        // The cast throws ClassCastException if the context is not an Activity.
        act = (Activity) context;
        func = new Functions(context);
    }

    @Override
    public ProductAdapterM.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_m, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        final ProductModel item = list.get(i);
        holder.tvTitle.setText(item.getName());
        holder.tvDesc.setText(item.getDesc());
        holder.tvPrice.setText("RM" + item.getPrice());
    }

    @Override
    public int getItemCount() {
        return (list != null) ? list.size() : 0;
    }

    /**
     * id is the item's ID, and pos is the adapter position to remove on success. type picks both
     * the ID key and the endpoint, so any other type leaves the URL empty and sends no ID.
     */
    public void send(String id, final int pos, String type) {
        // The first three entries of func.request() go into the body as PublicKey, Timestamp and
        // Hash, so the array must hold at least three values.
        String[] data = func.request();
        JSONObject objSend = new JSONObject();
        try {

            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);

            if (type.equals("Service")) {
                objSend.put("ServiceID", id);
            }
            if (type.equals("Product")) {
                objSend.put("ProductID", id);
            }

            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is kept in the field so that both response callbacks can dismiss it.
        pDialog = new MaterialDialog.Builder(mContext)
                .content("Processing, please wait..")
                .progress(true, 0).show();

        String url = "";
        if (type.equals("Service")) {
            // Both endpoints share the base taken from the mainurl string resource.
            url = mContext.getString(R.string.mainurl) + "service/delete";
        }
        if (type.equals("Product")) {
            url = mContext.getString(R.string.mainurl) + "product/delete";
        }

        StringEntity entity = null;
        try {

            // The body is the JSON text of objSend. If encoding fails, entity stays null and is
            // still passed to post.
            entity = new StringEntity(objSend.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A new client is made for each request, and the client field is not used here.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(mContext, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The dialog is dismissed first, so it closes whether or not the body can be read.
                // A body that is not JSON or has no Message logs the JSONException and shows no
                // toast, while a null body shows the network error.
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject jObj = new JSONObject(responseString);
                        String message = jObj.getString("Message");

                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only a 200 reply with a body changes the list. Other success codes or a null
                // body just dismiss the dialog.
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("AddOK:", responseString);
                        try {
                            JSONObject jObj = new JSONObject(responseString);
                            // The Status value becomes the toast text. If parsing fails, the item
                            // is kept.
                            String message = jObj.getString("Status");
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            // Removal uses the position captured when OK was pressed, so the list
                            // and the RecyclerView must still agree on it when the reply arrives.
                            list.remove(pos);
                            notifyItemRemoved(pos);
                            // Rebinding from pos to the end refreshes the rows that moved up by
                            // one.
                            notifyItemRangeChanged(pos, list.size());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                pDialog.dismiss();
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvTitle, tvDesc, tvPrice;


        public ViewHolder(View v) {
            super(v);
            // The whole row is the tap target for the Edit and Delete dialog.
            v.setOnClickListener(this);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            tvPrice = (TextView) v.findViewById(R.id.tvPrice);
        }

        @Override
        public void onClick(View v) {
            // The item is fetched for the row's current position when tapped. Index 0 of choices is
            // Edit, and anything else is Delete.
            final ProductModel pm = list.get(getAdapterPosition());
            new MaterialDialog.Builder(mContext)
                    .title("Please choose one")
                    .items(choices)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which == 0) {
                                // EditService receives the item's id, name, description, price,
                                // category name and category id as extras.
                                Intent i = new Intent(mContext, EditService.class);
                                i.putExtra("id", pm.getID());
                                i.putExtra("name", pm.getName());
                                i.putExtra("desc", pm.getDesc());
                                i.putExtra("price", pm.getPrice());
                                i.putExtra("categoryname", pm.getCategoryname());
                                i.putExtra("categoryid", pm.getCategoryid());
                                act.startActivity(i);
                            } else {
                                // The confirmation cannot be cancelled by Back or an outside tap,
                                // so only OK or CANCEL closes it.
                                new MaterialDialog.Builder(mContext)
                                        .title("Delete")
                                        .cancelable(false)
                                        .content("Are you sure you want to delete this item?")
                                        .positiveText("OK")
                                        .negativeText("CANCEL")
                                        .positiveColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                                        .negativeColor(ContextCompat.getColor(mContext, R.color.hint))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // The position is read again when OK is pressed,
                                                // after both dialogs, and the item's own type picks
                                                // the endpoint.
                                                send(pm.getID(), getAdapterPosition(), pm.getType());
                                            }
                                        })
                                        .show();
                            }

                        }
                    })
                    .show();
        }
    }


}
