/*
 * Sends a password-reset request for an email address. A tap on send checks the address with
 * isValidEmail and, if the device is online, calls send. send posts a JSON body with the request
 * triple from Functions and the email to member/forgotpasswordprocess while a progress dialog is
 * shown. A successful reply shows its Status text and closes the screen. A failed one shows the
 * server's Message or a network-error note.
 */
package com.solsalio.activity;

import android.app.Activity;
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

public class ForgotPassword extends AppCompatActivity {
    String memberID;
    Functions func;
    SessionManager session;
    MaterialDialog pDialog;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.send)
    Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        ButterKnife.bind(this);
        func = new Functions(this);
        session = new SessionManager(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_arrow_left_24);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Applies the bundled font to the send button only.
        FontHelper.applyFont(this, send, "fonts/font.otf");
    }

    @OnClick(R.id.send)
    public void onSendClick(){
        // Invalid input puts the error on the field and nothing is sent.
        if(!func.isValidEmail(etEmail.getText().toString())){
            etEmail.setError("Please enter valid email address");
        }else{
            // When offline, nothing is sent and no message is shown.
            if (func.isOnline()) {
                send();
            }
        }
    }

    public void send(){
        String[] data = func.request();

        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("Email", etEmail.getText().toString());
            // toString(2) indents by two spaces for the log only; the request body uses the
            // compact toString().
            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pDialog = new MaterialDialog.Builder(this)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();

        String url = getString(R.string.mainurl) + "member/forgotpasswordprocess";
        StringEntity entity = null;
        try {
            // The JSON text becomes the body, and its content type is given separately as
            // application/json in the post call.
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A new client is created for each send rather than kept in a field.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, url, entity, "application/json",
                new TextHttpResponseHandler(){
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Dismissed before anything else so the dialog does not stay open after a
                        // failure.
                        pDialog.dismiss();
                        if (responseString != null){
                            Log.e("RESPONSE", responseString);
                            try {
                                // Only an error body that parses as JSON with a Message field
                                // produces a toast; other bodies are just logged.
                                JSONObject jsonResponse = new JSONObject(responseString);
                                String message = jsonResponse.getString("Message");
                                Toast.makeText(ForgotPassword.this, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }else{
                            Toast.makeText(ForgotPassword.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Other statuses or an empty body skip the toast and leave the screen
                        // open.
                        if (statusCode == 200 && responseString!=null){
                            Log.e("ForgotOK:", responseString);

                            JSONObject response = null;
                            try {
                                response = new JSONObject(responseString);
                                // The reply's Status field, not Message, is what the user sees.
                                String message = response.getString("Status");
                                Toast.makeText(ForgotPassword.this, message, Toast.LENGTH_SHORT).show();
                                // Closes the screen only after the reply parsed; a parse error
                                // keeps it open.
                                finish();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // Dismissed on every success path, after finish in the successful case.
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
        // Hides the soft keyboard when the screen is left; skipped when no view has focus.
        if (getCurrentFocus()!=null){
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
