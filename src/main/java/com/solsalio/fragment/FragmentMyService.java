/*
 * Shows the signed-in merchant's services as a vertical list fetched from the server, with a
 * floating button that opens AddService. onCreateView binds the views, reads the member ID from
 * the session and calls loadData. loadData either calls getList or, when offline, shows the
 * no-result panel. getList builds a signed GET URL, and its handler fills listProduct, installs a
 * new ProductAdapterM and toggles the recycler, loading and no-result panels so that one outcome
 * shows. The fragment registers on the default EventBus in onStart and reloads on each
 * UpdateMyService event; onDestroyView undoes the binding, the registration and any pending
 * requests.
 */
package com.solsalio.fragment;

import android.content.Context;
import android.content.Intent;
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
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solsalio.R;
import com.solsalio.activity.AddService;
import com.solsalio.adapter.ProductAdapterM;
import com.solsalio.event.UpdateMyService;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ProductModel;
import com.github.clans.fab.FloatingActionButton;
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

public class FragmentMyService extends Fragment {

    /**
     * Set to the host activity in onCreateView. The helpers, toasts, adapter and HTTP calls all
     * use it.
     */
    Context context;
    Functions func;
    /**
     * Replaced with a new list on every parsed 200 response, so rows from an earlier load are
     * never mixed with new ones.
     */
    List<ProductModel> listProduct;
    ProductAdapterM mAdapter;
    /**
     * Read once from the session when the view is created and sent as MerchantID in every request.
     */
    String memberID;
    private Unbinder unbinder;

    /**
     * Requests are sent with context so that onDestroyView can cancel them by that same context.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    SessionManager session;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.loading)
    LinearLayout loading;
    @BindView(R.id.noresult)
    LinearLayout noresult;
    @BindView(R.id.rLoading)
    RotateLoading rLoading;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myservice, container, false);
        // Must run before any bound view is touched; the returned Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(FragmentMyService.this, view);

        context = getActivity();

        func = new Functions(context);
        session = new SessionManager(context);

        memberID = session.getId();

        rLoading.start();

        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        // Hides the button while scrolling down and shows it while scrolling up. Moves of 4 pixels
        // or less are ignored, so dy 10 hides it, dy -6 shows it and dy 3 changes nothing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > 4) {
                    if (dy > 0) {
                        fab.hide(true);
                    } else {
                        fab.show(true);
                    }
                }
            }
        });

        // The first load starts as soon as the view exists; later reloads come through onEvent.
        loadData();

        return view;
    }

    /**
     * Checks connectivity first. When offline it shows a short toast and the no-result panel and
     * sends no request.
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

    /**
     * Only opens AddService. This handler does not refresh the list itself; an UpdateMyService
     * event does.
     */
    @OnClick(R.id.fab)
    public void fab() {
        Intent intent = new Intent(context, AddService.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Releases the bound views and ends the EventBus subscription, so onEvent is no longer
        // delivered. It also cancels requests still pending for this context and interrupts any
        // that are already running.
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        client.cancelRequests(context, true);
    }

    /**
     * Shows only the loading panel while the request runs. The handler later hides it and shows
     * either the list or the no-result panel.
     */
    public void getList() {
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // Three values from func.request() are appended in order as PublicKey, Timestamp and Hash.
        String[] data = func.request();

        String url = getString(R.string.mainurl) + "merchant/getproductservice?MerchantID=" + memberID
                + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];

        Log.d("URL", url);
        // Asynchronous: this method returns at once, and the handler runs later with the reply.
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
                // Only status 200 is parsed. Any other success code just hides the loading panel,
                // which leaves both the recycler and the no-result panel hidden as getList set
                // them.
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("ServiceListOK:", responseString);
                        try {
                            // This endpoint replies with a bare JSON array. Each element must
                            // carry all seven fields read below; a missing one throws
                            // JSONException and control passes to the catch.
                            JSONArray content = new JSONArray(responseString);

                            listProduct = new ArrayList<ProductModel>();

                            for (int c = 0; c < content.length(); c++) {
                                JSONObject obj = content.getJSONObject(c);

                                String id = obj.getString("ID");
                                String name = obj.getString("Name");
                                String desc = obj.getString("Description");
                                String price = obj.getString("Price");
                                String type = obj.getString("Type");
                                String categoryname = obj.getString("CategoryName");
                                String categoryid = obj.getString("CategoryID");

                                ProductModel pm = new ProductModel();

                                pm.setID(id);
                                pm.setName(name);
                                pm.setDesc(desc);
                                pm.setPrice(price);
                                pm.setType(type);
                                pm.setCategoryid(categoryid);
                                pm.setCategoryname(categoryname);

                                listProduct.add(pm);
                            }

                            // An empty array such as [] shows the no-result panel instead of an
                            // empty list. A fresh adapter replaces the old one on each load.
                            if (listProduct.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);
                                mAdapter = new ProductAdapterM(context, listProduct);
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
                // Runs for every success callback, including non-200 codes and parse errors, so
                // the loading panel never stays up after a reply.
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
        // onStart can run several times for one view. This check prevents a second register call,
        // which the default EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
