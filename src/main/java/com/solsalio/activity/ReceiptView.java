/*
 * Displays an order receipt in the same way as Receipt, but it returns to the previous screen
 * instead of opening a new one. onCreate takes the order ID from the intent and calls getReceipt
 * and getAppointment. Both hit the order-summary URL: the first fills header text views from
 * "order_summary", and the second feeds "appointment_summary" rows into a ReceiptAdapter. The
 * backHome image and the system back key both run onBackPressed, which finishes the activity with
 * a slide animation.
 */
package com.solsalio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.adapter.ReceiptAdapter;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.OrderModel;
import com.solsalio.model.ReceiptModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptView extends AppCompatActivity {

    @BindView(R.id.backHome)
    ImageView backHome;

    /**
     * Both requests share this client. Their callbacks arrive on the UI thread that created the
     * handlers, which allows direct view updates.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    SessionManager session;

    Functions func;
    MaterialDialog pDialog;
    String json, json2, orderID, memberID, merchantName;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tvMerchant)
    TextView tvMerchant;

    @BindView(R.id.tvStatus)
    TextView tvStatus;

    @BindView(R.id.tvMethod)
    TextView tvMethod;

    @BindView(R.id.tvCode)
    TextView tvCode;

    @BindView(R.id.tvTotal)
    TextView tvTotal;

    @BindView(R.id.tvDate)
    TextView tvDate;

    @BindView(R.id.tvCash)
    TextView tvCash;

    @BindView(R.id.tvCredit)
    TextView tvCredit;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.loading)
    LinearLayout loading;

    @BindView(R.id.noresult)
    LinearLayout noresult;

    @BindView(R.id.rLoading)
    RotateLoading rLoading;

    ReceiptAdapter mAdapter;
    List<ReceiptModel> listBook;
    /**
     * Replaced on each successful appointment parse and passed to the adapter.
     */
    List<OrderModel> listAppointment;
    ReceiptModel rm;
    OrderModel om;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_view);
        ButterKnife.bind(this);

        func = new Functions(this);
        session = new SessionManager(this);

        // Stored once and reused in both request URLs.
        memberID = session.getId();

        rLoading.start();

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // Here the dialog is shown before the extras are read, so it is already visible if that
        // read throws.
        pDialog = new MaterialDialog.Builder(this)
                .content("Generating Receipt...")
                .progress(true, 0).show();

        // Requires extras containing "orderID", since getExtras() yields null for an intent
        // without extras.
        orderID = getIntent().getExtras().getString("orderID");

        // Offline, neither request runs and the views keep their layout defaults.
        if(func.isOnline()) {
            getReceipt(orderID);
            getAppointment(orderID);
        }

        // The dialog closes after 1000 ms whether or not either response has arrived.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                pDialog.dismiss();
            }
        }, 1000);

    }

    @OnClick(R.id.backHome)
    public void backHome() {

        // Sends the image tap through the same path as the system back key, so both leave with the
        // same animation.
        onBackPressed();
    }

    /**
     * Fetches the order summary and writes each "order_summary" entry into the header views. No
     * value is returned.
     */
    public void getReceipt(String id) {

        // Entries 0, 1 and 2 become PublicKey, Timestamp and Hash, so the array needs at least
        // three elements.
        String data[] = func.request();

        // For id "42" and memberID "7", the query is
        // "order/summary?OrderID=42&MemberID=7&PublicKey=…&Timestamp=…&Hash=…" after mainurl, and
        // no encoding is applied.
        String url = getString(R.string.mainurl) + ("order/summary?OrderID=" + id + "&MemberID="+ memberID + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2] );
        Log.d("URL", url);

        client.get(this, url, null, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only 200 updates the screen. Another 2xx code is accepted by the library but
                // skipped here.
                if (statusCode == HttpStatus.SC_OK) {
                    if(responseString != null) {
                        Log.e("OrderListOK:", responseString);

                        try {
                            JSONObject jObj = new JSONObject(responseString);

                            JSONArray content = jObj.getJSONArray("order_summary");

                            JSONObject obj;

                            listBook = new ArrayList<>();
                            // Entries overwrite one another, so the last entry is what stays on
                            // screen. An empty array changes nothing.
                            for(int c = 0; c < content.length(); c++){
                                obj = content.getJSONObject(c);
                                final String orderID = obj.getString("orderID");
                                final String creditSpend= obj.getString("credit_spending");
                                String merchantName = obj.getString("merchantName");
                                String paymentMethod = obj.getString("paymentMethod");
                                String orderStatus = obj.getString("orderStatus");
                                String orderDate = obj.getString("orderDate");
                                String cashSpend = obj.getString("cash_spending");
                                String total = obj.getString("total");

                                tvCode.setText(orderID);
                                tvMerchant.setText(merchantName);

                                // Exact match: "Credit" gives the credit-points label, and every
                                // other value falls to the alternative label.
                                if(paymentMethod.equals("Credit"))
                                    tvMethod.setText("MY Credit Points");
                                else
                                    tvMethod.setText("MOLPay");

                                // Any status other than exactly "Paid" is shown as a payment
                                // problem.
                                if(orderStatus.equals("Paid")) {
                                    tvStatus.setText("PAYMENT SUCCESSFUL");
                                    tvStatus.setTextColor(Color.parseColor("#006400"));
                                }
                                else {
                                    tvStatus.setText("PAYMENT PROBLEM");
                                    tvStatus.setTextColor(Color.parseColor("#FF0000"));
                                }

                                // The server's amount string is shown unformatted after the
                                // prefix, for example "5" becomes "RM5".
                                tvTotal.setText("RM"+total);
                                tvDate.setText(orderDate);
                                tvCash.setText("RM"+cashSpend);
                                tvCredit.setText("RM"+creditSpend);
                            }
                        } catch (JSONException e) {
                            // A parse error skips the remaining entries, but fields already
                            // written stay visible.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // A failure with a body is only logged and parsed. Without a body, a network-error
                // toast appears.
                if(responseString != null) {
                    Log.e("RESPONSE",responseString);
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(responseString);
                        String msg = jObj.getString("Message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(ReceiptView.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Reads "appointment_summary" from the same response URL and chooses between the list and the
     * no-result panel.
     */
    public void getAppointment(String id) {

        // Resets visibility first, so before the response arrives the list is visible but empty.
        recyclerView.setVisibility(View.VISIBLE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);

        String data[] = func.request();

        String url = getString(R.string.mainurl) + ("order/summary?OrderID=" + id + "&MemberID="+ memberID + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2] );
        Log.d("URL", url);

        client.get(this, url, null, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == HttpStatus.SC_OK) {
                    if(responseString != null) {
                        Log.e("OrderListOK:", responseString);

                        try {
                            JSONObject jObj = new JSONObject(responseString);

                            JSONArray content = jObj.getJSONArray("appointment_summary");

                            JSONObject obj;

                            // Starts a new list, so a later response never appends to rows from an
                            // earlier one.
                            listAppointment = new ArrayList<>();
                            for(int d = 0; d < content.length(); d++){
                                obj = content.getJSONObject(d);
                                String appointmentDate = obj.getString("appointmentDate");
                                String serviceName = obj.getString("serviceName");
                                String appointmentStatus = obj.getString("appointmentStatus");
                                String price = obj.getString("price");
                                String remarks = obj.getString("remarks");

                                // A fresh local model per row, which hides the field named om.
                                OrderModel om = new OrderModel();
                                om.setDate(appointmentDate);
                                om.setServicename(serviceName);
                                om.setStatus(appointmentStatus);
                                om.setPrice(price);
                                om.setRemarks(remarks);

                                listAppointment.add(om);
                            }

                            if (recyclerView != null) {
                                // An empty array swaps the list for the noresult panel.
                                if (listAppointment.size() > 0) {
                                    mAdapter = new ReceiptAdapter(ReceiptView.this, listAppointment);
                                    recyclerView.setAdapter(mAdapter);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noresult.setVisibility(View.GONE);
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    noresult.setVisibility(View.VISIBLE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Outside the try block, so loading is hidden even after a JSONException.
                        if(loading != null) {
                            loading.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if(responseString != null) {
                    Log.e("RESPONSE",responseString);
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(responseString);
                        String msg = jObj.getString("Message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(ReceiptView.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

                // Every failure path ends with the list hidden and the noresult panel shown.
                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Finishes first, then sets the exit animation so the screen slides out to the right.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
