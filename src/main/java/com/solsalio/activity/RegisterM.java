/*
 * Runs the first step of merchant sign-up. It checks the business type, email, passwords, names
 * and mobile number, then posts them as JSON to the merchant registration endpoint. etType is
 * filled through the picker, which offers the entries of types. A response with status 200 and a
 * body hands the email and password on to RegisterM2 and closes this screen. The three circles
 * show the current position among three steps.
 */
package com.solsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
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

public class RegisterM extends AppCompatActivity {

    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.etCPassword)
    EditText etCPassword;
    @BindView(R.id.etFName)
    EditText etFName;
    @BindView(R.id.etLName)
    EditText etLName;
    @BindView(R.id.etMobile)
    EditText etMobile;
    @BindView(R.id.etType)
    EditText etType;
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
     * The only choices the type picker offers; the chosen string itself is sent as Type.
     */
    String[] types = {"Service"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_merchant);
        ButterKnife.bind(this);
        func = new Functions(this);

        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etCPassword.setTransformationMethod(new PasswordTransformationMethod());

        FontHelper.applyFont(this, signup, "fonts/font.otf");

        /*
        Adjust indicator
         */
        one.setStrokeWidth(0);
        // The first circle gets the color that RegisterM2 gives to its third, while two and three
        // share another color.
        one.setSolidColor("#ea8c80");
        two.setStrokeWidth(0);
        two.setSolidColor("#CFD8DC");
        three.setStrokeWidth(0);
        three.setSolidColor("#CFD8DC");
    }

    /**
     * Opens the business type picker. position indexes types directly because the dialog lists
     * types itself.
     */
    @OnClick(R.id.etType)
    public void etType() {
        new MaterialDialog.Builder(this)
                .title("Business Type")
                .items(types)
                .positiveColor(ContextCompat.getColor(this, R.color.red_pale))
                .itemsCallback(new MaterialDialog.ListCallback() {

                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        etType.setText(types[position]);
                    }
                })
                .show();
    }

    /**
     * Checks run in a fixed order, starting with the business type, and stop at the first failure.
     * The type gets a toast rather than a field error because etType is filled by the picker. This
     * step has no address or state fields.
     */
    @OnClick(R.id.signup)
    public void signup() {
        if (etType.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please select your business type", Toast.LENGTH_SHORT).show();
        } else if (!func.isValidEmail(etEmail.getText().toString())) {
            etEmail.setError("Please enter valid email address");
        } else if (etPassword.getText().toString().isEmpty()) {
            etPassword.setError("This fill is required");
        } else if (etCPassword.getText().toString().isEmpty()) {
            etCPassword.setError("This fill is required");
        } else if (!etCPassword.getText().toString().equals(etPassword.getText().toString())) {
            // Reached only when both password fields are non-empty; the comparison is exact.
            Toast.makeText(this, "Password do not match", Toast.LENGTH_SHORT).show();
        } else if (etFName.getText().toString().isEmpty()) {
            etFName.setError("This fill is required");
        } else if (etLName.getText().toString().isEmpty()) {
            etLName.setError("This fill is required");
        } else if (etMobile.getText().toString().isEmpty()) {
            etMobile.setError("This fill is required");
        } else {
            // send runs only when func reports a connection; otherwise a toast is shown.
            if (func.isOnline()) {
                send();
            } else {
                Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the validated form to merchant/registerprocess. The first three entries of
     * func.request go out as PublicKey, Timestamp and Hash, followed by the merchant fields.
     */
    public void send() {

        String[] data = func.request();

        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("Type", etType.getText().toString());
            objSend.put("FirstName", etFName.getText().toString());
            objSend.put("LastName", etLName.getText().toString());
            objSend.put("Email", etEmail.getText().toString());
            // etCPassword equals etPassword by the time send runs, so either value would be the
            // same.
            objSend.put("Password", etCPassword.getText().toString());
            objSend.put("MobileNumber", etMobile.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        pDialog = new MaterialDialog.Builder(this)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();

        String url = getString(R.string.mainurl) + "merchant/registerprocess";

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
                // An error with a body shows the Message from its JSON. A body that is not JSON or
                // lacks Message only prints a stack trace. A null body gets a generic network
                // message.
                pDialog.dismiss();

                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Message");
                        Toast.makeText(RegisterM.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(RegisterM.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // Only a 200 with a body moves on to RegisterM2. The dialog is dismissed for every
                // success code.
                if (statusCode == 200 && responseString != null) {
                    Log.e("RegisterOK:", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        String key = obj.getString("Status");
                        Toast.makeText(RegisterM.this, key, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // The email and password travel as extras because RegisterM2 reads both in
                    // onCreate. It uses email for verification and forwards both to the next step.
                    Intent intent = new Intent(RegisterM.this, RegisterM2.class);
                    intent.putExtra("email", etEmail.getText().toString());
                    intent.putExtra("password", etCPassword.getText().toString());
                    startActivity(intent);
                    finish();
                }

                pDialog.dismiss();
            }
        });

    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }

    /**
     * Opens MainActivity and finishes, so Back does not return to this form.
     */
    @OnClick(R.id.skip)
    public void skip() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Hides the soft keyboard on pause, but only when a focused view can supply the window token.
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
