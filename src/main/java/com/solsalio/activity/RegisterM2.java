/*
 * Handles the verification step of merchant sign-up, using the email and password it receives from
 * RegisterM as extras. signup posts that email to merchant/verifymerchant. When the reply's Verify
 * is "1", both values go on to RegisterM3 and this screen closes; any other value shows the
 * server's Message. resend posts the address typed into etEmail to merchant/resendverify instead.
 * Each request shows pDialog while it runs and reports errors from the Message field of the JSON
 * body.
 */
package com.solsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.solsalio.helper.CircularTextView;
import com.solsalio.helper.FontHelper;
import com.solsalio.helper.Functions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterM2 extends AppCompatActivity {

    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.signup)
    Button signup;

    @BindView(R.id.one)
    CircularTextView one;
    @BindView(R.id.two)
    CircularTextView two;
    @BindView(R.id.three)
    CircularTextView three;

    AsyncHttpClient client = new AsyncHttpClient();

    MaterialDialog pDialog;
    Functions func;

    /**
     * Copied from the intent extras in onCreate. send posts email, and both values are forwarded
     * to RegisterM3.
     */
    String email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_merchant2);
        ButterKnife.bind(this);
        func = new Functions(this);

        FontHelper.applyFont(this, signup, "fonts/font.otf");

        /*
        Adjust indicator
         */
        one.setStrokeWidth(0);
        // Circles one and two share a color, and three gets the color RegisterM gave its first
        // circle.
        one.setSolidColor("#EF3125");
        two.setStrokeWidth(0);
        two.setSolidColor("#EF3125");
        three.setStrokeWidth(0);
        three.setSolidColor("#ea8c80");

        // getExtras is read without a null check, so this activity expects to be started with both
        // extras, as RegisterM does.
        Bundle extras = getIntent().getExtras();
        email = extras.getString("email");
        password = extras.getString("password");
    }

    /**
     * Sends the verification request only when func reports a connection. Offline, a tap shows no
     * message.
     */
    @OnClick(R.id.signup)
    public void signup() {
        if (func.isOnline()) {
            send();
        }
    }

    /**
     * Unlike send, this posts the address currently typed into etEmail, not the email received
     * from RegisterM, and checks its format first.
     */
    @OnClick(R.id.resend)
    public void resend() {
        if (!func.isValidEmail(etEmail.getText().toString())) {
            etEmail.setError("Please enter valid email address");
        } else {
            if (func.isOnline()) {
                String[] data = func.request();

                JSONObject objSend = new JSONObject();
                try {
                    objSend.put("PublicKey", data[0]);
                    objSend.put("Timestamp", data[1]);
                    objSend.put("Hash", data[2]);
                    objSend.put("Email", etEmail.getText().toString());

                    // toString(2) indents by two spaces for the debug log only; the request body
                    // uses the compact form.
                    Log.d("POST", objSend.toString(2));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                pDialog = new MaterialDialog.Builder(this)
                        .content("Processing, please wait..")
                        .progress(true, 0)
                        .show();

                String url = getString(R.string.mainurl) + "merchant/resendverify";

                StringEntity entity = null;
                try {
                    entity = new StringEntity(objSend.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                AsyncHttpClient client = new AsyncHttpClient();
                client.post(this, url, entity, "application/json", new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // An error with a body shows the Message from its JSON. A null body gets a
                        // generic network message.
                        pDialog.dismiss();

                        if (responseString != null) {
                            Log.e("RESPONSE", responseString);
                            try {
                                JSONObject response = new JSONObject(responseString);
                                String message = response.getString("Message");
                                Toast.makeText(RegisterM2.this, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            Toast.makeText(RegisterM2.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        // Success only shows the Status text in a toast, and the user stays on
                        // this screen.
                        if (statusCode == 200 && responseString != null) {
                            Log.e("ResendOK:", responseString);
                            try {
                                JSONObject obj = new JSONObject(responseString);
                                String key = obj.getString("Status");
                                Toast.makeText(RegisterM2.this, key, Toast.LENGTH_SHORT).show();

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        pDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Posts the email received from RegisterM to merchant/verifymerchant, along with the same
     * three request values from func.request.
     */
    public void send() {

        String[] data = func.request();

        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("Email", email);

            Log.d("POST", objSend.toString(2));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        pDialog = new MaterialDialog.Builder(this)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();

        String url = getString(R.string.mainurl) + "merchant/verifymerchant";

        StringEntity entity = null;
        try {
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();

                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Message");
                        Toast.makeText(RegisterM2.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(RegisterM2.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // A Verify of "1" opens RegisterM3 with both values and closes this screen; any
                // other value shows Message. A reply missing either field only prints a stack
                // trace.
                if (statusCode == 200 && responseString != null) {
                    Log.e("VerifyOK:", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String key = response.getString("Verify");
                        if (key.equals("1")) {
                            Intent intent = new Intent(RegisterM2.this, RegisterM3.class);
                            intent.putExtra("email", email);
                            intent.putExtra("password", password);
                            startActivity(intent);
                            finish();
                        } else {
                            String message = response.getString("Message");
                            Toast.makeText(RegisterM2.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // Dismissal comes after the branch, so it runs even after finish when verification
                // passed.
                pDialog.dismiss();
            }
        });

    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }

    /**
     * Both skip views open MainActivity and close this step.
     */
    @OnClick({R.id.skip, R.id.skipText})
    public void skip() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Hides the soft keyboard on pause when a focused view exists to supply the window token.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}
