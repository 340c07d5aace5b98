/*
 * Shows the member's credit balance and opens the statements screen. onCreateView starts a single
 * request to member/viewcredit when the device is online, with a progress dialog shown, and the
 * success handler writes the returned Content string into the amount label. The statements button
 * opens MemberStatements with a slide transition. onDestroyView unbinds the label and cancels
 * pending requests.
 */
package com.solsalio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.activity.MemberStatements;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMemberCredit extends Fragment {

    Context context;
    Functions func;
    Activity act;
    SessionManager session;
    String memberID;
    MaterialDialog pDialog;
    AsyncHttpClient client = new AsyncHttpClient();

    @BindView(R.id.tv_credit_amount)
    TextView tvCreditAmount;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_credit, container, false);

        unbinder = ButterKnife.bind(this, view);

        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);

        memberID = session.getId();

        // getActivity() returns an Activity subclass, so this cast holds; act is needed for the
        // transition in viewStatements.
        act = (Activity) context;

        if (func.isOnline()) {
            getCreditAmount();
        } else {
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
        }
        // Runs after the request has started but before its handler, which is delivered later on
        // this thread. The label therefore reads RM 0.00 until a response replaces it; for
        // example, Content 12.50 gives RM 12.50. When offline, 0.00 stays.
        setCredit("0.00");

        return view;
    }

    /**
     * Adds the currency prefix and shows credit exactly as given, with no number formatting.
     */
    private void setCredit(String credit) {
        tvCreditAmount.setText("RM " + credit);
    }

    public void getCreditAmount() {
        // Indeterminate progress dialog; onFailure dismisses it on every failure.
        pDialog = new MaterialDialog.Builder(context)
                .content("Loading, please wait..")
                .progress(true, 0)
                .show();

        String[] data = func.request();
        String url = getString(R.string.mainurl) + "member/viewcredit" + "?MemberID=" + memberID + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);
        client.get(context, url, null, "application/json",
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        pDialog.dismiss();
                        if (responseString != null) {
                            Log.e("RESPONSE", responseString);
                            try {
                                JSONObject jsonobject = new JSONObject(responseString);
                                String message = jsonobject.getString("Message");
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
                                Log.e("CreditOk:", responseString);
                                try {
                                    JSONObject jsonobject = new JSONObject(responseString);
                                    // Content holds the amount itself rather than an object or an
                                    // array.
                                    String creditAmount = jsonobject.getString("Content");
                                    setCredit(creditAmount);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Dismissed whether or not parsing succeeded, but only inside the
                                // branch for status 200 with a body.
                                pDialog.dismiss();
                            }
                        }
                    }
                });
    }

    @OnClick(R.id.btn_statements)
    public void viewStatements() {
        Intent intent = new Intent(getContext(), MemberStatements.class);
        startActivity(intent);
        // Called right after startActivity so the slide animations apply to this transition.
        act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        // Cancels pending requests this client sent with context; passing true lets one already
        // running be interrupted.
        client.cancelRequests(context, true);
    }
}
