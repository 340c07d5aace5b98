/*
 * Signs a user in with email and password, stores the returned account in the session, then either
 * returns to the caller or restarts the main screen. login() checks the input and connectivity,
 * send() posts the signed credentials to member/loginprocess, and the reply handler reads the
 * first entry of "Content". The two intent extras read in onCreate steer that handler:
 * onlyForAccountType can reject non-customer accounts, and displayBehavior picks how the screen
 * exits. The remaining click handlers open registration and password recovery.
 */
package com.solsalio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.solsalio.event.SuccessLogin;
import com.solsalio.helper.FontHelper;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. Callers may pass EXTRA_DISPLAY_BEHAVIOR (int; 2 = return to the calling screen
 * after login, anything else or absent = restart MainActivity) and EXTRA_ONLY_FOR_ACCOUNT_TYPE
 * (String; "1" = only customer accounts may log in here).
 */
public class Login extends AppCompatActivity {

    public static final String EXTRA_DISPLAY_BEHAVIOR = "EXTRA_DISPLAY_BEHAVIOR";
    public static final String EXTRA_ONLY_FOR_ACCOUNT_TYPE = "EXTRA_ONLY_FOR_ACCOUNT_TYPE";

    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.login)
    Button login;

    MaterialDialog pDialog;
    Functions func;
    SessionManager session;
    int displayBehavior;
    String onlyForAccountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        ButterKnife.bind(this);
        func = new Functions(this);
        session = new SessionManager(this);

        // Absent extras give 0 and null, so by default any account type may log in and success
        // restarts MainActivity.
        displayBehavior = getIntent().getIntExtra(EXTRA_DISPLAY_BEHAVIOR, 0);
        onlyForAccountType = getIntent().getStringExtra(EXTRA_ONLY_FOR_ACCOUNT_TYPE);

        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        FontHelper.applyFont(this, login, "fonts/font.otf");
    }

    @OnClick(R.id.login)
    public void login() {
        // The email format is checked first by func.isValidEmail, then the password only for
        // emptiness. Nothing is sent while isOnline() is false.
        if (!func.isValidEmail(etEmail.getText().toString())) {
            etEmail.setError("Please enter valid email address");
        } else if (etPassword.getText().toString().isEmpty()) {
            etPassword.setError("This fill is required");
        } else if (func.isOnline()) {
            send();
        }
    }

    public void send() {
        // The password is captured before the request, so the value saved on success is the one
        // actually sent even if the field changes meanwhile.
        final String password = etPassword.getText().toString();
        String[] data = func.request();
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("Email", etEmail.getText().toString());
            objSend.put("Password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // progress(true, 0) shows an indeterminate spinner until a callback dismisses it.
        pDialog = new MaterialDialog.Builder(this)
                .content("Signing in, please wait..")
                .progress(true, 0).show();
        String url = getString(R.string.mainurl) + "member/loginprocess";
        StringEntity entity = null;
        try {
            entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, url, entity, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An error body is shown through its "Message"; a body that is not JSON only logs
                // a stack trace, and no body gives the network-error toast.
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject jResult = new JSONObject(responseString);
                        String message = jResult.getString("Message");
                        Toast.makeText(Login.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(Login.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The dialog closes before parsing, so it is gone even when the account is
                // rejected below.
                pDialog.dismiss();
                if (statusCode == 200 && responseString != null) {
                    Log.e("LoginOK:", responseString);
                    try {
                        JSONObject jObj = new JSONObject(responseString);
                        // Only the first element of "Content" is used. An empty array throws
                        // JSONException, which is just logged and leaves the user on this screen.
                        JSONArray jResult = jObj.getJSONArray("Content");
                        JSONObject json = jResult.getJSONObject(0);
                        String id = json.getString("ID");
                        String fname = json.getString("FirstName");
                        String lname = json.getString("LastName");
                        String email = json.getString("Email");
                        String type = json.getString("Type");

                        // A screen open to customers only turns other accounts away without
                        // keeping their login.
                        if ("1".equals(onlyForAccountType) && !type.equals("1")) {
                            Toast.makeText(Login.this, "This feature is available for customer only", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The session now holds the account and the typed password, which
                        // ChangePassword later replaces when the password changes.
                        session.createLoginSession(id, fname, lname, email, type);
                        session.setPassword(password);

                        // With value 2, a SuccessLogin event is posted for listeners, RESULT_OK is
                        // set for a caller that used startActivityForResult, and this screen
                        // closes back to that caller.
                        if (displayBehavior == 2) {
                            EventBus.getDefault().post(new SuccessLogin());
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Intent intent = new Intent(Login.this, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the task, so MainActivity starts
                            // fresh as its only activity and back cannot return to Login.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @OnClick(R.id.register)
    public void register() {
        // Register's back button opens a new Login, so this one is finished.
        startActivity(new Intent(this, Register.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    @OnClick(R.id.registerM)
    public void registerM() {
        // Unlike register(), this keeps Login on the back stack, so back from merchant
        // registration returns here; forgot() does the same.
        startActivity(new Intent(this, RegisterM.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @OnClick(R.id.forgot)
    public void forgot() {
        startActivity(new Intent(this, ForgotPassword.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when leaving; without a focused view there is no window token to
        // use.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
