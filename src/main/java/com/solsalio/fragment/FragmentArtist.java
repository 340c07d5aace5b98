/*
 * Fetches a list of services for one category and type from the server, shows it in a
 * RecyclerView, and lets the user flip each service's favourite flag. The host must call
 * loadData(id, type) after onCreateView has run; loadData checks connectivity and calls getList.
 * getList builds a signed GET query from func.request() and the session member ID, parses the
 * reply into ServiceModel rows, and hands them to a ServiceAdapter with this fragment as its
 * Listener. A click goes through onItemClick and choose to Fav or Unfav, whose success handlers
 * call getNewList with the remembered selCatID and selType. An UpdateArtist event on the default
 * EventBus triggers the same refresh.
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
import com.solsalio.adapter.ServiceAdapter;
import com.solsalio.event.UpdateArtist;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ServiceModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentArtist extends Fragment implements ServiceAdapter.Listener {

    /**
     * Rows currently handed to the adapter. Each successful parse replaces it with a new list, and
     * onItemClick reads it by adapter position, so it must hold the same rows in the same order as
     * the adapter.
     */
    List<ServiceModel> listService;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.loading)
    LinearLayout loading;
    @BindView(R.id.noresult)
    LinearLayout noresult;
    @BindView(R.id.rLoading)
    RotateLoading rLoading;
    /**
     * Taken from getActivity() in onCreateView. It is the Context for toasts and adapters, and the
     * tag under which requests on the field client are registered.
     */
    Context context;
    String memberID;
    /**
     * Shared by getList and getNewList, so the cancelRequests call in onDestroyView reaches their
     * pending requests.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    ServiceAdapter mAdapter;
    Functions func;
    SessionManager session;
    /**
     * selCatID and selType stay null until a loadData call passes the online check. After that
     * they hold the last category and type requested, which the refresh paths reuse.
     */
    String type = "Service", selCatID, selType;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating and binding come first because every later step and every request handler
        // works through the bound views.
        View view = inflater.inflate(R.layout.fragment_artist, container, false);

        unbinder = ButterKnife.bind(this, view);
        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        memberID = session.getId();
        // The spinner is started once here; getList and getNewList then only show or hide the
        // panel that contains it.
        rLoading.start();
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    /**
     * The steps follow a set order. unbind clears the bound view fields. Unregistering stops
     * UpdateArtist events from reaching a fragment with no views. cancelRequests, with
     * mayInterruptIfRunning set to true, drops list requests still running on the field client.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        client.cancelRequests(context, true);
    }

    /**
     * Entry point for the host. It needs context from onCreateView and recreates func from it
     * before the online check.
     */
    public void loadData(String id, String type){

        func = new Functions(context);
        if (func.isOnline()) {
            // The request is asynchronous, so storing the ids after issuing it still happens
            // before any reply is handled.
            getList(id, type);
            selCatID = id;
            selType = type;
        } else {
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }


    }

    /**
     * Hides both the list and the no-result panel and shows the loading panel, then replaces the
     * list once the reply arrives.
     */
    public void getList(String id, String type) {
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // func.request() must return at least three values. Positions 0, 1 and 2 are sent as
        // PublicKey, Timestamp and Hash.
        String[] data = func.request();
        // Values are appended unencoded. For example, memberID "7", id "3" and type "Service" give
        // ".../service/index?MemberID=7&CategoryID=3&Type=Service&PublicKey=…&Timestamp=…&Hash=…".
        final String url = getString(R.string.mainurl) + "service/index?MemberID="+ memberID +"&CategoryID=" + id + "&Type=" + type +"&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);
        // Passing context tags the request so that client.cancelRequests(context, true) in
        // onDestroyView can find it.
        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only status 200 with a non-null body is parsed. Any other success code skips
                // parsing, and the loading panel is still hidden below, which leaves both the list
                // and the no-result panel hidden.
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("ServiceListOK:", responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);

                            // A reply without a "Content" array throws and lands in the catch,
                            // which shows the no-result panel.
                            JSONArray content = response.getJSONArray("Content");
                            listService = new ArrayList<>();
                            // Every element must carry ID, Name, Rating, Favourite, Type,
                            // Description and an ImageURL array. One missing key throws and
                            // abandons the whole list.
                            for (int c = 0; c < content.length(); c++) {
                                final JSONObject obj = content.getJSONObject(c);
                                final String id = obj.getString("ID");
                                final String name = obj.getString("Name");
                                final String rating = obj.getString("Rating");
                                final String fav = obj.getString("Favourite");
                                final String type = obj.getString("Type");
                                final String description = obj.getString("Description");

                                List<String> imageList = new ArrayList<>();
                                // Image URLs are copied in array order, and an empty array gives
                                // an empty list.
                                JSONArray image = obj.getJSONArray("ImageURL");
                                for (int d=0; d<image.length(); d++) {
                                    String img = image.getString(d);
                                    imageList.add(img);
                                }

                                ServiceModel sm = new ServiceModel();
                                sm.setID(id);
                                sm.setName(name);
                                sm.setRating(rating);
                                sm.setFav(fav);
                                sm.setType(type);
                                sm.setImage(imageList);
                                sm.setDescription(description);

                                listService.add(sm);

                            }

                            // recyclerView is null once onDestroyView has unbound the views. In
                            // that case the view update is skipped.
                            if (recyclerView != null) {
                                if (listService.size() > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noresult.setVisibility(View.GONE);

                                    // A new adapter is built on every load instead of updating the
                                    // old one, so it always wraps the listService that onItemClick
                                    // reads.
                                    mAdapter = new ServiceAdapter(context, listService);
                                    mAdapter.setListener(FragmentArtist.this);
                                    recyclerView.setAdapter(mAdapter);

                                } else {
                                    // An empty "Content" array ends here and shows the no-result
                                    // panel instead of an empty list.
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

                // Runs for both parsed and unparsed replies, so the loading panel is hidden
                // whatever the status or parse result.
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // When the server sent a body, it is logged and read for "Message" without showing
                // a toast. Only a null body shows the network error toast.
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

                // Every failure ends with the no-result panel.
                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }


        });

    }

    /**
     * Runs on the thread that posts UpdateArtist, the EventBus default. Because getNewList touches
     * views, the event has to be posted from the main thread.
     */
    @Subscribe
    public void onEvent(UpdateArtist event) {
        getNewList(selCatID, selType);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration happens in onStart but removal happens in onDestroyView. The isRegistered
        // check keeps a second onStart, for example after onStop, from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onItemClick(int position) {
        // position comes from ServiceAdapter, which was built on this same listService, so the
        // index lines up with the row the user clicked.
        ServiceModel item = listService.get(position);
        choose(item);
    }

    // Toggles the favourite state of the clicked service
    public void choose (final ServiceModel item){

        // Favourite is compared as text. "1" removes the favourite and "0" adds it; any other
        // value does nothing. A null value throws here.
        if (item.getFav().equals("1")){
            Unfav(item.getID());
        }

        if (item.getFav().equals("0")){
            Fav(item.getID());
        }
    }

    /**
     * Sends the same JSON body as Fav to the same endpoint, so the direction of the change is not
     * part of the request. On success, the list is reloaded to show the new state.
     */
    public void Unfav(final String id) {

        String[] data = func.request();
        JSONObject objSend = new JSONObject();

        // If a put throws, the exception is only printed and the body is sent with whatever fields
        // were already added.
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("MemberID", memberID);
            objSend.put("MerchantID", id);

            // toString(2) pretty-prints with two-space indentation, for the log only.
            Log.d("POST", objSend.toString(2));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Uses context.getString instead of the fragment's getString. The fragment getString
        // throws once the fragment is detached, while the Context call does not.
        String url = context.getString(R.string.mainurl) + "servicefavourites/updatestatus";
        StringEntity entity = null;
        try {
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A separate client from the field, so the cancelRequests call in onDestroyView does not
        // reach this call. The recyclerView check below stands in for that.
        AsyncHttpClient client = new AsyncHttpClient();

        client.post(context, url, entity, "application/json",
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        // The handler may outlive the view. unbind sets recyclerView to null, and
                        // this return stops the handler from toasting or reloading into a
                        // destroyed view.
                        if (recyclerView == null) return;

                        if (statusCode == 200) {
                            if (responseString != null) {
                                Log.e("DeleteOK:", responseString);
                                try {
                                    JSONObject response = new JSONObject(
                                            responseString);

                                    // The server's Status text is shown as-is. A reply without
                                    // "Status" goes to the catch, which shows the network error
                                    // toast and skips the reload.
                                    String Status = response.getString("Status");

                                    Toast.makeText(context,
                                            Status,
                                            Toast.LENGTH_SHORT).show();

                                    ServiceModel item = new ServiceModel();
                                    item.setFav("0");

                                    // The list is refetched from the server instead of editing the
                                    // clicked model, so the favourite flag shown always comes from
                                    // the server.
                                    getNewList(selCatID, selType);

                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    Toast.makeText(context,
                                            "Network error. Please try again.",
                                            Toast.LENGTH_LONG).show();

                                }

                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {

                        // A failure body with a "Message" field shows that message. A body that
                        // cannot be parsed shows nothing, and a null body shows the network error
                        // toast.
                        if (responseString != null) {
                            Log.e("RESPONSE", responseString);
                            try {
                                JSONObject jObj = new JSONObject(responseString);
                                String Msg = jObj.getString("Message");

                                Toast.makeText(
                                        context,
                                        Msg,
                                        Toast.LENGTH_SHORT).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(
                                    context,
                                    "Network error. Please try again.",
                                    Toast.LENGTH_LONG).show();
                        }

                    }

                });
    }

    /**
     * Mirrors Unfav, with the same body, endpoint, separate client and handlers. The paths differ
     * only in which favourite value choose saw before the call.
     */
    public void Fav(final String id) {

        String[] data = func.request();
        JSONObject objSend = new JSONObject();

        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("MemberID", memberID);
            objSend.put("MerchantID", id);

            Log.d("POST", objSend.toString(2));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String url = context.getString(R.string.mainurl) + "servicefavourites/updatestatus";
        StringEntity entity = null;
        try {
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();

        client.post(context, url, entity, "application/json",
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        // Same guard as in Unfav: once unbind has cleared recyclerView, the reply
                        // is ignored.
                        if (recyclerView == null) return;

                        if (statusCode == 200) {
                            if (responseString != null) {
                                Log.e("DeleteOK:", responseString);
                                try {
                                    JSONObject response = new JSONObject(
                                            responseString);

                                    // Missing "Status" goes to the catch, which shows the network
                                    // error toast and skips the reload.
                                    String Status = response.getString("Status");

                                        Toast.makeText(context,
                                                Status,
                                                Toast.LENGTH_SHORT).show();


                                        ServiceModel item = new ServiceModel();
                                        item.setFav("1");

                                        // The refresh reuses the category and type remembered by
                                        // the last successful loadData.
                                        getNewList(selCatID, selType);

                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    Toast.makeText(context,
                                            "Network error. Please try again.",
                                            Toast.LENGTH_LONG).show();

                                }

                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {

                        if (responseString != null) {
                            Log.e("RESPONSE", responseString);
                            try {
                                JSONObject jObj = new JSONObject(responseString);
                                String Msg = jObj.getString("Message");

                                Toast.makeText(
                                        context,
                                        Msg,
                                        Toast.LENGTH_SHORT).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(
                                    context,
                                    "Network error. Please try again.",
                                    Toast.LENGTH_LONG).show();
                        }

                    }

                });
    }

    // Reloads the list without showing the loading indicator
    public void getNewList(String id, String type) {
        // Unlike getList, it leaves the current list visible while the request runs, so a
        // favourite toggle or an UpdateArtist event does not flash the loading panel.
        recyclerView.setVisibility(View.VISIBLE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);

        String[] data = func.request();
        final String url = getString(R.string.mainurl) + "service/index?MemberID="+ memberID +"&CategoryID=" + id + "&Type=" + type +"&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);
        // Runs on the field client, so onDestroyView cancels it together with getList's requests.
        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("ServiceListOK:", responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);

                            JSONArray content = response.getJSONArray("Content");
                            listService = new ArrayList<>();
                            for (int c = 0; c < content.length(); c++) {
                                final JSONObject obj = content.getJSONObject(c);
                                final String id = obj.getString("ID");
                                final String name = obj.getString("Name");
                                final String rating = obj.getString("Rating");
                                final String fav = obj.getString("Favourite");
                                final String type = obj.getString("Type");
                                final String description = obj.getString("Description");

                                // Each URL goes into both imageList and imageArray. Both are
                                // passed to the model in the same order, through setImage and
                                // setImageArray. getList fills only setImage.
                                ArrayList<String> imageArray = new ArrayList<>();
                                List<String> imageList = new ArrayList<>();
                                JSONArray image = obj.getJSONArray("ImageURL");
                                for (int d=0; d<image.length(); d++) {
                                    String img = image.getString(d);
                                    imageList.add(img);
                                    imageArray.add(img);
                                }

                                ServiceModel sm = new ServiceModel();
                                sm.setID(id);
                                sm.setName(name);
                                sm.setRating(rating);
                                sm.setFav(fav);
                                sm.setType(type);
                                sm.setImage(imageList);
                                sm.setDescription(description);
                                sm.setImageArray(imageArray);

                                listService.add(sm);

                            }

                            // Same outcome as getList: rows show the list with a new adapter bound
                            // to this fragment, and no rows show the no-result panel.
                            if (listService.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);

                                mAdapter = new ServiceAdapter(context, listService);
                                mAdapter.setListener(FragmentArtist.this);
                                recyclerView.setAdapter(mAdapter);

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

                loading.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // As in getList, a failure body is only logged and parsed. The toast appears only
                // when the body is null.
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

    @Override
    public void onResume() {
        super.onResume();

    }

}
