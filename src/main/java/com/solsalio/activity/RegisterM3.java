/*
 * Signs a member in with an email and password received as intent extras. The sign-up button posts
 * them to the member/loginprocess endpoint, together with the three values from func.request()
 * sent as PublicKey, Timestamp and Hash. A progress dialog covers the request. On an HTTP 200
 * reply the first member in Content is saved through SessionManager, and MainActivity replaces
 * this screen. Back closes the screen, skip opens MainActivity with no request and no session, and
 * the three circle views are only styled.
 */
package com.solsalio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.helper.CircularTextView;
import com.solsalio.helper.FontHelper;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterM3 extends AppCompatActivity {

    @BindView(R.id.signup) Button signup;
    @BindView(R.id.one) CircularTextView one;
    @BindView(R.id.two) CircularTextView two;
    @BindView(R.id.three) CircularTextView three;
    MaterialDialog pDialog;
    Functions func;
    SessionManager session;
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Copied from the launching intent's extras in onCreate and sent unchanged as Email and
     * Password by send().
     */
    String email,password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_merchant3);
        ButterKnife.bind(this);
        func = new Functions(this);
        session = new SessionManager(this);
        FontHelper.applyFont(this, signup, "fonts/font.otf");
        // All three step circles get no outline and the same solid fill, so each is drawn as
        // filled.
        one.setStrokeWidth(0);
        one.setSolidColor("#EF3125");
        two.setStrokeWidth(0);
        two.setSolidColor("#EF3125");
        three.setStrokeWidth(0);
        three.setSolidColor("#EF3125");
        // The launching intent must carry extras; if it has none, getExtras returns null and the
        // next line throws.
        Bundle extras = getIntent().getExtras();
        email = extras.getString("email");
        password = extras.getString("password");
    }


    @OnClick(R.id.signup)
    public void signup(){
        // When func.isOnline() is false the tap does nothing: no request and no message.
        if(func.isOnline()){
            send();
        }

    }

    public void send() {
        // Only the first three entries are read, in this order, as PublicKey, Timestamp and Hash.
        String[] data = func.request();
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("Email", email);
            objSend.put("Password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Indeterminate progress dialog; each response callback dismisses it.
        pDialog = new MaterialDialog.Builder(this)
                .content("Signing in, please wait..")
                .progress(true, 0).show();
        String url = getString(R.string.mainurl) + "member/loginprocess";
        StringEntity entity = null;
        try {
            // If UTF-8 were unsupported the entity would stay null and the post would carry no
            // body.
            entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, url, entity, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Dismissed first so the dialog closes whatever the body holds.
                pDialog.dismiss();
                // A null body means no server reply arrived, so a generic network message is
                // shown; otherwise the body is read as JSON and its Message is toasted, and if
                // that parse fails nothing is shown.
                if(responseString != null){
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject jResult = new JSONObject(responseString);
                        String message = jResult.getString("Message");
                        Toast.makeText(RegisterM3.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(RegisterM3.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only status 200 is handled; any other success status just closes the dialog and
                // leaves the user on this screen.
                if(statusCode == 200) {
                    if (responseString != null) {
                        Log.e("LoginOK:", responseString);
                        try {
                            // Expects an object whose Content array holds the member as its first
                            // element, with ID, FirstName, LastName, Email and Type; a missing key
                            // throws and the user stays here with no message.
                            JSONObject jObj = new JSONObject(responseString);
                            JSONArray jResult = jObj.getJSONArray("Content");
                            JSONObject json = jResult.getJSONObject(0);
                            String id = json.getString("ID");
                            String fname = json.getString("FirstName");
                            String lname = json.getString("LastName");
                            // Shadows the field, so the session stores the email the server
                            // returned rather than the one received in the extras.
                            String email = json.getString("Email");
                            String type = json.getString("Type");

                            // The session is written before MainActivity is started, so it is
                            // already in place when that screen opens.
                            session.createLoginSession(id,fname,lname,email,type);
                            Intent intent = new Intent(RegisterM3.this, MainActivity.class);
                            startActivity(intent);
                            // Removes this screen so going back from MainActivity does not return
                            // here.
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs on every success path, including after finish(), so the dialog is closed
                // whether or not the reply parsed.
                pDialog.dismiss();
            }


        });
    }

    @OnClick(R.id.back)
    public void back(){
        // Closes this screen without any request.
        finish();
    }

    @OnClick(R.id.skip)
    public void skip(){
        // Leaves without signing in: no request is made and no session is created.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Hides the soft keyboard only when some view holds focus, since that view's window token
        // is needed to do so.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}
