/*
 * Lists notifications for the id held by SessionManager, always requested with Sender=merchant.
 * onCreateView binds the views and reads that id once. onResume then calls getList, which puts the
 * screen in its loading state and sends a signed GET request. Its asynchronous callbacks either
 * fill a new NotiAdapter or show the no-result panel. onDestroyView unbinds the views and cancels
 * this context's requests, so the callbacks rely on the views still being bound when they run.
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

public class FragmentNotificationM extends Fragment {

    private Unbinder unbinder;
    /**
     * A new adapter is created on every successful load; the old one is replaced rather than
     * updated.
     */
    NotiAdapter mAdapter;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.loading) LinearLayout loading;
    @BindView(R.id.noresult) LinearLayout noresult;
    @BindView(R.id.rLoading) RotateLoading rLoading;
    /**
     * The hosting activity, captured in onCreateView. It is used to build the helpers, to send the
     * request, to show toasts and as the key for cancelling requests.
     */
    Context context;
    /**
     * One client per fragment instance; onDestroyView cancels its requests for the captured
     * context.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    SessionManager session;
    Functions func;
    /**
     * Read once per view creation, so a different session id is only picked up after the view is
     * recreated.
     */
    String memberID;
    /**
     * Rebuilt from an empty list on each successful parse, then handed to the new adapter.
     */
    List<NotiModel> listNoti;

    public FragmentNotificationM() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        // Must run before any bound view is touched. The returned unbinder is kept so
        // onDestroyView can release the views.
        unbinder = ButterKnife.bind(this, view);
        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        memberID = session.getId();
        // The spinner is started only here; getList changes the loading panel's visibility, never
        // the spinner itself.
        rLoading.start();

        // Tells the RecyclerView that its own size does not change with adapter contents.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreateView, so each return to this
        // screen sends a fresh request.
        getList();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
        // Passing true allows in-flight requests tied to this context to be interrupted, so their
        // callbacks do not arrive after the views were unbound.
        client.cancelRequests(context, true);
    }

    public void getList()
    {
        // Start in the loading state: the list and the empty panel stay hidden until a callback
        // decides which one to show.
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // func.request() must return at least three values, used in order as public key, timestamp
        // and hash. The base address comes from the mainurl string resource.
        String[] data = func.request();
        String url = getString(R.string.mainurl)+"notification/lists?Sender=merchant&MemberID="+memberID+
                "&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        Log.d("URL", url);
        // The handler is created on the main thread, so its callbacks are delivered there and may
        // touch views directly.
        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A non-null body means the server answered with an error. A null body means no
                // response arrived, and only that case shows the network toast.
                if(responseString!=null)
                {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject object = new JSONObject(responseString);
                        object.getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

                // Every failure, with or without a body, ends on the empty panel.
                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headerArray, String responseString) {
                // Only a 200 with a body is parsed. Any other success status changes nothing but
                // the loading panel, which is hidden at the end.
                if(statusCode==200 && responseString!=null)
                {
                    Log.e("ChatListOK:", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        JSONArray content = response.getJSONArray("Content");
                        listNoti = new ArrayList<>();

                        // Every key read below must be present, and the numeric ones must convert
                        // to int; otherwise JSONException abandons the whole list. For example, a
                        // Content array of two objects yields two NotiModel rows in the same
                        // order.
                        for (int c = 0; c < content.length(); c++)
                        {
                            JSONObject obj = content.getJSONObject(c);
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
                            listNoti.add(nm);
                        }

                        // ButterKnife's unbind sets the bound fields to null, so this skips the
                        // view updates when the response arrives after the view is gone.
                        if (recyclerView != null) {
                            // An empty Content array shows the empty panel instead of an empty
                            // list.
                            if(listNoti.size()>0) {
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
                        // A malformed or incomplete response shows the empty panel, just as a
                        // failed request does.
                        e.printStackTrace();
                        recyclerView.setVisibility(View.GONE);
                        noresult.setVisibility(View.VISIBLE);
                    }

                }

                // Runs for every success callback, whether or not the body was parsed.
                loading.setVisibility(View.GONE);

            }
        });
    }

}
