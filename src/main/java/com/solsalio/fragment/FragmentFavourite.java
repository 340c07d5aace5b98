/*
 * Shows the signed-in member's favourite services as a vertical list fetched from the server. When
 * the view is created it binds its views, reads the member ID from the session and calls loadData.
 * When offline, loadData shows the no-result panel; otherwise it hands over to getList for the
 * HTTP request. The response callbacks build ServiceModel items and switch between the list, the
 * no-result panel and the loading panel. The fragment stays registered on the default EventBus
 * from onStart until onDestroyView, and each UpdateArtist event repeats the load.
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
import com.solsalio.adapter.ServiceFavouriteAdapter;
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

public class FragmentFavourite extends Fragment {

    /**
     * Each fragment has its own client, and onDestroyView cancels the requests started with this
     * context, interrupting any that are still running.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    private final static String ARG_TEXT = "android.arg.text";
    Functions func;
    Context context;
    SessionManager session;

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    ServiceFavouriteAdapter mAdapter;
    @BindView(R.id.noresult) LinearLayout noresult;
    @BindView(R.id.loading) LinearLayout loading;
    @BindView(R.id.rLoading) RotateLoading rLoading;

    List<ServiceModel> listService;

    private Unbinder unbinder;

    /**
     * Read once in onCreateView; every later reload, including those triggered by events, queries
     * with this same ID.
     */
    String memberID;

    /**
     * Stores the text in the arguments under ARG_TEXT; the instance comes from the public
     * no-argument constructor, which the framework also needs when it recreates the fragment.
     */
    public static Fragment newInstance(String text, int color) {
        Fragment frag = new FragmentFavourite();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        frag.setArguments(args);
        return frag;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_favourite, container, false);
        // Views must be bound and context set before loadData runs, since both its offline branch
        // and getList use the bound panels and context.
        unbinder = ButterKnife.bind(this, view);
        context=getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        memberID = session.getId();

        rLoading.start();

        // Declares that adapter contents never change the RecyclerView's own size, letting it skip
        // a full relayout when items change.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        loadData();

        return view;
    }

    public FragmentFavourite() {
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Pairs with the register call in onStart; after this no UpdateArtist events arrive until
        // onStart registers the fragment again.
        EventBus.getDefault().unregister(this);

        client.cancelRequests(context, true);
    }

    /**
     * Called on first view creation and on each UpdateArtist event. When offline it never contacts
     * the server and leaves only the no-result panel visible.
     */
    public void loadData(){
        func = new Functions(context);
        if(func.isOnline() == true) {
            getList();
        }
        else {
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the list and the no-result panel and shows the loading panel first, so only the
     * spinner is visible while the request is pending.
     */
    public void getList(){
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // The three values fill the PublicKey, Timestamp and Hash query parameters in that order,
        // so the array must have at least three elements.
        String data[] = func.request();

        String url = getString(R.string.mainurl)+"servicefavourites/index?MemberID="+memberID+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        Log.d("URL", url);

        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A body that comes with a failure is only logged, and a toast appears only when
                // no body came back; either way the list is hidden and the no-result panel shown.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String message = jsonObject.getString("Message");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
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
                // Any other status or a null body skips parsing, and only the loading panel is
                // hidden below, so neither the list nor the no-result panel shows.
                if (statusCode == 200 && responseString != null) {
                    Log.e("ServiceListOK:", responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONArray content = jsonObject.getJSONArray("Content");
                        String id;
                        String name;
                        String rating;
                        String fav;
                        String type;
                        String description;

                        // A fresh list on each response replaces the previous results instead of
                        // appending to them.
                        listService = new ArrayList<>();
                        for (int c = 0; c < content.length(); c++) {
                            JSONObject obj = content.getJSONObject(c);
                            // getString throws JSONException for a missing key, so a single entry
                            // lacking ID, MerchantName, Rating, Type, Favourite or Description
                            // aborts the whole parse and ends in the no-result branch of the
                            // catch.
                            id = obj.getString("ID");
                            name = obj.getString("MerchantName");
                            rating = obj.getString("Rating");
                            type = obj.getString("Type");
                            fav = obj.getString("Favourite");
                            description = obj.getString("Description");

                            List<String> imageList = new ArrayList<>();
                            // Each entry carries an array of image URLs, which are copied in
                            // order: an ImageURL array of three strings gives that model a
                            // three-element image list, and an empty array gives an empty list.
                            JSONArray objArrayGallery = obj.getJSONArray("ImageURL");
                            for (int d=0; d < objArrayGallery.length(); d++) {
                                String img = objArrayGallery.getString(d);
                                imageList.add(img);
                            }

                            ServiceModel sm = new ServiceModel();
                            sm.setID(id);
                            sm.setName(name);
                            sm.setRating(rating);
                            sm.setFav(fav);
                            sm.setImage(imageList);
                            sm.setType(type);
                            sm.setDescription(description);

                            listService.add(sm);
                        }

                        // ButterKnife's unbind clears the bound views, so after onDestroyView this
                        // check keeps a late response from touching them.
                        if(recyclerView!=null){
                            if (listService.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);

                                // A new adapter is built on each successful load rather than
                                // updating the previous one.
                                mAdapter = new ServiceFavouriteAdapter(context, listService);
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

                if(loading!=null){
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }

    // Reloads the list when an UpdateArtist event is posted
    @Subscribe
    public void onEvent(UpdateArtist event){
        // A subscriber with no threadMode runs on the posting thread, and loadData changes views,
        // so UpdateArtist must be posted from the main thread.
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run again after each onStop while the view lives, but unregistering happens
        // only in onDestroyView. EventBus throws if the same subscriber registers twice, so this
        // check skips the second call.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }
}
