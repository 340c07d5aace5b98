/*
 * Lets the signed-in user change their email address. save validates the field and checks the
 * connection, then send posts a JSON body holding the request signature fields and the new email.
 * A session type of "2" picks the merchant ID key and endpoint; any other type uses the member
 * ones. On success the Status text is shown, the new email is stored in the session and the screen
 * closes; on failure the server's Message or a network error is shown.
 */
package com.solsalio.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.helper.FontHelper;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmail extends AppCompatActivity {

    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.save)
    Button save;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    SessionManager session;
    String memberID;
    MaterialDialog pDialog;
    Functions func;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_email);
        ButterKnife.bind(this);

        func = new Functions(this);
        session = new SessionManager(this);
        memberID=session.getId();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_48dp);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        FontHelper.applyFont(this, save, "fonts/font.otf");
    }

    @OnClick(R.id.save)
    public void save() {
        // An invalid email shows a field error; a valid email while offline does nothing at all.
        if(!func.isValidEmail(etEmail.getText().toString())) {
            etEmail.setError("Please enter valid email address");
        } else if(func.isOnline()) {
            send();
        }
    }

    public void send() {
        // The first three entries of the request array become PublicKey, Timestamp and Hash in the
        // body.
        String[] data = func.request();
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("Email", etEmail.getText().toString());

            // The same session-type check selects the URL below, so the ID key and the endpoint
            // always belong to the same account kind.
            if(session.getType().equals("2"))
                objSend.put("MerchantID", memberID);
            else
                objSend.put("MemberID", memberID);

            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before the request starts and dismissed in both response callbacks.
        pDialog = new MaterialDialog.Builder(this)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();
        String url;
        if(session.getType().equals("2"))
            url = getString(R.string.mainurl)+"merchant/emailprocess";
        else
            url = getString(R.string.mainurl)+"member/emailprocess";
        StringEntity entity = null;
        try {
            // Serialises the JSON body as the request entity for the post.
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(ChangeEmail.this, url, entity, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                if (responseString != null) {

                    Log.e("RESPONSE", responseString);
                    try {
                        // The error body is expected to be JSON with a Message field; a non-JSON
                        // body is only printed, and no toast appears.
                        JSONObject obj = new JSONObject(responseString);
                        String message = obj.getString("Message");

                        Toast.makeText(ChangeEmail.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ChangeEmail.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200 && responseString != null) {
                    Log.e("ChangeEmailOK:", responseString);

                    try {
                        JSONObject obj = new JSONObject(responseString);
                        // The session email is updated from the field text only after the Status
                        // field parses, then the screen closes.
                        String message = obj.getString("Status");

                        Toast.makeText(ChangeEmail.this, message, Toast.LENGTH_SHORT).show();
                        session.setEmail(etEmail.getText().toString());
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Dismissed even when the status is not 200 or the body is null, in which case
                // nothing else happens.
                pDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard when a view holds focus, so it does not stay open after the
        // screen is paused.
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
