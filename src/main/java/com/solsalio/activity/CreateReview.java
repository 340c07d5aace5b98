/*
 * Lets a member write a review of a service on a past order and send it to the server's review
 * endpoint. onCreate reads the order and service details from the launching intent and binds the
 * views. The save button checks the comment and the rating, and only then calls send. send builds
 * a JSON body from the signing values returned by func.request() and the review fields, shows a
 * progress dialog and posts it asynchronously. The response handlers dismiss that dialog and
 * report the outcome in a toast; on success they close this screen and open AppointmentActivity.
 */
package com.solsalio.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.adapter.PreviousAdapter;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.OrderModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.whinc.widget.ratingbar.RatingBar;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateReview extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.save)
    Button save;
    @BindView(R.id.tvService)
    TextView tvService;
    @BindView(R.id.tvMerchant)
    TextView tvMerchant;
    @BindView(R.id.etComment)
    EditText etComment;
    @BindView(R.id.ratingBar)
    RatingBar ratingBar;
    AsyncHttpClient client = new AsyncHttpClient();
    Functions func;
    SessionManager session;
    List<OrderModel> orderList;
    int pos;
    /**
     * Filled from the launching intent's extras in onCreate; send posts id as OrderID and
     * serviceid as ServiceID.
     */
    String id, service, merchant, serviceid;
    String memberID;
    PreviousAdapter mAdapter;
    MaterialDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_create);
        ButterKnife.bind(this);

        func = new Functions(this);
        session = new SessionManager(CreateReview.this);
        // Read once here and posted as MemberID with the review.
        memberID = session.getId();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so an empty comment is reported before a missing
                // rating; a comment of only spaces passes because the text is not trimmed.
                if (etComment.getText().toString().isEmpty()) {
                    etComment.setError("Please enter some comment about this service");
                } else if (ratingBar.getCount() == 0) {
                    Toast.makeText(CreateReview.this, "Please rate our service!", Toast.LENGTH_SHORT).show();
                } else {
                    send();
                }
            }
        });

        // The caller must put these extras on the intent before starting this activity.
        Bundle extras = getIntent().getExtras();
        id = extras.getString("id");
        merchant = extras.getString("merchant");
        service = extras.getString("service");
        serviceid = extras.getString("serviceid");
        pos = extras.getInt("pos");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_arrow_left_24);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        tvMerchant.setText(service);
        tvService.setText(merchant);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void send() {
        // Index 0 is sent as PublicKey, 1 as Timestamp and 2 as Hash, so the returned array needs
        // at least three entries.
        String[] data = func.request();
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);

            objSend.put("Description", etComment.getText().toString());
            objSend.put("Rating", ratingBar.getCount());
            objSend.put("MemberID", memberID);
            objSend.put("ServiceID", serviceid);
            objSend.put("OrderID", id);

            // The two-space indented form is used only for the debug log; the posted body is the
            // compact toString().
            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Kept in the pDialog field so that whichever response handler runs can dismiss it.
        pDialog = new MaterialDialog.Builder(this)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();

        String url = getString(R.string.mainurl) + "servicereview/addprocess";
        AsyncHttpClient client;
        StringEntity entity = null;
        try {
            // The JSON text is sent as a UTF-8 body with content type application/json.
            entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client = new AsyncHttpClient();
        client.post(this, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An error body is read as JSON and its Message field is shown. A null body means
                // no response arrived, so a generic network message is shown instead.
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        String message = obj.getString("Message");
                        Toast.makeText(CreateReview.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CreateReview.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only status 200 with a body completes the review: the Status text is toasted,
                // this screen closes and the appointments screen opens. If the body is not valid
                // JSON the screen stays open. The dialog is dismissed on every path.
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("CreateOK:", responseString);
                        try {
                            JSONObject obj = new JSONObject(responseString);
                            String status = obj.getString("Status");
                            Toast.makeText(CreateReview.this, status, Toast.LENGTH_SHORT).show();
                            finish();
                            Intent i = new Intent(CreateReview.this, AppointmentActivity.class);
                            startActivity(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                pDialog.dismiss();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard of whichever view has focus when the screen is paused.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm;
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with the slide-left and slide-right animations instead of the
        // default transition.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
