/*
 * Loads the signed-in member's conversation list from the conversation/index endpoint and shows
 * one row per entry through a ConversationAdapter. onCreateView starts the first load itself when
 * func.isOnline() returns true; otherwise it only shows the no-result panel. getList shows the
 * loading panel while it waits. getReloadList sends the same request and parses the same fields
 * but keeps the list visible instead. Both replace listChat with a new list and a new adapter on a
 * successful parse. Views switch between the list, the loading panel and the no-result panel.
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
import com.solsalio.adapter.ConversationAdapter;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ChatModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentConversation extends Fragment {

    /**
     * Replaced with a new list on every successful parse, and the adapter is rebuilt around it.
     */
    List<ChatModel> listChat;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.loading)
    LinearLayout loading;
    @BindView(R.id.noresult)
    LinearLayout noresult;
    @BindView(R.id.rLoading)
    RotateLoading rLoading;
    Context context;
    String memberID;
    /**
     * Shared by getList and getReloadList, so the cancelRequests call in onDestroyView reaches
     * both.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    ConversationAdapter mAdapter;
    Functions func;
    SessionManager session;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);

        unbinder = ButterKnife.bind(this, view);

        // context, func and memberID must be set before the load below, because getList reads all
        // three.
        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        memberID = session.getId();

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        // The offline path shows no toast and sends no request, so the list stays empty until
        // getList or getReloadList is called.
        if (func.isOnline()){
            getList();
        } else {
            noresult.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // unbind clears the bound view fields first, then pending requests tagged with context are
        // cancelled so their handlers do not run against a view that no longer exists.
        super.onDestroyView();
        unbinder.unbind();
        client.cancelRequests(context, true);
    }

    /**
     * Starts the spinner and shows the list and the loading panel together until the reply
     * arrives.
     */
    public void getList() {
        rLoading.start();
        recyclerView.setVisibility(View.VISIBLE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // func.request() must return at least three values, sent in order as PublicKey, Timestamp
        // and Hash.
        String[] data = func.request();
        // For example, memberID "7" gives
        // ".../conversation/index?MemberID=7&PublicKey=…&Timestamp=…&Hash=…", with values appended
        // unencoded.
        final String url = getString(R.string.mainurl) + "conversation/index?MemberID="+ memberID +"&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);
        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only status 200 with a non-null body is parsed. Other success codes only hide
                // the loading panel below.
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("ChatListOK:", responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);
                            // Each element must have ID, MerchantID, MerchantName, Message,
                            // DateTime, MerchantImageURL and Count. One missing key throws and the
                            // catch shows the no-result panel.
                            JSONArray content = response.getJSONArray("Content");
                            listChat = new ArrayList<>();
                            for (int c = 0; c < content.length(); c++) {
                                final JSONObject obj = content.getJSONObject(c);
                                // Every field is read as text, including Count and DateTime, and
                                // stored on ChatModel without conversion.
                                final String id = obj.getString("ID");
                                final String serviceid = obj.getString("MerchantID");
                                final String name = obj.getString("MerchantName");
                                final String message = obj.getString("Message");
                                final String time = obj.getString("DateTime");
                                final String image = obj.getString("MerchantImageURL");
                                final String count = obj.getString("Count");

                                ChatModel cm = new ChatModel();
                                cm.setID(id);
                                cm.setServiceid(serviceid);
                                cm.setServicename(name);
                                cm.setMessage(message);
                                cm.setTime(time);
                                cm.setImageMessageURL(image);
                                cm.setCount(count);

                                listChat.add(cm);
                            }

                            // recyclerView is null after onDestroyView has unbound the views, and
                            // then the view update is skipped.
                            if (recyclerView != null) {
                                if (listChat.size() > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noresult.setVisibility(View.GONE);

                                    mAdapter = new ConversationAdapter(context, listChat);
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

                // Hides the loading panel whatever the status or parse result.
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // A body is logged and read for "Message" without a toast. Only a null body shows
                // the network error toast, and every failure ends on the no-result panel.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject jObj = new JSONObject(responseString);
                        String Msg = jObj.getString("Message");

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

        });

    }

    // Reloads the list without showing the loading indicator
    public void getReloadList(){
        // Keeps the list visible and the loading panel hidden while the request runs, so the
        // current rows stay on screen during a refresh.
        recyclerView.setVisibility(View.VISIBLE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);

        String[] data = func.request();
        // Same signed query as getList, with fresh values from func.request() for this call.
        final String url = getString(R.string.mainurl) + "conversation/index?MemberID="+ memberID +"&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);
        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("ChatListOK:", responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);
                            JSONArray content = response.getJSONArray("Content");
                            // Parsing matches getList field for field, so both paths produce
                            // identical ChatModel rows for the same reply.
                            listChat = new ArrayList<>();
                            for (int c = 0; c < content.length(); c++) {
                                final JSONObject obj = content.getJSONObject(c);
                                final String id = obj.getString("ID");
                                final String serviceid = obj.getString("MerchantID");
                                final String name = obj.getString("MerchantName");
                                final String message = obj.getString("Message");
                                final String time = obj.getString("DateTime");
                                final String image = obj.getString("MerchantImageURL");
                                final String count = obj.getString("Count");

                                ChatModel cm = new ChatModel();
                                cm.setID(id);
                                cm.setServiceid(serviceid);
                                cm.setServicename(name);
                                cm.setMessage(message);
                                cm.setTime(time);
                                cm.setImageMessageURL(image);
                                cm.setCount(count);

                                listChat.add(cm);
                            }

                            if (recyclerView != null) {
                                if (listChat.size() > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noresult.setVisibility(View.GONE);

                                    // A new ConversationAdapter is built on every refresh instead
                                    // of updating the old one.
                                    mAdapter = new ConversationAdapter(context, listChat);
                                    recyclerView.setAdapter(mAdapter);

                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    noresult.setVisibility(View.VISIBLE);
                                }
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noresult.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            recyclerView.setVisibility(View.GONE);
                            noresult.setVisibility(View.VISIBLE);
                        }

                    }
                }

                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }

            }

            // Same handling as getList's failure path: a message body gives no toast, a null body
            // gives the network error toast, and the no-result panel is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject jObj = new JSONObject(responseString);
                        String Msg = jObj.getString("Message");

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

        });
    }

}
