/*
 * Lists the merchant's conversations in a RecyclerView, fetched from conversation/index with the
 * session ID sent as MerchantID. Views are bound once per created view, but the request runs in
 * onResume, so the list reloads each time the fragment returns to the foreground. getList shows
 * the loading panel. Each response then leaves the list shown, the empty-result panel shown, or,
 * for a non-200 success or a null body, both hidden. Handlers check the views for null because a
 * response can arrive after onDestroyView has unbound them.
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

public class FragmentInboxM extends Fragment{

    Context context;
    Functions func;
    SessionManager session;

    AsyncHttpClient client = new AsyncHttpClient();
    ConversationAdapter mAdapter;

    /**
     * Rebuilt from scratch on each successful response and handed to a new ConversationAdapter.
     */
    List<ChatModel> listChat;

    @BindView(R.id.loading)
    LinearLayout loading;

    @BindView(R.id.rLoading)
    RotateLoading rLoading;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.noresult)
    LinearLayout noresult;

    String memberID;

    private Unbinder unbinder;

    public FragmentInboxM (){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);

        unbinder = ButterKnife.bind(this, view);

        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        memberID = session.getId();

        // The spinner keeps animating; getList shows or hides its loading container rather than
        // starting or stopping it.
        rLoading.start();

        // The view's size does not depend on adapter content, and a vertical LinearLayoutManager
        // lays conversations out as a single column.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen refetches the list.
        getList();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Butter Knife's unbind sets the bound view fields to null, and the response handlers test
        // for that before using them.
        unbinder.unbind();
    }

    /**
     * Needs the view bound, since it sets visibility on bound views before sending; onResume
     * always follows onCreateView, so this holds there.
     */
    public void getList(){
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        String[] data = func.request();
        String url = getString(R.string.mainurl)+"conversation/index"+"?MerchantID="+memberID+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        Log.d("URL", url);

        client.get(context, url, null, "application/json",
                new TextHttpResponseHandler() {

                    // Message is parsed but not shown, so only a missing body produces a toast;
                    // while the view is bound, the empty-result panel then replaces the loading
                    // one.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (responseString != null) {
                            Log.e("RESPONSE", responseString);
                            try {
                                JSONObject jsonobject = new JSONObject(responseString);
                                jsonobject.getString("Message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                        }

                        // One null check covers all three views, since unbind clears every bound
                        // field together.
                        if(recyclerView!=null) {
                            recyclerView.setVisibility(View.GONE);
                            noresult.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);

                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if(statusCode==200){
                            if(responseString!=null){
                                Log.e("ChatListOK:", responseString);
                                try {
                                    JSONObject jsonobject = new JSONObject(responseString);
                                    JSONArray content = jsonobject.getJSONArray("Content");

                                    listChat = new ArrayList<>();

                                    // Every key is required: a missing one throws JSONException,
                                    // so nothing from this response is shown and the empty-result
                                    // panel appears instead.
                                    for(int c=0; c<content.length(); c++){
                                        JSONObject obj = content.getJSONObject(c);
                                        String id = obj.getString("ID");
                                        String serviceid = obj.getString("MemberID");
                                        String name = obj.getString("MemberName");
                                        String message = obj.getString("Message");
                                        String time = obj.getString("DateTime");
                                        String image = obj.getString("ImageURL");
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

                                    if(recyclerView!=null) {
                                        // For example, two conversations in Content show the list
                                        // through a new adapter over both; an empty Content array
                                        // shows the empty-result panel.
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
                                    if(recyclerView!=null) {
                                        recyclerView.setVisibility(View.GONE);
                                        noresult.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                        // Runs after every success path, including a non-200 status or a null
                        // body, where neither the list nor the empty panel is made visible.
                        if(loading!=null) {
                            loading.setVisibility(View.GONE);
                        }

                    }
                });
    }

}
