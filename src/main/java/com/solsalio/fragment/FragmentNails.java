/*
 * Lists services from the service index endpoint for the signed-in member, keeping only entries
 * whose CategoryID is 4. No request starts in onCreateView; loading begins only when loadData is
 * called with a category ID and type. Those two values are remembered in selCatID and selType.
 * getList sends a signed GET request, and its handler builds listService, installs a new
 * ServiceHomeAdapter and switches between the list, loading and no-result panels. The fragment
 * registers on the default EventBus in onStart and repeats the last remembered query on each
 * UpdateArtist event; onDestroyView unbinds, unregisters and cancels pending requests.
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
import com.solsalio.adapter.ServiceHomeAdapter;
import com.solsalio.event.UpdateArtist;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ServiceModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNails extends Fragment {

    Context context;
    Functions func;
    /**
     * Replaced with a new list on each parsed 200 response.
     */
    List<ServiceModel> listService;
    ServiceHomeAdapter mAdapter;
    /**
     * Taken from the session when the view is created and sent as MemberID.
     */
    String memberID;
    private Unbinder unbinder;

    /**
     * Requests carry context so that onDestroyView can cancel them together.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    SessionManager session;

    /**
     * Holds the last category ID and type passed to loadData while online, which onEvent reuses.
     * Both stay null until the first online loadData, and a null concatenated into the URL becomes
     * the text null.
     */
    String selCatID;
    String selType;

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
        View view = inflater.inflate(R.layout.fragment_nails, container, false);
        // Must run before any bound view is used; the Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(FragmentNails.this, view);

        context = getActivity();

        func = new Functions(context);
        session = new SessionManager(context);

        memberID = session.getId();

        rLoading.start();

        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        // The view is returned with no request in flight; the list fills only after loadData runs.
        recyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases bound views, stops EventBus delivery to onEvent and cancels this context's
        // pending requests, interrupting any that are already running.
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        client.cancelRequests(context, true);
    }

    /**
     * Connectivity is checked first. The query is saved only when online, so an offline call keeps
     * the previous selCatID and selType for the next UpdateArtist event.
     */
    public void loadData(String id, String type) {
        func = new Functions(context);
        if (func.isOnline()) {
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
     * Shows only the loading panel until the handler decides between the list and the no-result
     * panel.
     */
    public void getList(String id, String type) {
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // The three values from func.request() become PublicKey, Timestamp and Hash, in that
        // order.
        String[] data = func.request();

        // The query carries MemberID, CategoryID and Type plus the three signing values.
        String url = getString(R.string.mainurl) + "service/index?MemberID=" + memberID + "&CategoryID=" + id
                + "&Type=" + type + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);
        // Asynchronous: the handler runs after this method has returned.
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
                // Only status 200 is parsed. Other success codes just hide the loading panel and
                // leave both other panels hidden.
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("ServiceListOK:", responseString);
                        try {
                            // The reply must be an object whose Content field is an array. If it
                            // is not, JSONException sends control to the catch and the no-result
                            // panel shows.
                            JSONObject response = new JSONObject(responseString);
                            JSONArray content = response.getJSONArray("Content");

                            listService = new ArrayList<ServiceModel>();

                            for (int c = 0; c < content.length(); c++) {
                                JSONObject obj = content.getJSONObject(c);

                                // Read as an int for every element, even ones that are later
                                // skipped, so each element must carry a numeric CategoryID.
                                int catid = obj.getInt("CategoryID");

                                // Only elements with CategoryID 4 become rows, whatever id was
                                // requested. For Content with CategoryID values 4, 2 and 4, two
                                // rows result.
                                if (catid == 4) {
                                    String id = obj.getString("ID");
                                    String name = obj.getString("Name");
                                    String rating = obj.getString("Rating");
                                    String fav = obj.getString("Favourite");
                                    String type = obj.getString("Type");

                                    // ImageURL must be an array; its order is kept in imageList.
                                    List<String> imageList = new ArrayList<String>();
                                    JSONArray image = obj.getJSONArray("ImageURL");
                                    for (int d = 0; d < image.length(); d++) {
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

                                    listService.add(sm);
                                }
                            }

                            // When Content is empty or no element passes the filter, the no-result
                            // panel shows instead.
                            if (listService.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);
                                mAdapter = new ServiceHomeAdapter(context, listService);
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
                // Runs after every success callback, including non-200 codes and parse errors, so
                // loading never stays visible.
                loading.setVisibility(View.GONE);
            }
        });
    }

    @Subscribe
    public void onEvent(UpdateArtist event) {
        loadData(selCatID, selType);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart may repeat during one view's life. This check avoids a second register call,
        // which the default EventBus rejects.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
