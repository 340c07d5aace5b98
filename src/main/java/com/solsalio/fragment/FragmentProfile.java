/*
 * Lets a member view and edit their profile. onCreateView binds the views, reads the member ID
 * from the session, hides the form and, when online, calls getProfile to fill the fields and
 * reveal the form. Tapping the state field fetches the state list through getState on first use
 * and reuses it after that. Choosing an entry records its ID in selStateID, which send posts along
 * with the text fields once save has validated them. The email and password controls are shown
 * only when the session holds a password, and onResume copies the session's email back into the
 * email field.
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
import android.widget.FrameLayout;
import android.widget.ScrollView;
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

public class FragmentProfile extends Fragment {

    Functions func;
    Context context;
    SessionManager session;
    String memberID;
    /**
     * Parallel arrays: state[i] is the name shown for the ID in stateID[i]. Both stay null until
     * getState succeeds, and that null is what layState tests.
     */
    String[] state, stateID;
    /**
     * The State value that send posts. It is first set from the loaded profile and replaced
     * whenever the user picks from the dialog, so the label in etState is never posted.
     */
    String selStateID;
    /**
     * Shared by getProfile and getState so that onDestroyView can cancel their requests.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Each request overwrites this field with its new progress dialog, so a callback dismisses
     * whichever dialog was created last.
     */
    MaterialDialog pDialog;

    @BindView(R.id.content) ScrollView content;
    @BindView(R.id.etFName) EditText etFName;
    @BindView(R.id.etLName) EditText etLName;
    @BindView(R.id.etMobile) EditText etMobile;
    @BindView(R.id.etEmail) EditText etEmail;
    @BindView(R.id.etAddress1) EditText etAddress1;
    @BindView(R.id.etAddress2) EditText etAddress2;
    @BindView(R.id.etCity) EditText etCity;
    @BindView(R.id.etPostcode) EditText etPostcode;
    @BindView(R.id.etState) EditText etState;
    @BindView(R.id.save) Button save;
    @BindView(R.id.changePassword) FrameLayout changePassword;
    @BindView(R.id.changeEmail) FrameLayout changeEmail;
    @BindView(R.id.layEmail) FrameLayout layEmail;
    private Unbinder unbinder;

    public static Fragment newInstance(String text, int color) {

        Fragment frag = new FragmentProfile();

        Bundle args = new Bundle();
        // Stores the text under "android.arg.text" in the fragment's arguments.
        args.putString("android.arg.text", text);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        unbinder = ButterKnife.bind(this, v);

        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        memberID = session.getId();

        FontHelper.applyFont(context, save, "fonts/font.otf");

        // The form stays hidden until a profile loads successfully; when offline it remains
        // hidden.
        content.setVisibility(View.GONE);

        if (func.isOnline()) {
            getProfile();
        } else {
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
        }

        return v;
    }

    /**
     * On the first tap getState fetches the states and opens the dialog itself. Later taps reuse
     * the cached arrays without another request.
     */
    @OnClick(R.id.etState) public void layState() {
        if (state==null) {
            getState();
        } else {
            new MaterialDialog.Builder(context)
                    .title("Please choose one")
                    .items(state)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // which indexes both arrays; they stay aligned because getState fills
                            // them in the same loop.
                            etState.setText(state[which]);
                            selStateID = stateID[which];
                        }
                    })
                    .show();
        }

    }

    /**
     * Checks the required fields in order and marks only the first empty one. For example, if both
     * first and last name are blank, only etFName gets the error. Address2 is optional. The email
     * is validated only when the session holds a password, which is also when the email row is
     * visible.
     */
    @OnClick(R.id.save) public void save() {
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
        } else if (session.getPassword()!=null) {
            if (!func.isValidEmail(etEmail.getText().toString())) {
                etEmail.setError("Please enter valid email address");
            } else {
                if (func.isOnline()) {
                    send();
                } else {
                    Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (func.isOnline()) {
                send();
            } else {
                Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void send() {
        // Reuses the PublicKey, Timestamp and Hash triple from func.request() that the GET
        // requests put in their query strings, but sends it here in the JSON body.
        String[] data = func.request();

        JSONObject objSend = new JSONObject();

        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("MemberID", memberID);
            objSend.put("FirstName", etFName.getText().toString());
            objSend.put("LastName", etLName.getText().toString());
            objSend.put("MobileNumber", etMobile.getText().toString());
            objSend.put("Address1", etAddress1.getText().toString());
            objSend.put("Address2", etAddress2.getText().toString());
            objSend.put("City", etCity.getText().toString());
            objSend.put("Postcode", etPostcode.getText().toString());
            objSend.put("State", selStateID);

            // toString(2) pretty-prints with two-space indents for the log; the request body below
            // is built from the compact toString().
            Log.d("POST", objSend.toString(2));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = getString(R.string.mainurl)+"member/profileprocess";

        pDialog = new MaterialDialog.Builder(context)
                .content("Processing, please wait..")
                .progress(true, 0).show();

        StringEntity entity = null;
        try {
            // The catch only matters if the named charset is unsupported; Java guarantees UTF-8,
            // so entity is set in practice.
            entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A new client is created here rather than using the shared field, so onDestroyView's
        // cancelRequests on the field does not stop this post. The null check on etMobile in
        // onSuccess covers a reply that arrives after unbinding.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The progress dialog is closed first, so it goes away whatever the error body
                // holds.
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        String message = obj.getString("Message");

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
                // ButterKnife's unbind sets the bound fields to null, so a null etMobile means the
                // view is gone and nothing may be touched.
                if (etMobile == null) return;
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("ProfileUpdateOK:", responseString);
                        try {
                            JSONObject obj = new JSONObject(responseString);
                            // The toast shows the Status field of the reply, not a Message field.
                            String message = obj.getString("Status");

                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                            // Only the mobile number is copied into the session after a save; the
                            // other fields live only on the server.
                            session.setMobile(etMobile.getText().toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                pDialog.dismiss();
            }
        });
    }

    /**
     * Shows a blocking progress dialog, then requests member/profile for memberID, with the same
     * three query values as the other requests.
     */
    public void getProfile() {

        pDialog = new MaterialDialog.Builder(context)
                .content("Loading, please wait..")
                .progress(true, 0).show();

        String[] data = func.request();
        String url = getString(R.string.mainurl) + "member/profile?MemberID="+memberID+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];

        Log.d("URL", url);
        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);

                        String message = obj.getString("Message");

                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

                // After a failure the form stays hidden, so nothing half-loaded can be saved.
                content.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("ProfileOK:", responseString);
                        try {
                            JSONObject obj = new JSONObject(responseString);
                            JSONArray data = obj.getJSONArray("Content");

                            // Only the first element of Content is read, and an empty array throws
                            // into the catch.
                            JSONObject objData = data.getJSONObject(0);

                            String fName = objData.getString("FirstName");
                            String lName = objData.getString("LastName");
                            String mobile = objData.getString("MobileNumber");
                            String email = objData.getString("Email");
                            String ad1 = objData.getString("Address1");
                            String ad2 = objData.getString("Address2");
                            String city = objData.getString("City");
                            String postcode = objData.getString("Postcode");
                            String state = objData.getString("StateName");
                            selStateID = objData.getString("State");

                            // org.json's getString returns a JSON null as the text "null". For the
                            // state name that text is blanked so the field looks empty, while
                            // selStateID keeps whatever the State key gave.
                            if (state.equals("null")) {
                                state = "";
                            }

                            // Email and mobile are written into the session so that onResume and
                            // save work from the loaded values.
                            session.setEmail(email);
                            session.setMobile(mobile);

                            etFName.setText(fName);
                            etLName.setText(lName);
                            etMobile.setText(mobile);
                            etEmail.setText(email);
                            etAddress1.setText(ad1);
                            etAddress2.setText(ad2);
                            etCity.setText(city);
                            etPostcode.setText(postcode);
                            etState.setText(state);

                            // No stored password hides email editing, password change and the
                            // email row together, matching save's choice to skip email validation.
                            if (session.getPassword()==null) {
                                changeEmail.setVisibility(View.GONE);
                                changePassword.setVisibility(View.GONE);
                                layEmail.setVisibility(View.GONE);
                            } else {
                                changeEmail.setVisibility(View.VISIBLE);
                                changePassword.setVisibility(View.VISIBLE);
                                layEmail.setVisibility(View.VISIBLE);
                            }

                            content.setVisibility(View.VISIBLE);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            content.setVisibility(View.GONE);
                        }

                        // Dismissed only inside the 200 and non-null branch, after either parse
                        // outcome.
                        pDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Loads all states once and opens the picker right away, so the first tap on etState ends in a
     * choice without a second tap.
     */
    public void getState() {

        pDialog = new MaterialDialog.Builder(context)
                .content("Loading, please wait..")
                .progress(true, 0).show();

        String[] data = func.request();
        String url = getString(R.string.mainurl) + "state/index?PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];

        Log.d("URL", url);
        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);

                        String message = obj.getString("Message");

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
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("StateOK:", responseString);
                        try {
                            JSONObject obj = new JSONObject(responseString);

                            JSONArray content = obj.getJSONArray("Content");

                            // Both arrays are sized from Content, so an empty list yields a dialog
                            // with no choices, and layState will not fetch again because state is
                            // then non-null.
                            state = new String[content.length()];
                            stateID = new String[content.length()];

                            for (int c = 0; c < content.length(); c++) {

                                JSONObject objData = content.getJSONObject(c);

                                // A missing ID or Name throws into the catch, leaving the arrays
                                // partly filled with nulls from that index onward, and no dialog
                                // is shown.
                                String id = objData.getString("ID");
                                String name = objData.getString("Name");

                                state[c] = name;
                                stateID[c] = id;
                            }

                            new MaterialDialog.Builder(context)
                                    .title("Please choose one")
                                    .items(state)
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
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
            }
        });
    }

    /**
     * The inner field and its surrounding row both open the same screen, so a tap anywhere on the
     * row works.
     */
    @OnClick({R.id.etChangeEmail, R.id.changeEmail}) public void changeEmail() {
        Intent intent = new Intent(context, ChangeEmail.class);
        startActivity(intent);
    }

    /**
     * Same pattern as changeEmail, for the password screen.
     */
    @OnClick({R.id.etChangePassword, R.id.changePassword}) public void changePassword() {
        Intent intent = new Intent(context, ChangePassword.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the session's email into the field on every resume, so an email saved to the
        // session while another screen was on top shows up here. A null email leaves the field as
        // it is.
        if (session.getEmail()!=null) {
            etEmail.setText(session.getEmail());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the views before pending requests on the shared client are cancelled,
        // interrupting them.
        unbinder.unbind();
        client.cancelRequests(context, true);
    }
}
