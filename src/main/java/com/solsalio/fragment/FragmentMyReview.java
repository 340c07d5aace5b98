/*
 * Lists the signed-in merchant's reviews fetched from the server, under a header that shows their
 * count. onCreateView binds the views and calls loadData, which checks connectivity before getList
 * requests the list and hands the parsed ReviewModel items to a ReviewAdapter. The content
 * container holds both the header and the list, so the two are shown or hidden together, opposite
 * the empty view. An UpdateMyService event reloads the list while the fragment is registered with
 * EventBus, which lasts from onStart to onDestroyView.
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
import com.solsalio.event.UpdateMyService;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ReviewModel;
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

public class FragmentMyReview extends Fragment {

    Context context;
    Functions func;
    SessionManager session;
    /**
     * Taken from the session and sent as the MerchantID query parameter.
     */
    String memberID;

    /**
     * onDestroyView cancels any request this client still has pending for context.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    private Unbinder unbinder;
    @BindView(R.id.rLoading)
    RotateLoading rLoading;
    @BindView(R.id.loading)
    LinearLayout loading;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.noresult)
    LinearLayout noresult;

    List<ReviewModel> listReview;
    ReviewAdapter mAdapter;
    @BindView(R.id.tvLabel)
    TextView tvLabel;
    /**
     * Wraps the header label and the recycler view so both toggle as one block.
     */
    @BindView(R.id.content)
    LinearLayout content;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review, container, false);
        unbinder = ButterKnife.bind(this, view);

        context = getActivity();
        // Created here and again in loadData; getList uses it for the signed request values.
        func = new Functions(context);
        session = new SessionManager(context);
        memberID = session.getId();

        rLoading.start();
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        loadData();
        return view;
    }

    /**
     * Shared entry point for the first load and for event-driven reloads; when offline, the empty
     * view replaces the content and the spinner.
     */
    public void loadData() {
        func = new Functions(context);
        if (func.isOnline()) {
            getList();
        } else {
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views, stops event delivery, then cancels pending requests,
        // interrupting any that are already running.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        client.cancelRequests(context, true);
    }

    public void getList() {
        // Only the spinner stays visible until a callback chooses between the content and the
        // empty view.
        content.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // The first three entries are sent as the PublicKey, Timestamp and Hash query parameters.
        String[] data = func.request();

        String url = getString(R.string.mainurl) + "servicereview/index?MerchantID=" + memberID + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);

        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A response body is only logged; the toast appears only when there is no body.
                // Both paths end on the empty view.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        String error = obj.getString("Message");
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

                // Only a 200 with a body is parsed. Any other status just hides the spinner, which
                // leaves the content and the empty view both hidden.
                if (statusCode == 200 && responseString != null) {

                    Log.e("ServiceRevOK:", responseString);
                    try {
                        JSONObject object = new JSONObject(responseString);
                        // Each entry needs string ID, MemberName, DatePosted, Description and
                        // Rating keys; any missing key sends control to the catch below.
                        JSONArray reviews = object.getJSONArray("Content");
                        listReview = new ArrayList<>();
                        for (int c = 0; c < reviews.length(); c++) {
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
                        if (listReview.size() > 0) {
                            // The header shows the count, for example "Reviews (3)" for three
                            // entries.
                            tvLabel.setText("Reviews (" + listReview.size() + ")");
                            content.setVisibility(View.VISIBLE);
                            noresult.setVisibility(View.GONE);
                            // A new adapter is installed on every load.
                            mAdapter = new ReviewAdapter(context, listReview);
                            recyclerView.setAdapter(mAdapter);

                        } else {
                            content.setVisibility(View.GONE);
                            noresult.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body or a missing key shows the empty view.
                        content.setVisibility(View.GONE);
                        noresult.setVisibility(View.VISIBLE);
                    }
                }
                // The spinner is hidden after every success callback, whatever the status.
                loading.setVisibility(View.GONE);
            }
        });
    }

    @Subscribe
    public void onEvent(UpdateMyService event) {
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids the error EventBus raises on a duplicate registration when onStart runs
        // again before onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
