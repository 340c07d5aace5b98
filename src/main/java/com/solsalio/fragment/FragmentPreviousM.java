/*
 * Lists completed appointments, requested with the session id sent as MerchantID, using the
 * fragment_current layout and a PreviousAdapterM. onCreateView shows the loading panel at once and
 * defers the online check and the first request by 300 ms. An UpdatePreviousM event repeats that
 * check later. getList sends a signed GET request and turns each Content entry, with any Product
 * items, into an OrderModel. EventBus registration starts in onStart and ends in onDestroyView,
 * which also unbinds the views and cancels all requests.
 */
package com.solsalio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.solsalio.adapter.PreviousAdapterM;
import com.solsalio.event.UpdatePreviousM;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ItemModel;
import com.solsalio.model.OrderModel;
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

public class FragmentPreviousM extends Fragment {

    private Unbinder unbinder;
    /**
     * A fresh adapter is built for each non-empty result.
     */
    PreviousAdapterM mAdapter;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.loading) LinearLayout loading;
    @BindView(R.id.noresult) LinearLayout noresult;
    @BindView(R.id.rLoading) RotateLoading rLoading;
    Context context;
    /**
     * Shared by all requests from this fragment; cancelAllRequests in onDestroyView stops every
     * one of them.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    SessionManager session;
    Functions func;
    String memberID;
    /**
     * Rebuilt on each successful parse.
     */
    List<OrderModel> orderList;

    public FragmentPreviousM() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates fragment_current, so each view id bound below must exist in that layout for
        // binding to succeed.
        View view = inflater.inflate(R.layout.fragment_current, container, false);

        unbinder = ButterKnife.bind(this, view);
        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        memberID = session.getId();
        // Started once per view creation; later loads only toggle the loading panel.
        rLoading.start();

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        // Set before the delay so the screen already shows the loading state during the 300 ms
        // wait.
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // A Handler created here posts to the main thread's looper. The check and request run 300
        // ms later on the main thread, unless the view has been destroyed by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (recyclerView == null) return;
                // When offline, nothing is requested and the loading panel gives way to the empty
                // panel with a toast.
                if (func.isOnline()) {
                    getList();
                }
                else {
                    recyclerView.setVisibility(View.GONE);
                    noresult.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }, 300);

        return view;
    }

    /**
     * Adds nothing to the default; reloads come from the delayed start and from events.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
        // Ends the event subscription that onStart began, together with the views.
        EventBus.getDefault().unregister(this);
        // Interrupts in-flight requests so no callback runs against the views unbound just above.
        client.cancelAllRequests(true);
    }

    public void getList()
    {
        // The panels are reset on every call, so an event-driven reload hides a list that is
        // already shown.
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // func.request() supplies the public key, timestamp and hash, in that order, that sign the
        // URL.
        String[] data = func.request();
        // The session id is sent as MerchantID, not MemberID, so the server filters completed
        // appointments on that field.
        String url = getString(R.string.mainurl)+"appointment/index?Status=Completed&MerchantID="+memberID+
                "&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        Log.d("URL", url);
        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only a null body, meaning no response, triggers the toast. An error body is
                // logged and parsed, but the screen still ends on the empty panel.
                if(responseString!=null)
                {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject object = new JSONObject(responseString);
                        object.getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

                // Every failure path lands here, hiding the loading panel.
                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headerArray, String responseString) {
                // Any success status other than 200, or an empty body, skips parsing and leaves
                // the loading panel showing.
                if(statusCode==200 && responseString!=null)
                {
                    Log.e("OrderListOK:", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        JSONArray content = response.getJSONArray("Content");
                        orderList = new ArrayList<>();

                        // Each entry needs all the keys read below as strings; one missing key
                        // throws and no list is shown.
                        for (int c = 0; c < content.length(); c++)
                        {
                            JSONObject obj = content.getJSONObject(c);
                            String id = obj.getString("ID");
                            // MemberName goes into the servicename field through setServicename,
                            // and ServiceName goes into name.
                            String sname = obj.getString("MemberName");
                            String name = obj.getString("ServiceName");
                            String serviceid = obj.getString("ServiceID");
                            String rating = obj.getString("Rating");
                            String code = obj.getString("Code");
                            String status = obj.getString("Status");
                            String date = obj.getString("DateAppointment");
                            // Rated is fixed to "1" for every order instead of being read from the
                            // response. Reviewed is not read at all, so setReviewed is never
                            // called in this fragment.
                            String rated = "1";
                            String delete = obj.getString("Delete");
                            String type = obj.getString("Type");
                            OrderModel om = new OrderModel();
                            om.setID(id);
                            om.setServicename(sname);
                            om.setServiceid(serviceid);
                            om.setName(name);
                            om.setRating(rating);
                            om.setCode(code);
                            om.setStatus(status);
                            om.setDate(date);
                            om.setRated(rated);
                            om.setDelete(delete);
                            om.setType(type);

                            // Product items are optional per order. Each one needs ProductName and
                            // Price, and they are kept in response order.
                            if(obj.has("Product"))
                            {
                                JSONArray product = obj.getJSONArray("Product");
                                List<ItemModel> listItem = new ArrayList<>();
                                for(int d = 0; d < product.length(); d++)
                                {
                                    JSONObject productObj = product.getJSONObject(d);
                                    String pname = productObj.getString("ProductName");
                                    String pprice = productObj.getString("Price");

                                    ItemModel im = new ItemModel();
                                    im.setName(pname);
                                    im.setPrice(pprice);
                                    listItem.add(im);
                                }
                                om.setItems(listItem);
                            }

                            orderList.add(om);
                        }

                        // Null once ButterKnife has unbound the view, so a response that arrives
                        // late changes no views.
                        if (recyclerView != null) {
                            if(orderList.size()>0) {
                                mAdapter = new PreviousAdapterM(context, orderList);
                                recyclerView.setAdapter(mAdapter);
                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noresult.setVisibility(View.VISIBLE);
                            }

                        }

                    } catch (JSONException e) {
                        // A parse error is logged only; the loading panel is still hidden by the
                        // guarded step below.
                        e.printStackTrace();
                    }
                    // Reached after every 200 response with a body, whether or not parsing
                    // succeeded.
                    if (loading != null) {
                        loading.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    /**
     * Delivered on the thread that posts UpdatePreviousM, and it touches views, so posting must
     * happen on the main thread.
     */
    @Subscribe
    public void onEvent(UpdatePreviousM event){
        if (func.isOnline()) {
            getList();
        }
        else {
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering an already registered subscriber throws, and onStart can run several times,
        // so the guard keeps the registration single.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }
}
