/*
 * Shows a summary of the booked services and, on checkout, creates the order, runs the payment and
 * reports its result to the server. onCreate fills the views from the extras and builds combined,
 * the list of service names used later as the bill description. The steps chain through the shared
 * post() helper. checkout() calls send() to post order/addprocess, and its reply starts MOLPay()
 * with the new order ID. The payment result returns to onActivityResult() under request code 9999,
 * and updateorder() then posts order/editprocess before opening MainActivity. selOrderID, pDialog
 * and client carry state between these steps.
 */
package com.solsalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.molpay.molpayxdk.MOLPayActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of a service booking. CartService hands over "service" (JSON array text of
 * {Name, ServiceID, DateAppointment, Remarks?, Price}), "total" (amount text), "title" (merchant
 * name) and "address" (may be absent). Placing the order follows CartProduct: order/addprocess,
 * MOLPay, then order/editprocess with the payment result.
 */
public class OrderReview extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvMerchant)
    TextView tvMerchant;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.tvService)
    TextView tvService;
    @BindView(R.id.tvTotal)
    TextView tvTotal;

    JSONArray services;
    JSONObject data;
    /**
     * combined starts empty and grows by "Name, " for each service; MOLPay() cuts off the final
     * separator.
     */
    String memberID, total, selOrderID, combined = "";
    SessionManager session;
    Functions func;
    MaterialDialog pDialog;
    /**
     * Each post() replaces this client, so back and up navigation cancel the requests of the
     * latest one.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_review);
        ButterKnife.bind(this);
        session = new SessionManager(this);
        func = new Functions(this);
        memberID = session.getId();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_arrow_left_24);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        Bundle extras = getIntent().getExtras();
        total = extras.getString("total");
        // Requires the "title" extra, which is upper-cased here.
        tvMerchant.setText("Merchant:   " + extras.getString("title").toUpperCase());
        tvAddress.setText(extras.getString("address"));
        tvTotal.setText("Total: RM" + total);

        // One block per appointment; the names also make up the payment's bill description.
        String text = "";
        // For example, [{"Name":"Cut","DateAppointment":"D","Price":"20"}] gives
        // "Cut\nD\nRM20\n\n", which is trimmed to "Cut\nD\nRM20", and combined becomes "Cut, ". A
        // parse error leaves the text empty.
        try {
            services = new JSONArray(extras.getString("service"));
            for (int c = 0; c < services.length(); c++) {
                JSONObject obj = services.getJSONObject(c);
                text += obj.getString("Name") + "\n" + obj.getString("DateAppointment") + "\nRM" + obj.getString("Price");
                if (obj.has("Remarks")) {
                    text += "\n" + obj.getString("Remarks");
                }
                text += "\n\n";
                combined += obj.getString("Name") + ", ";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tvService.setText(text.trim());
    }

    @OnClick(R.id.checkout)
    public void checkout() {
        // Unlike the other screens, this one shows its own toast when offline.
        if (!func.isOnline()) {
            Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] server = func.request();
        data = new JSONObject();
        try {
            data.put("PublicKey", server[0]);
            data.put("Timestamp", server[1]);
            data.put("Hash", server[2]);
            data.put("MemberID", memberID);
            data.put("PaymentMethod", "MOLPay");
            data.put("Total", total);
            data.put("Type", "Service");
            // The parsed array is sent back unchanged, so the server gets the same service objects
            // that CartService passed in.
            data.put("Service", services);
            // toString(2) indents the JSON by two spaces for the log; it can throw JSONException,
            // which is why it sits inside the try.
            Log.d("POST", data.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(data);
    }

    /**
     * Creates the order; the "OrderID" in the reply starts the payment.
     */
    public void send(JSONObject objSend) {
        post("order/addprocess", objSend, new Reply() {
            @Override
            void ok(JSONObject response) throws JSONException {
                MOLPay(response.getString("OrderID"));
            }
        });
    }

    /**
     * Posts the JSON body to the server path behind a progress dialog. An error body's "Message",
     * or a network error, is shown as a toast; a 200 reply with a body goes to the Reply's ok().
     */
    private void post(String path, JSONObject body, Reply reply) {
        // Each call replaces the dialog field, and Reply closes whichever dialog is current when a
        // reply arrives.
        pDialog = new MaterialDialog.Builder(this)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();

        StringEntity entity = null;
        try {
            // The body is sent as JSON text encoded in UTF-8.
            entity = new StringEntity(body.toString(), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client = new AsyncHttpClient();
        client.post(OrderReview.this, getString(R.string.mainurl) + path, entity, "application/json", reply);
    }

    /**
     * Shared reply handling for both order requests. Subclasses implement only ok(), which runs on
     * a 200 reply with a body; a JSONException from parsing or from ok() is only logged.
     */
    private abstract class Reply extends TextHttpResponseHandler {
        abstract void ok(JSONObject response) throws JSONException;

        @Override
        public void onFailure(int i, Header[] headers, String res, Throwable throwable) {
            pDialog.dismiss();
            if (res != null) {
                Log.e("RESPONSE", res);
                try {
                    JSONObject response = new JSONObject(res);
                    Toast.makeText(OrderReview.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(OrderReview.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onSuccess(int i, Header[] headers, String res) {
            pDialog.dismiss();
            // Other success codes close the dialog and do nothing more.
            if (i == 200 && res != null) {
                Log.e("OrderReviewOK:", res);
                try {
                    ok(new JSONObject(res));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hands the order to the payment activity, as CartProduct does, and keeps the order ID for
     * the update sent once payment returns.
     */
    public void MOLPay(String orderid) {
        // The order ID is kept for updateorder(), which runs only after the payment activity
        // returns.
        selOrderID = orderid;
        // The amount is the total text exactly as received. For the bill description, names "Cut"
        // and "Wash" make combined "Cut, Wash, ", which is sent as "Cut, Wash". This needs at
        // least one service, since an empty combined makes substring(0, -2) throw.
        HashMap<String, Object> paymentDetails = new HashMap<>();
        paymentDetails.put("mp_amount", total);
        paymentDetails.put("mp_username", "YOUR_MOLPAY_USERNAME");
        paymentDetails.put("mp_password", "YOUR_MOLPAY_PASSWORD");
        paymentDetails.put("mp_merchant_ID", "YOUR_MOLPAY_MERCHANT_ID");
        paymentDetails.put("mp_app_name", "YOUR_MOLPAY_APP_NAME");
        paymentDetails.put("mp_verification_key", "YOUR_MOLPAY_VERIFICATION_KEY");
        paymentDetails.put("mp_order_ID", orderid);
        paymentDetails.put("mp_currency", "MYR");
        paymentDetails.put("mp_country", "MY");
        paymentDetails.put("mp_channel", "multi");
        // drop the trailing ", " separator
        paymentDetails.put("mp_bill_description", combined.substring(0, combined.length() - 2));
        // false turns sandbox mode off.
        paymentDetails.put("mp_sandbox_mode", false);
        // Optional bill fields are added only when the session holds a value, so the map carries
        // just the known details.
        if (session.getFname() != null) {
            paymentDetails.put("mp_bill_name", session.getFname() + session.getLname());
        }
        if (session.getEmail() != null) {
            paymentDetails.put("mp_bill_email", session.getEmail());
        }
        if (session.getMobile() != null) {
            paymentDetails.put("mp_bill_mobile", session.getMobile());
        }

        Intent i = new Intent(this, MOLPayActivity.class);
        i.putExtra("paymentDetails", paymentDetails);
        // 9999 is the request code that onActivityResult() matches.
        startActivityForResult(i, 9999);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return without RESULT_OK sends no update. The result text is parsed and serialised
        // again, so only text that parses as a JSON object is forwarded.
        if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
            Log.e("MOLPAY", "MOLPay result = " + data.getStringExtra("transactionResult"));
            try {
                JSONObject result = new JSONObject(data.getStringExtra("transactionResult"));
                updateorder(result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the payment result for the order created by send(), then returns to MainActivity.
     */
    public void updateorder(String molpayresponse) {
        String[] server = func.request();
        data = new JSONObject();
        try {
            data.put("PublicKey", server[0]);
            data.put("Timestamp", server[1]);
            data.put("Hash", server[2]);
            data.put("MemberID", memberID);
            data.put("MOLPayResponse", molpayresponse);
            data.put("OrderID", selOrderID);
            Log.d("POST", data.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success, the status is shown and MainActivity is started with CLEAR_TOP and tagged
        // with "from" = "order". If MainActivity is already in the task, CLEAR_TOP closes the
        // screens above it.
        post("order/editprocess", data, new Reply() {
            @Override
            void ok(JSONObject response) throws JSONException {
                Toast.makeText(OrderReview.this, response.getString("Status"), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(OrderReview.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", "order");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Cancels any request still running on the latest client before leaving, then slides out
        // to the right.
        client.cancelAllRequests(true);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation cancels pending requests the same way but without the slide animation.
        client.cancelAllRequests(true);
        finish();
        return true;
    }
}
