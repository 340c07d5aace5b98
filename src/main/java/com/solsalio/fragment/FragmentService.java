/*
 * Shows a merchant's services in a list fetched from a web API. onCreateView inflates the layout,
 * binds the views, starts the spinner and sets up the RecyclerView; it sets the context and helper
 * that later calls depend on, so loadData must come after it. loadData checks connectivity and
 * hands the merchant id to getList(String), which shows the loading state, sends a signed GET
 * request and turns the JSON "Content" array into ProductModel items for a new ProductAdapter.
 * getList() and checkAmount work through that adapter. onDestroyView unbinds the views and cancels
 * pending requests.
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
import com.solsalio.adapter.ProductAdapter;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.model.ProductModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentService extends Fragment {

    private Unbinder unbinder;

    Context context;
    Functions func;
    /**
     * One client per fragment instance; onDestroyView cancels the requests started with this
     * context, interrupting any that are running.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    ProductAdapter mAdapter;
    /**
     * Rebuilt on every successful parse; mAdapter is created from it only when it has at least one
     * item, so both stay null until such a response arrives.
     */
    List<ProductModel> listProduct;

    public static final int NO_QUANTITY = 0;
    public static final int MIN_QUANTITY = 1;
    public static final int MAX_QUANTITY = 10;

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
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The host activity serves as the context for Functions, the toasts, the adapter and the
        // HTTP client, so it has to be set before any request is sent.
        context = getActivity();
        func = new Functions(context);
        rLoading.start();

        // use a linear layout manager
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);


        return view;
    }

    /**
     * When offline, no request is made: a toast appears and the empty-result panel replaces both
     * the list and the spinner.
     */
    public void loadData(String id) {

        func = new Functions(context);
        if (func.isOnline()) {
            getList(id);
        } else {
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Hands back the adapter's list; mAdapter is only assigned after a successful load with items,
     * so this needs such a load first.
     */
    public List<ProductModel> getList() {
        return mAdapter.getList();
    }

    /**
     * Does nothing until a non-empty load has created the adapter; otherwise it asks the adapter
     * to check using the "Service" label.
     */
    public void checkAmount(){
        if(mAdapter!=null){
            mAdapter.check("Service");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound view fields to null, which is why the response callbacks test
        // recyclerView and loading before touching them.
        unbinder.unbind();
        client.cancelRequests(context, true);
    }

    public void getList(String id) {

        // Only the loading panel stays visible while the request runs; the callbacks later show
        // either the list or the empty-result panel.
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        String[] data = func.request();
        // func.request() supplies the public key, timestamp and hash in that order, e.g. id "7"
        // gives mainurl + "service/index?MerchantID=7&PublicKey=" + data[0] + "&Timestamp=" +
        // data[1] + "&Hash=" + data[2].
        String url = getString(R.string.mainurl) + "service/index?MerchantID=" + id + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);

        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure with a body gets the body logged and its "Message" field parsed; a
                // failure without one shows a toast instead. In both cases the empty-result panel
                // is shown.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        new JSONObject(responseString).getString("Message");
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

                // Parsing runs only for a 200 status with a body; other statuses skip to hiding
                // the spinner and leave the list and empty-result panel as they were.
                if (statusCode == 200 && (responseString != null)) {
                    Log.e("ServiceListOK:", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        JSONArray content = response.getJSONArray("Content");
                        listProduct = new ArrayList<>();
                        for (int c = 0; c < content.length(); c++) {
                            JSONObject obj = content.getJSONObject(c);

                            // Each item must carry all six keys; one missing key throws
                            // JSONException, the whole list is dropped and the catch block shows
                            // the empty-result panel.
                            String id = obj.getString("ID");
                            String name = obj.getString("Name");
                            String desc = obj.getString("Description");
                            String price = obj.getString("Price");
                            String type = obj.getString("Type");
                            String company = obj.getString("CategoryName");


                            ProductModel pm = new ProductModel();
                            pm.setID(id);
                            pm.setName(name);
                            pm.setDesc(desc);
                            pm.setPrice(price);
                            pm.setType(type);
                            pm.setCompany(company);

                            listProduct.add(pm);
                        }

                        if (recyclerView != null) {
                            if (listProduct.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);
                                // A fresh adapter is built on each load and replaces the previous
                                // one, so earlier items are not kept.
                                mAdapter = new ProductAdapter(context, listProduct);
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
                // The spinner is hidden whatever the outcome, including non-200 responses and
                // parse errors.
                if (loading != null)
                    loading.setVisibility(View.GONE);
            }
        });
    }

}
