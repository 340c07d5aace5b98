/*
 * Collects a member's sign-up details, checks them and posts them as JSON to the member
 * registration endpoint. onCreate binds the views, masks both password fields and fetches the
 * state list. That list fills the parallel state and stateID arrays, which the state picker reads
 * from. Choosing a state stores its ID in selStateID. signup calls send only after every check
 * passes and func reports a connection. Both network calls show pDialog while they run and report
 * server errors through the Message field of the JSON body, and a registration answered with
 * status 200 and a body closes the screen.
 */
package com.solsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.helper.FontHelper;
import com.solsalio.helper.Functions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {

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
    @BindView(R.id.etAddress1)
    EditText etAddress1;
    @BindView(R.id.etAddress2)
    EditText etAddress2;
    @BindView(R.id.etState)
    EditText etState;
    @BindView(R.id.etCity)
    EditText etCity;
    @BindView(R.id.etPostcode)
    EditText etPostcode;
    @BindView(R.id.signup)
    Button signup;
    @BindView(R.id.laySkip)
    RelativeLayout laySkip;

    /**
     * getState sends its request through this shared client, whether it runs from onCreate or
     * again from layState. send creates a separate client for its post.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Holds whichever progress dialog was shown last. getState and send each replace it, and their
     * response handlers dismiss the current one.
     */
    MaterialDialog pDialog;
    Functions func;

    /**
     * Parallel arrays filled by getState: index c of state is the name and index c of stateID is
     * the ID of the same entry in the server's Content array. They stay null until a response gets
     * as far as allocating them, and layState uses that null as its not-loaded test.
     */
    String state[], stateID[];
    /**
     * Both are set together, only in the picker callback. send posts selStateID as the State
     * value.
     */
    String selState, selStateID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // bind fills the @BindView fields and wires the @OnClick methods, so it must run before
        // any field is touched. func is created next because getState, at the end of onCreate,
        // calls func.request.
        ButterKnife.bind(this);
        func = new Functions(this);

        // Both password fields are masked here in code, so their text shows as dots.
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etCPassword.setTransformationMethod(new PasswordTransformationMethod());

        FontHelper.applyFont(this, signup, "fonts/font.otf");

        // Loading starts here so the list can be ready before the first tap on etState.
        getState();
    }

    /**
     * Opens the state picker. The three assignments keep the shown text, the name and the ID in
     * step for the chosen position. While the list is not loaded yet, a tap requests it again.
     */
    @OnClick(R.id.etState)
    public void layState() {
        if (state == null) {
            getState();
            return;
        }
        new MaterialDialog.Builder(this)
                .title("Please choose one")
                .items(state)
                .itemsCallback(new MaterialDialog.ListCallback() {

                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        etState.setText(state[position]);
                        selState = state[position];
                        selStateID = stateID[position];
                    }
                })
                .show();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure. Only that field gets an
     * error, or a toast for a password mismatch, so each tap reports one problem. Address2 is the
     * only text field allowed to stay empty. Example: a valid email with an empty password marks
     * etPassword and never reaches the name checks.
     */
    @OnClick(R.id.signup)
    public void signup() {
        if (!func.isValidEmail(etEmail.getText().toString())) {
            etEmail.setError("Please enter valid email address");
        } else if (etPassword.getText().toString().isEmpty()) {
            etPassword.setError("This fill is required");
        } else if (etCPassword.getText().toString().isEmpty()) {
            etCPassword.setError("This fill is required");
        } else if (!etCPassword.getText().toString().equals(etPassword.getText().toString())) {
            Toast.makeText(this, "Password do not match", Toast.LENGTH_SHORT).show();
        } else if (etFName.getText().toString().isEmpty()) {
            etFName.setError("This fill is required");
        } else if (etLName.getText().toString().isEmpty()) {
            etLName.setError("This fill is required");
        } else if (etMobile.getText().toString().isEmpty()) {
            etMobile.setError("This fill is required");
        } else if (etAddress1.getText().toString().isEmpty()) {
            etAddress1.setError("This fill is required");
        } else if (etCity.getText().toString().isEmpty()) {
            etCity.setError("This fill is required");
        } else if (etPostcode.getText().toString().isEmpty()) {
            etPostcode.setError("This fill is required");
        } else if (etState.getText().toString().isEmpty()) {
            etState.setError("This fill is required");
        } else {
            // The request is made only when func reports a connection; otherwise a toast is shown
            // and nothing is sent.
            if (func.isOnline()) {
                send();
            } else {
                Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the JSON body from the form, shows the progress dialog and posts to
     * member/registerprocess under the mainurl string resource. It relies on signup having
     * validated the fields and runs no checks of its own.
     */
    public void send() {

        // Only the first three entries are used, sent as PublicKey, Timestamp and Hash in that
        // order.
        String[] data = func.request();

        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("FirstName", etFName.getText().toString());
            objSend.put("LastName", etLName.getText().toString());
            objSend.put("Email", etEmail.getText().toString());
            // Either password field would give the same value here, since signup calls send only
            // after both match.
            objSend.put("Password", etCPassword.getText().toString());
            objSend.put("MobileNumber", etMobile.getText().toString());
            objSend.put("Address1", etAddress1.getText().toString());
            objSend.put("Address2", etAddress2.getText().toString());
            objSend.put("City", etCity.getText().toString());
            objSend.put("Postcode", etPostcode.getText().toString());
            // The server gets the state's ID, not the name shown in etState, taken from the
            // picker's last selection.
            objSend.put("State", selStateID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        pDialog = new MaterialDialog.Builder(this)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();

        String url = getString(R.string.mainurl) + "member/registerprocess";

        StringEntity entity = null;
        try {
            // The entity carries the JSON text encoded as UTF-8 with the application/json content
            // type.
            entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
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
                        Toast.makeText(Register.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(Register.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // Only status 200 with a body closes the screen. finish sits outside the try, so
                // it runs even when the body does not parse. The dialog is dismissed for every
                // success code.
                if (statusCode == 200 && responseString != null) {
                    Log.e("RegisterOK:", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        String key = obj.getString("Status");
                        Toast.makeText(Register.this, key, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    finish();
                }

                pDialog.dismiss();
            }
        });

    }

    /**
     * Fetches the states with a GET. Its query string carries the same three request values that
     * send puts in its body. It then rebuilds both arrays from the reply's Content array.
     */
    public void getState() {

        pDialog = new MaterialDialog.Builder(this)
                .content("Loading, please wait..")
                .progress(true, 0)
                .show();

        String[] data = func.request();

        String url = getString(R.string.mainurl) + "state/index?"
                + "PublicKey=" + data[0] + "&"
                + "Timestamp=" + data[1] + "&"
                + "Hash=" + data[2];

        Log.d("URL", url);

        client.get(this, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                pDialog.dismiss();

                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Message");
                        Toast.makeText(Register.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(Register.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if (statusCode == 200 && responseString != null) {
                    Log.e("StateOK:", responseString);

                    try {
                        JSONObject obj = new JSONObject(responseString);
                        JSONArray content = obj.getJSONArray("Content");

                        // Both arrays take the length of Content before the loop and are filled at
                        // the same index c. Example: a Content of three objects gives two arrays
                        // of length three, and picking position 1 selects the second object's Name
                        // and ID. If an entry lacks ID or Name, the loop stops and the remaining
                        // slots stay null.
                        state = new String[content.length()];
                        stateID = new String[content.length()];

                        for (int c = 0; c < content.length(); c++) {

                            JSONObject objc = content.getJSONObject(c);
                            String id = objc.getString("ID");
                            String name = objc.getString("Name");

                            state[c] = name;
                            stateID[c] = id;
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    pDialog.dismiss();
                }
            }

        });
    }

    /**
     * Opens Login with a slide-from-left animation. Unlike onBackPressed, this leaves the screen
     * in the back stack.
     */
    @OnClick(R.id.back)
    public void back() {
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Both the layout container and the skip view lead here. They open MainActivity and leave this
     * screen in the back stack.
     */
    @OnClick({R.id.laySkip, R.id.skip})
    public void skip() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Hides the soft keyboard when the screen pauses. It needs a focused view for the window
     * token, so the step is skipped when nothing has focus.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without calling super, then sets the slide animation for the closing
        // transition.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
