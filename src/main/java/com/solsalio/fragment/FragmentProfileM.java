/*
 * Loads, shows and saves a merchant's profile form. When the view is created, it binds the fields,
 * reads the member id from the session and, if online, fetches the profile to fill the form. The
 * first tap on the state field loads the state list into the parallel state/stateID arrays and
 * opens a picker that sets selStateID; later taps reuse those arrays. Save checks the required
 * fields in a fixed order, then posts the form as JSON signed with the key triple from
 * func.request(). Each request shows pDialog and its callbacks dismiss it; onResume refreshes the
 * email from the session, and onDestroyView unbinds the views and cancels the shared client's
 * requests.
 */
package com.solsalio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.activity.ChangeEmail;
import com.solsalio.activity.ChangePassword;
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

public class FragmentProfileM extends Fragment {

    /**
     * Shared client used by getProfile and getState, and cancelled for this context in
     * onDestroyView. send posts through its own local client instead.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    Context context;

    /**
     * Progress dialog of the latest request. Each request replaces it, so a callback dismisses
     * whichever dialog the field holds when that callback runs.
     */
    MaterialDialog pDialog;
    SessionManager session;
    Functions func;

    private Unbinder unbinder;

    /**
     * memberID is read from the session in onCreateView and sent as MerchantID. selStateID is the
     * state id that send posts; it is set from the loaded profile or from a picker choice.
     */
    String memberID, selStateID;
    /**
     * Parallel arrays filled by getState: state[i] is a display name and stateID[i] is its id.
     * They stay null until the list loads, and layState uses that null to decide whether to fetch.
     */
    String[] state, stateID;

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
    @BindView(R.id.etCity)
    EditText etCity;
    @BindView(R.id.etPostcode)
    EditText etPostcode;
    @BindView(R.id.etState)
    EditText etState;
    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etService)
    EditText etService;
    @BindView(R.id.etShop)
    EditText etShop;
    @BindView(R.id.etFB)
    EditText etFB;
    @BindView(R.id.etInsta)
    EditText etInsta;
    @BindView(R.id.etAbout)
    EditText etAbout;
    @BindView(R.id.etExp)
    EditText etExp;
    @BindView(R.id.save)
    Button save;

    public FragmentProfileM() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_m, container, false);
        // Binding must come before any field is touched; the returned Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this,view);

        // context is the hosting activity, used for dialogs, toasts, requests and the helpers; it
        // is null until this runs.
        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        memberID = session.getId();

        FontHelper.applyFont(context, save, "fonts/font.otf");

        // The profile loads only when online; offline, the form stays empty, only a toast is
        // shown, and nothing here retries.
        if (func.isOnline()) {
            getProfile();
        } else {
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * With no cached list, getState is called, and it opens the picker itself once loaded. Later
     * taps build the picker straight from the cached arrays.
     */
    @OnClick(R.id.etState)
    public void layState() {

        if (state == null) {
            getState();
        } else {
            new MaterialDialog.Builder(context)
                    .title("Please choose one")
                    .items(state)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                            // The chosen index addresses both arrays, e.g. picking item 2 sets the
                            // text to state[2] and selStateID to stateID[2].
                            etState.setText(state[which]);
                            selStateID = stateID[which];
                        }
                    })
                    .show();
        }

    }

    /**
     * Checks run top to bottom and stop at the first failure, so one error shows per tap: with
     * first name filled and last name empty, only etLName is marked. Address 2 and the business,
     * social, about and experience fields are optional. send runs only when every check passes and
     * the device is online.
     */
    @OnClick(R.id.save)
    public void save() {

        if (etFName.getText().toString().isEmpty()) {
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
        } else if (!func.isValidEmail(etEmail.getText().toString())) {
            etEmail.setError("Please enter valid email address");
        } else {

            if (func.isOnline()) {
                send();
            } else {
                Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * The first three keys come from func.request() as public key, timestamp and hash, the same
     * indices the query strings in getProfile and getState use. State sends selStateID, not the
     * text of etState, so it depends on the profile load or a picker choice having set it. The
     * email is validated in save but is not part of this body. A JSONException is only printed,
     * and the request still goes out with the keys added so far.
     */
    public void send() {

        String[] data = func.request();

        JSONObject objSend = new JSONObject();
        try {

            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);

            objSend.put("MerchantID", memberID);
            objSend.put("Company", etService.getText().toString());
            objSend.put("Description", etShop.getText().toString());
            objSend.put("Facebook", etFB.getText().toString());
            objSend.put("Instagram", etInsta.getText().toString());
            objSend.put("About", etAbout.getText().toString());
            objSend.put("Experience", etExp.getText().toString());

            objSend.put("FirstName", etFName.getText().toString());
            objSend.put("LastName", etLName.getText().toString());
            objSend.put("MobileNumber", etMobile.getText().toString());
            objSend.put("Address1", etAddress1.getText().toString());
            objSend.put("Address2", etAddress2.getText().toString());
            objSend.put("City", etCity.getText().toString());
            objSend.put("Postcode", etPostcode.getText().toString());
            objSend.put("State", selStateID);

            Log.d("POST", objSend.toString(2));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is shown before posting, and both callbacks dismiss it.
        pDialog = new MaterialDialog.Builder(context)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();

        String url = getString(R.string.mainurl) + "merchant/editprocess";

        StringEntity entity = null;
        // UTF-8 is supported on every Java platform, so this catch is not expected to run.
        try {
            entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // Only a 200 response with a body shows the server's Status value; the dialog is
                // dismissed after either way.
                if (statusCode == 200 && responseString != null) {
                    Log.e("ProfileUpdateOK:", responseString);
                    try {

                        JSONObject result = new JSONObject(responseString);
                        String message = result.getString("Status");

                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                pDialog.dismiss();
            }
        });

    }

    /**
     * The credentials go in the query string, and only the first element of Content is read. Every
     * key is read with getString before any field is set. So one missing key throws, and no field
     * is filled, though selStateID may already be set if its key came earlier.
     */
    public void getProfile() {

        pDialog = new MaterialDialog.Builder(context)
                .content("Loading, please wait..")
                .progress(true, 0)
                .show();

        String[] data = func.request();
        String url = getString(R.string.mainurl)+"merchant/view?MerchantID="+memberID+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        Log.d("URL", url);

        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if (statusCode == 200 && responseString != null) {
                    Log.e("ProfileOK:", responseString);
                    try {

                        JSONObject bodyResult = new JSONObject(responseString);
                        JSONArray ja =  bodyResult.getJSONArray("Content");

                        JSONObject obj = ja.getJSONObject(0);

                        String fname = obj.getString("FirstName");
                        String lname = obj.getString("LastName");
                        // The response uses MobileNo, while send posts MobileNumber. State holds
                        // the id and StateName the label: the label goes to etState and the id to
                        // selStateID, so saving without opening the picker keeps the loaded state.
                        String mobile = obj.getString("MobileNo");
                        String email = obj.getString("Email");
                        String address1 = obj.getString("Address1");
                        String address2 = obj.getString("Address2");
                        String city = obj.getString("City");
                        String postcode = obj.getString("Postcode");
                        String state = obj.getString("StateName");
                        selStateID = obj.getString("State");
                        String company = obj.getString("Company");
                        String desc = obj.getString("Description");
                        String facebook = obj.getString("Facebook");
                        String instagram = obj.getString("Instagram");
                        String about = obj.getString("About");
                        String exp = obj.getString("Experience");

                        // Stores the email in the session so onResume, which reads from the
                        // session, shows the same value.
                        session.setEmail(email);

                        etFName.setText(fname);
                        etLName.setText(lname);
                        etMobile.setText(mobile);
                        etEmail.setText(email);
                        etAddress1.setText(address1);
                        etAddress2.setText(address2);
                        etCity.setText(city);
                        etPostcode.setText(postcode);
                        etState.setText(state);
                        etService.setText(company);
                        etShop.setText(desc);
                        etAbout.setText(about);
                        etExp.setText(exp);

                        etFB.setText(facebook);
                        etInsta.setText(instagram);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pDialog.dismiss();
                }

            }
        });

    }

    /**
     * Fetches the state list, stores names and ids at matching indices in response order, and
     * opens the picker at once.
     */
    public void getState() {

        pDialog = new MaterialDialog.Builder(context)
                .content("Loading, please wait..")
                .progress(true, 0)
                .show();

        String[] data = func.request();
        String url = getString(R.string.mainurl)+"state/index?PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        Log.d("URL", url);

        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if (statusCode == 200 && responseString != null) {
                    Log.e("StateOK:", responseString);
                    try {

                        JSONObject bodyResult = new JSONObject(responseString);
                        JSONArray ja =  bodyResult.getJSONArray("Content");

                        // Both arrays are sized from Content, so an empty list gives an empty
                        // picker.
                        state = new String[ja.length()];
                        stateID = new String[ja.length()];
                        for (int c=0; c<ja.length(); c++) {
                            JSONObject obj = ja.getJSONObject(c);

                            String id = obj.getString("ID");
                            String name = obj.getString("Name");

                            state[c] = name;
                            stateID[c] = id;
                        }

                        // The picker opens here rather than back in layState, so the first tap
                        // shows it as soon as the data arrives.
                        new MaterialDialog.Builder(context)
                                .title("Please choose one")
                                .items(state)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                                        etState.setText(state[which]);
                                        selStateID = stateID[which];
                                    }
                                })
                                .show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pDialog.dismiss();
                }

            }
        });

    }

    /**
     * The row and its inner field both open the same screen.
     */
    @OnClick({R.id.changeEmail, R.id.etChangeEmail})
    public void changeEmail() {
        Intent intent = new Intent(context, ChangeEmail.class);
        startActivity(intent);
    }

    /**
     * As with email, both views open the password screen.
     */
    @OnClick({R.id.changePassword, R.id.etChangePassword})
    public void changePassword() {
        Intent intent = new Intent(context, ChangePassword.class);
        startActivity(intent);
    }

    /**
     * This runs right after onCreateView, so the email stored in the session shows first and is
     * then replaced when the profile response arrives. After returning from another screen, any
     * newer session email replaces the field text.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (session.getEmail()!=null) {
            etEmail.setText(session.getEmail());
        }
    }

    /**
     * The views are unbound first, then the shared client's pending requests for this context are
     * cancelled with interruption allowed. The save request uses another client, so this call does
     * not cancel it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        client.cancelRequests(context, true);
    }

}
