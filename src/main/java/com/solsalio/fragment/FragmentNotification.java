/*
 * Shows the signed-in member's notifications, fetched fresh each time the fragment resumes.
 * onCreateView binds the views, reads the member ID from the session and prepares a vertical
 * RecyclerView, and onResume then calls getList. getList shows the loading panel and sends a
 * signed GET request to the notification list endpoint. On a 200 reply it turns the Content array
 * into NotiModel rows shown through a new NotiAdapter. It does no connectivity check before
 * requesting and subscribes to no events.
 */
package com.solsalio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solsalio.R;
import com.solsalio.adapter.NotiAdapter;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.NotiModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNotification extends Fragment {

    Context context;
    Functions func;
    /**
     * Replaced with a new list on every parsed 200 response.
     */
    List<NotiModel> listNoti;
    NotiAdapter mAdapter;
    /**
     * Sent as MemberID, with Sender fixed to member.
     */
    String memberID;
    private Unbinder unbinder;

    /**
     * Requests carry context so that onDestroyView can cancel them by it.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    SessionManager session;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.loading)
    LinearLayout loading;
    @BindView(R.id.noresult)
    LinearLayout noresult;
    @BindView(R.id.rLoading)
    RotateLoading rLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        // Must run before any bound view is used; the Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(FragmentNotification.this, view);

        context = getActivity();

        func = new Functions(context);
        session = new SessionManager(context);

        memberID = session.getId();

        rLoading.start();

        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getList();
    }

    @Override
    public void onDestroyView() {
        // Releases the bound views and cancels requests still pending for this context,
        // interrupting any that are already running.
        super.onDestroyView();
        unbinder.unbind();
        client.cancelRequests(context, true);
    }

    /**
     * Shows only the loading panel while the request runs. The handler then shows the list or the
     * no-result panel.
     */
    public void getList() {
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // Three values from func.request() are appended as PublicKey, Timestamp and Hash.
        String[] data = func.request();

        String url = getString(R.string.mainurl) + "notification/lists?Sender=member&MemberID=" + memberID
                + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];

        Log.d("URL", url);
        // Asynchronous: the handler runs after this method returns, possibly after the view is
        // gone.
        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject object = new JSONObject(responseString);
                        String error_msg = object.getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only status 200 is parsed. Other success codes only hide the loading panel,
                // leaving both other panels hidden.
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("ChatListOK:", responseString);
                        try {
                            // The reply must be an object whose Content field is an array. If it
                            // is not, a JSONException leads to the catch.
                            JSONObject response = new JSONObject(responseString);
                            JSONArray content = response.getJSONArray("Content");

                            listNoti = new ArrayList<NotiModel>();

                            for (int c = 0; c < content.length(); c++) {
                                JSONObject obj = content.getJSONObject(c);

                                // These five fields are read with getInt. A number, or a numeric
                                // string such as "12", is accepted; null or other text throws
                                // JSONException and control passes to the catch.
                                int id = obj.getInt("ID");
                                String merchantid = obj.getString("MerchantID");
                                String memberid = obj.getString("MemberID");
                                int typeid = obj.getInt("TypeID");
                                int seen = obj.getInt("Seen");
                                int orderid = obj.getInt("OrderID");
                                int appointmentid = obj.getInt("AppointmentID");
                                String date = obj.getString("Date");
                                String header = obj.getString("Header");
                                String message = obj.getString("Message");
                                String image = obj.getString("ImageURL");

                                NotiModel nm = new NotiModel();

                                nm.setID(id);
                                nm.setMerchantID(merchantid);
                                nm.setMemberID(memberid);
                                nm.setTypeID(typeid);
                                nm.setSeen(seen);
                                nm.setOrderID(orderid);
                                nm.setAppointmentID(appointmentid);
                                nm.setDate(date);
                                nm.setHeader(header);
                                nm.setMessage(message);
                                nm.setImageURL(image);

                                listNoti.add(nm);
                            }

                            // ButterKnife's unbind sets bound fields to null, so a reply that
                            // arrives after onDestroyView would find no views. This check skips
                            // the panel updates in that case.
                            if (recyclerView != null) {
                                if (listNoti.size() > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noresult.setVisibility(View.GONE);
                                    mAdapter = new NotiAdapter(context, listNoti);
                                    recyclerView.setAdapter(mAdapter);
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    noresult.setVisibility(View.VISIBLE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            recyclerView.setVisibility(View.GONE);
                            noresult.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The same guard as above, so a late reply does not touch a released loading
                // panel.
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }
}
