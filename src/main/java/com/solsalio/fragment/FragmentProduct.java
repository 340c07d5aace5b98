/*
 * Shows the product list for one merchant, fetched from the server. onCreateView binds the views,
 * starts the spinner and sets up a vertical list. A caller then passes a merchant ID to loadData,
 * which either fetches the list or, when offline, shows the empty state. The fetch parses the
 * response's Content array into ProductModel objects and installs a fresh ProductAdapter, which
 * getList() and checkAmount() then reach. Context, func and the bound views are set in
 * onCreateView, so loadData must not be called before it.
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

public class FragmentProduct extends Fragment {

    Functions func;
    Context context;
    /**
     * One shared client, so that onDestroyView can cancel every request this fragment started with
     * its context.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    List<ProductModel> listProduct;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.rLoading) RotateLoading rLoading;
    @BindView(R.id.loading) LinearLayout loading;
    @BindView(R.id.noresult) LinearLayout noresult;
    /**
     * Stays null until a fetch returns at least one product. checkAmount() checks for that, but
     * getList() expects the adapter to be set already.
     */
    ProductAdapter mAdapter;
    private Unbinder unbinder;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        // Views are bound before any of them are used, and the Unbinder is kept so that
        // onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);
        context = getActivity();
        func = new Functions(context);

        // The spinner is started once here; later only the visibility of its loading container
        // changes.
        rLoading.start();

        // Tells the RecyclerView that its own size does not depend on its items, so it can skip
        // re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    public void loadData(String id) {

        // Rebuilt with the context from onCreateView on each call, so this runs only after the
        // view has been created.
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
     * Delegates to the adapter, so it needs a successful non-empty load first.
     */
    public List<ProductModel> getList(){
        return mAdapter.getList();
    }

    public void checkAmount() {
        if (mAdapter!=null) {
            // Passes the "Product" tag to the adapter; nothing happens before an adapter exists.
            mAdapter.check("Product");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Stops any in-flight requests tied to this context, interrupting them (true), once the
        // bound views are gone.
        client.cancelRequests(context, true);
    }

    /**
     * Overload of getList that performs the fetch. It hides both the list and the empty state and
     * shows loading until a callback decides what to show.
     */
    public void getList(String id) {

        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        String[] data = func.request();
        // Builds the URL from mainurl + "product/index", the merchant ID and the first three
        // entries of func.request() as PublicKey, Timestamp and Hash. The values are concatenated
        // as they are, so id must already be safe to use in a query string.
        String url = getString(R.string.mainurl) + "product/index?MerchantID="+id+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];

        Log.d("URL", url);
        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // A failure body is logged and parsed; only a missing body produces the
                // network-error toast.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);

                        String message = obj.getString("Message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

                // Every failure ends in the empty state with loading hidden.
                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // Only a 200 response with a non-null body fills the list. Any other code leaves
                // the list hidden and only clears loading below.
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("ProductListOK:", responseString);
                        try {
                            JSONObject obj = new JSONObject(responseString);

                            JSONArray content = obj.getJSONArray("Content");

                            listProduct = new ArrayList<>();

                            // Each item must have ID, Name, Description, Price and Type. A missing
                            // key throws JSONException, which abandons the whole list and shows
                            // the empty state.
                            for (int c = 0; c < content.length(); c++) {

                                JSONObject objData = content.getJSONObject(c);

                                String id = objData.getString("ID");
                                String name = objData.getString("Name");
                                String desc = objData.getString("Description");
                                String price = objData.getString("Price");
                                String type = objData.getString("Type");

                                ProductModel pm = new ProductModel();
                                pm.setID(id);
                                pm.setName(name);
                                pm.setDesc(desc);
                                pm.setPrice(price);
                                pm.setType(type);
                                listProduct.add(pm);
                            }

                            // An empty Content array shows noresult instead of an empty list.
                            if (listProduct.size()>0) {

                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);

                                // Each successful load replaces the previous adapter, and with it
                                // what getList() returns.
                                mAdapter = new ProductAdapter(context, listProduct);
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

                // Loading is hidden on every success callback, whatever the status code or parse
                // result.
                loading.setVisibility(View.GONE);
            }
        });

    }

}
