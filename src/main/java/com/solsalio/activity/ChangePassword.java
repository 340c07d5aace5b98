/*
 * Checks two password fields, then posts the new password to the server and, on success, stores it
 * in the session and closes the screen. save() checks the fields and connectivity before send()
 * builds the signed JSON body. The async reply handlers close the progress dialog that send()
 * opened. The session type read at send time picks both the ID key and the endpoint: a merchant
 * ("2") posts MerchantID to merchant/passwordprocess, and any other type posts MemberID to
 * member/passwordprocess.
 */
package com.solsalio.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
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

/**
 * Screen for changing the account password. A session type of "2" is handled as a merchant; any
 * other type is handled as a member.
 */
public class ChangePassword extends AppCompatActivity {

    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.etCPassword)
    EditText etCPassword;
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
        setContentView(R.layout.change_password);
        ButterKnife.bind(this);

        func = new Functions(this);
        session = new SessionManager(this);
        // The ID is read once here, so send() uses the session ID as it was when the screen
        // opened.
        memberID = session.getId();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_48dp);
        // The up arrow is tinted with the primary colour; SRC_ATOP keeps the icon's shape and
        // replaces only its colour.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etCPassword.setTransformationMethod(new PasswordTransformationMethod());
        FontHelper.applyFont(this, save, "fonts/font.otf");
    }

    @OnClick(R.id.save)
    public void save() {
        // Checks run in order and stop at the first failure: empty new password, empty
        // confirmation, then an exact, case-sensitive match, so "abc" and "ABC" give the mismatch
        // toast. When isOnline() returns false, nothing is sent from here.
        if (etPassword.getText().toString().isEmpty()) {
            etPassword.setError("This fill is required");
        } else if (etCPassword.getText().toString().isEmpty()) {
            etCPassword.setError("This fill is required");
        } else if (!etCPassword.getText().toString().equals(etPassword.getText().toString())) {
            Toast.makeText(this, "Password do not match", Toast.LENGTH_SHORT).show();
        } else if (func.isOnline()) {
            send();
        }
    }

    public void send() {
        // The first three entries of func.request() become PublicKey, Timestamp and Hash, as in
        // the other requests of these screens.
        String[] data = func.request();
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("Password", etPassword.getText().toString());

            if (session.getType().equals("2"))
                objSend.put("MerchantID", memberID);
            else
                objSend.put("MemberID", memberID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pDialog = new MaterialDialog.Builder(this)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();
        String url;
        if (session.getType().equals("2"))
            url = getString(R.string.mainurl) + "merchant/passwordprocess";
        else
            url = getString(R.string.mainurl) + "member/passwordprocess";
        StringEntity entity = null;
        try {
            // The body is sent as JSON text encoded in UTF-8.
            entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(ChangePassword.this, url, entity, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The dialog closes first. An error body is shown through its "Message"; a body
                // that is not JSON or lacks that key only logs a stack trace and shows no toast.
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        String message = obj.getString("Message");
                        Toast.makeText(ChangePassword.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ChangePassword.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only a 200 reply with a body is used. The stored password is replaced with the
                // one just typed, so the session keeps matching the account, and then the screen
                // closes. Other success codes just close the dialog.
                if (statusCode == 200 && responseString != null) {
                    Log.e("ChangePasswordOK:", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        String message = obj.getString("Status");
                        Toast.makeText(ChangePassword.this, message, Toast.LENGTH_SHORT).show();
                        session.setPassword(etPassword.getText().toString());
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This line runs after finish() too, so the dialog is closed whether or not the
                // reply was used.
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
        // Hides the soft keyboard when leaving the screen. The focus check avoids asking for a
        // window token when no view has focus.
        super.onPause();
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
