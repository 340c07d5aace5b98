/*
 * Shows the signed-in member's list of conversations, fetched from the server. onCreateView binds
 * the views, reads the member id from the session and sets up the list layout. onResume calls
 * getList each time the fragment returns to the front, so the list is fetched again rather than
 * kept. getList hides the list and the empty view and shows the loading panel. It then sends an
 * asynchronous GET, and its callback builds ChatModel objects from the "Content" array and shows
 * either the list or the no-result panel.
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

public class FragmentConversationM extends Fragment {

    /**
     * Kept so onDestroyView can release the view bindings made in onCreateView.
     */
    private Unbinder unbinder;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.noresult)
    LinearLayout noresult;
    @BindView(R.id.loading)
    LinearLayout loading;
    @BindView(R.id.rLoading)
    RotateLoading rLoading;

    SessionManager session;
    Context context;
    Functions func;
    List<ChatModel> listChat;
    ConversationAdapter mAdapter;
    String memberID;
    /**
     * One client per fragment instance, shared by every getList call.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        unbinder = ButterKnife.bind(this, view);
        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);

        // Read once each time the view is created and sent as the MerchantID query parameter.
        memberID = session.getId();

        // Only the spinner is started here; getList shows and hides the loading panel that holds
        // it.
        rLoading.start();
        // use a linear layout manager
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
        super.onDestroyView();
        // After unbinding, the @BindView fields are null, which is why the response callbacks
        // check for null before touching them.
        unbinder.unbind();
    }

    public void getList() {
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // The first three entries of this array fill PublicKey, Timestamp and Hash, in that order.
        String[] data = func.request();
        String url = getString(R.string.mainurl) + "conversation/index?MerchantID=" + memberID + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);
        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A null body is treated as a network error and shows a toast. A body that is
                // present is logged and parsed as JSON.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        final JSONObject json = new JSONObject(responseString);
                        String message = json.getString("Message");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

                // Only recyclerView is checked, because unbinding clears all bound views together.
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.GONE);
                    noresult.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only a 200 with a body fills the list. Any other success code goes straight to
                // hiding the loading panel, which leaves both the list and the no-result panel
                // hidden.
                if (statusCode == 200 && responseString != null) {
                    Log.e("ChatListOK:", responseString);
                    try {
                        final JSONObject json = new JSONObject(responseString);
                        JSONArray content = json.getJSONArray("Content");
                        // A fresh list and adapter are built on each response, so a refetch
                        // replaces the old rows instead of appending to them.
                        listChat = new ArrayList<>();
                        for (int c = 0; c < content.length(); c++) {
                            JSONObject obj = content.getJSONObject(c);
                            String id = obj.getString("ID");
                            String serviceid = obj.getString("MemberID");
                            String name = obj.getString("MemberName");
                            String message = obj.getString("Message");
                            String time = obj.getString("DateTime");
                            String image = obj.getString("ImageURL");
                            // getString throws JSONException when a key is absent. One incomplete
                            // entry therefore drops the whole response into the catch block and
                            // shows the no-result panel.
                            String count = obj.getString("Count");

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
                            // For example, a "Content" value of [] gives size 0, so the no-result
                            // panel is shown instead of an empty list.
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
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        if (recyclerView != null) {
                            recyclerView.setVisibility(View.GONE);
                            noresult.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Runs after every success outcome, including a parse failure, so the spinner
                // panel never stays visible once a response arrives.
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }
}
