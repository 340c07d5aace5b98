/*
 * Shows the gallery images of one merchant in a three-column grid. onCreateView only binds views
 * and prepares the grid; nothing loads until a caller invokes loadData with a merchant ID, which
 * checks connectivity and passes to getList for the HTTP request. The response builds one
 * ServiceModel per image for a GalleryAdapter, and the list, no-result and loading panels switch
 * to match the outcome. The last merchant ID loaded online is kept, so an UpdateArtist event
 * received between onStart and onDestroyView reloads the same gallery.
 */
package com.solsalio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import com.solsalio.adapter.GalleryAdapter;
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

public class FragmentGallery extends Fragment {

    AsyncHttpClient client = new AsyncHttpClient();
    Functions func;

    Context context;

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    GalleryAdapter mAdapter;
    @BindView(R.id.noresult) LinearLayout noresult;
    @BindView(R.id.loading) LinearLayout loading;
    @BindView(R.id.rLoading) RotateLoading rLoading;

    List<ServiceModel> listService;

    SessionManager session;
    private Unbinder unbinder;
    String memberID;

    String selType;
    /**
     * Set only when loadData runs online, right after getList starts; onEvent reuses it, so it
     * stays null until the first online load.
     */
    String selMerchantID;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        unbinder = ButterKnife.bind(this, view);
        context=getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        memberID = session.getId();

        rLoading.start();

        recyclerView.setHasFixedSize(true);
        // Three columns, and the span lookup below gives every position a span of 1, so each image
        // fills one cell: seven images lay out as rows of 3, 3 and 1.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);

        // No load starts here; the bound views exist only from this point on, so loadData must be
        // called after onCreateView.
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);

        client.cancelRequests(context, true);
    }

    /**
     * When offline, a short toast appears and only the no-result panel shows, while selMerchantID
     * keeps its previous value.
     */
    public void loadData(String id){
        func = new Functions(context);
        if(func.isOnline() == true) {
            getList(id);
            selMerchantID = id;
        }
        else {
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }

    public void getList(String id){
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // The three request values fill PublicKey, Timestamp and Hash in that order; the merchant
        // ID goes into the URL exactly as passed in.
        String data[] = func.request();

        String url = getString(R.string.mainurl)+"service/indexgallery?MerchantID="+id+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        Log.d("URL", url);

        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A body that comes with a failure is only logged, and the toast appears only when
                // there is none; the no-result panel is shown in both cases.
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
                // hidden afterwards.
                if (statusCode == 200 && responseString != null) {
                    Log.e("ServiceListOK:", responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONArray content = jsonObject.getJSONArray("Content");
                        String id;

                        listService = new ArrayList<>();
                        for (int c = 0; c < content.length(); c++) {
                            JSONObject obj = content.getJSONObject(c);
                            // getString throws JSONException when ID or ImageURL is missing, so
                            // one incomplete entry discards every entry and leads to the no-result
                            // panel in the catch below.
                            id = obj.getString("ID");

                            ArrayList<String> imageArray = new ArrayList<>();
                            // Here ImageURL is a single string, not an array, so each model gets a
                            // one-element list, and that same list object is set as both its image
                            // list and its image array.
                            String img = obj.getString("ImageURL");
                            imageArray.add(img);

                            ServiceModel sm = new ServiceModel();
                            sm.setImage(imageArray);
                            sm.setImageArray(imageArray);

                            listService.add(sm);
                        }

                        // An empty Content array yields no models and shows the no-result panel
                        // instead of an empty grid.
                        if (listService.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noresult.setVisibility(View.GONE);

                            mAdapter = new GalleryAdapter(context, listService);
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

                // Runs for every success callback, including non-200 and unparseable replies, so
                // the spinner does not stay up after a reply.
                loading.setVisibility(View.GONE);
            }
        });
    }

    // Reloads the gallery when an UpdateArtist event is posted
    @Subscribe
    public void onEvent(UpdateArtist event){
        // Reloads whichever merchant was last loaded online; a later loadData call made while
        // offline does not change what gets reloaded.
        loadData(selMerchantID);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can repeat while the view lives, but unregistering happens only in
        // onDestroyView. EventBus throws when the same subscriber registers twice, so this check
        // skips the second call.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }
}
