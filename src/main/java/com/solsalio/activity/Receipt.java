/*
 * Shows a receipt for one order: it reads the order ID from the launching intent and fires two GET
 * requests to the same order-summary URL. getReceipt fills the header text views from the
 * "order_summary" array, and getAppointment builds OrderModel rows from the "appointment_summary"
 * array for the RecyclerView. The two responses may arrive in either order, and they write to
 * separate views. A progress dialog covers the first second. System back is disabled, so the
 * backHome button, which opens MainActivity, is the exit this screen provides.
 */
package com.solsalio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class Receipt extends AppCompatActivity {

    @BindView(R.id.backHome)
    Button backHome;

    /**
     * One client serves both requests. The handlers are created on the UI thread, so their
     * callbacks run there and may touch views directly.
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
     * Rebuilt from scratch on every successful appointment response, then handed to a new
     * ReceiptAdapter.
     */
    List<OrderModel> listAppointment;
    ReceiptModel rm;
    OrderModel om;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        ButterKnife.bind(this);

        func = new Functions(this);
        session = new SessionManager(this);

        // Read once and placed into both request URLs as MemberID.
        memberID = session.getId();

        rLoading.start();

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // The launching intent must carry extras holding "orderID", because getExtras() returns
        // null when there are none and this line would then throw.
        orderID = getIntent().getExtras().getString("orderID");

        // When offline, no request is made. The views keep their layout defaults and the dialog
        // below still shows.
        if(func.isOnline()) {
            getReceipt(orderID);
            getAppointment(orderID);
        }

        pDialog = new MaterialDialog.Builder(this)
                .content("Generating Receipt...")
                .progress(true, 0).show();

        // Dismissal is on a fixed 1000 ms timer and is not tied to either response, so the dialog
        // can close before data arrives.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                pDialog.dismiss();
            }
        }, 1000);
    }

    @OnClick(R.id.backHome)
    public void backHome() {

        // Starts MainActivity without finishing this activity, so the receipt stays on the back
        // stack beneath it.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /**
     * Requests the order summary and copies the fields of its "order_summary" entries into the
     * header text views. Nothing is returned; results appear only through the views.
     */
    public void getReceipt(String id) {

        // Indexed 0 to 2 below as PublicKey, Timestamp and Hash, so the array must hold at least
        // three entries.
        String data[] = func.request();

        String url = getString(R.string.mainurl) + ("order/summary?OrderID=" + id + "&MemberID="+ memberID + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2] );
        Log.d("URL", url);

        client.get(this, url, null, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Any other 2xx code reaches onSuccess but is ignored here, leaving the views
                // unchanged.
                if (statusCode == HttpStatus.SC_OK) {
                    if(responseString != null) {
                        Log.e("OrderListOK:", responseString);

                        try {
                            JSONObject jObj = new JSONObject(responseString);

                            JSONArray content = jObj.getJSONArray("order_summary");

                            JSONObject obj;

                            listBook = new ArrayList<>();
                            // Each entry overwrites the same views, so with two entries the screen
                            // shows the second one. With an empty array the layout defaults
                            // remain.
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

                                // Only the exact string "Credit" selects the credit-points label.
                                // Any other value, including "credit" in lower case, gets the
                                // other label.
                                if(paymentMethod.equals("Credit"))
                                    tvMethod.setText("MY Credit Points");
                                else
                                    tvMethod.setText("MOLPay");

                                // Only an exact "Paid" counts as success. Any other status, such
                                // as "Pending", shows the problem text in the problem colour.
                                if(orderStatus.equals("Paid")) {
                                    tvStatus.setText("PAYMENT SUCCESSFUL");
                                    tvStatus.setTextColor(Color.parseColor("#006400"));
                                }
                                else {
                                    tvStatus.setText("PAYMENT PROBLEM");
                                    tvStatus.setTextColor(Color.parseColor("#FF0000"));
                                }

                                // Amounts are shown exactly as the server sends them, with the
                                // prefix added, so "12.50" becomes "RM12.50".
                                tvTotal.setText("RM"+total);
                                tvDate.setText(orderDate);
                                tvCash.setText("RM"+cashSpend);
                                tvCredit.setText("RM"+creditSpend);
                            }
                        } catch (JSONException e) {
                            // A missing key or bad JSON stops the loop. Views already set for
                            // earlier entries keep their new text.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // With a body, the body is logged and parsed for "Message". Only a failure with no
                // body shows the network-error toast.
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
                    Toast.makeText(Receipt.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Reads "appointment_summary" from the same URL that getReceipt uses, fills the list and
     * switches between the list and the no-result panel.
     */
    public void getAppointment(String id) {

        // The list is shown and both panels are hidden before the request, so the screen shows an
        // empty list until a response arrives.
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

                            listAppointment = new ArrayList<>();
                            for(int d = 0; d < content.length(); d++){
                                obj = content.getJSONObject(d);
                                String appointmentDate = obj.getString("appointmentDate");
                                String serviceName = obj.getString("serviceName");
                                String appointmentStatus = obj.getString("appointmentStatus");
                                String price = obj.getString("price");
                                String remarks = obj.getString("remarks");

                                // This local om hides the field of the same name; each row gets
                                // its own model.
                                OrderModel om = new OrderModel();
                                om.setDate(appointmentDate);
                                om.setServicename(serviceName);
                                om.setStatus(appointmentStatus);
                                om.setPrice(price);
                                om.setRemarks(remarks);

                                listAppointment.add(om);
                            }

                            if (recyclerView != null) {
                                // An empty array shows the noresult panel instead of an empty
                                // list.
                                if (listAppointment.size() > 0) {
                                    mAdapter = new ReceiptAdapter(Receipt.this, listAppointment);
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
                        // This step is outside the try, so the loading panel is hidden even when
                        // parsing failed.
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
                    Toast.makeText(Receipt.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

                // Any failure, with or without a body, ends with the noresult panel shown.
                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Because this override does not call super, the system back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

}
