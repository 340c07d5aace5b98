/*
 * Shows the reviews of one shop in a list. The host must let onCreateView bind the views and set
 * context before it calls loadData with a shop ID and name. loadData checks connectivity and then
 * hands off to getList, which sends a GET request and turns the JSON Content array into
 * ReviewModel items for a new ReviewAdapter. Three panels (content, loading and noresult) are
 * switched so that, after a parsed reply, failure or offline check, either the list or the
 * no-result panel is showing.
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solsalio.R;
import com.solsalio.adapter.ReviewAdapter;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ReviewModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentReview extends Fragment {

    private Unbinder unbinder;
    Context context;
    Functions func;
    SessionManager session;
    /**
     * One client per fragment, so onDestroyView can cancel the requests this fragment started.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    String memberID;

    /**
     * Rebuilt from scratch on each parsed response and handed to a new adapter; it stays null
     * until the first one arrives.
     */
    List<ReviewModel> listReview;

    @BindView(R.id.content)
    LinearLayout content;

    @BindView(R.id.loading)
    LinearLayout loading;

    @BindView(R.id.noresult)
    LinearLayout noresult;

    @BindView(R.id.rLoading)
    RotateLoading rLoading;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.tvLabel)
    TextView tvLabel;

    ReviewAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review, container, false);
        // The views must be bound before the lines below touch rLoading or recyclerView; the
        // unbinder is kept so onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);

        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        memberID = session.getId();

        // The spinner is started once here and is not stopped in this class; only the loading
        // panel around it is shown or hidden.
        rLoading.start();

        //recyclerview
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    public void loadData(String shopId, String shopName) {
        // Precondition: onCreateView has already run, because context and the three panels are set
        // there.
        func = new Functions(context);
        if (func.isOnline()) {
            getList(shopId, shopName);
        } else {
            // Offline: no request is sent and the no-result panel shows at once.
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
            content.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Cancels the pending requests started with this context, so their handlers are not left
        // to update views that were just unbound.
        client.cancelRequests(context, true);
    }

    public void getList(final String id, final String name) {
        // While the request runs, only the loading panel is visible.
        content.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // Entries 0, 1 and 2 of this array go out as PublicKey, Timestamp and Hash, next to the
        // shop ID sent as MerchantID.
        String[] data = func.request();
        String url = getString(R.string.mainurl)+"servicereview/index" +
                "?MerchantID="+id+
                "&PublicKey=" +data[0]+
                "&Timestamp=" +data[1]+
                "&Hash=" +data[2];

        Log.d("URL", url);

        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An error body is only logged; with no body the user gets a network-error toast.
                // In both cases the no-result panel ends up showing.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
                content.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only a 200 with a body is parsed. Otherwise only the loading panel is hidden
                // below, so neither the content panel nor the no-result panel shows.
                if (statusCode == 200 && responseString != null) {
                    Log.e("ServiceRevOK:", responseString);

                    try {
                        JSONObject mainObj = new JSONObject(responseString);
                        // A missing Content array, or a missing field in any item, throws
                        // JSONException, which lands in the catch and shows no-result.
                        JSONArray reviews = mainObj.getJSONArray("Content");

                        listReview = new ArrayList<>();
                        for (int c=0; c<reviews.length(); c++) {
                            JSONObject obj = reviews.getJSONObject(c);

                            String id = obj.getString("ID");
                            String name = obj.getString("MemberName");
                            String date = obj.getString("DatePosted");
                            String review = obj.getString("Description");
                            String rating = obj.getString("Rating");

                            ReviewModel rm = new ReviewModel();
                            rm.setID(id);
                            rm.setName(name);
                            rm.setDate(date);
                            rm.setReview(review);
                            rm.setRating(rating);

                            listReview.add(rm);
                        }

                        // An empty Content array counts as no result.
                        if (listReview.size() > 0) {
                            // name here is the shop name passed to getList, because the per-review
                            // name from the loop is out of scope. For example, shop "spa" with 3
                            // reviews reads "SPA REVIEWS (3)".
                            tvLabel.setText(name.toUpperCase()+" REVIEWS (" + listReview.size() + ")");

                            content.setVisibility(View.VISIBLE);
                            noresult.setVisibility(View.GONE);

                            // Each response gets a new adapter over the list just built, instead
                            // of an update to the old one.
                            mAdapter = new ReviewAdapter(context, listReview);
                            recyclerView.setAdapter(mAdapter);
                        } else {
                            content.setVisibility(View.GONE);
                            noresult.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        content.setVisibility(View.GONE);
                        noresult.setVisibility(View.VISIBLE);
                    }
                }

                // Runs at the end of every success callback, whichever branch was taken.
                loading.setVisibility(View.GONE);
            }
        });
    }
}
