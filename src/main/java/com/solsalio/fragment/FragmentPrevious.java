/*
 * Lists completed appointments for the member id from SessionManager. The list is loaded when the
 * view is created and again whenever an UpdatePrevious event is posted. Both triggers first check
 * func.isOnline; they then either call getList or show the empty panel with a toast. getList sends
 * a signed GET request, and its success callback turns each Content entry, with any Product items,
 * into an OrderModel for a PreviousAdapter. Registration with the default EventBus happens in
 * onStart. onDestroyView unregisters, unbinds the views and cancels every pending request.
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
import com.solsalio.adapter.PreviousAdapter;
import com.solsalio.event.UpdatePrevious;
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

public class FragmentPrevious extends Fragment {

    private Unbinder unbinder;
    /**
     * A new adapter is created for each non-empty result.
     */
    PreviousAdapter mAdapter;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.loading) LinearLayout loading;
    @BindView(R.id.noresult) LinearLayout noresult;
    @BindView(R.id.rLoading) RotateLoading rLoading;
    Context context;
    /**
     * cancelAllRequests in onDestroyView stops every request from this client, whatever context it
     * was sent with.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    SessionManager session;
    Functions func;
    String memberID;
    /**
     * Replaced with a new list on each successful parse.
     */
    List<OrderModel> orderList;

    public FragmentPrevious() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_previous, container, false);

        // The bound views exist only between this call and unbind in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        // Read once here and sent as MemberID in every request made while this view exists.
        memberID = session.getId();
        rLoading.start();

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        // Loading is tied to view creation, not to onResume, so returning to this screen does not
        // reload. An UpdatePrevious event is the only other trigger. When offline, no request is
        // sent and the screen goes straight to the empty panel.
        if (func.isOnline()) {
            getList();
        }
        else {
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Adds nothing to the default behaviour; reloads come only from view creation and events.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
        // Matches the registration in onStart. No UpdatePrevious event reaches this fragment until
        // onStart registers it again.
        EventBus.getDefault().unregister(this);
        // Cancelling with true lets in-flight requests be interrupted, so their callbacks do not
        // run against views that were just unbound.
        client.cancelAllRequests(true);
    }

    public void getList()
    {
        // Reset to the loading state on every call, including calls made by an event while a list
        // is already shown.
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // The first three values of func.request() sign the request as public key, timestamp and
        // hash. Status=Completed limits the results to completed appointments.
        String[] data = func.request();
        String url = getString(R.string.mainurl)+"appointment/index?Status=Completed&MemberID="+memberID+
                "&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        Log.d("URL", url);
        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // With a body the error is only logged and parsed. Without one, the user sees the
                // network toast. Either way the screen ends on the empty panel.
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

                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headerArray, String responseString) {
                // Only a 200 with a non-null body is handled. For any other success status the
                // views are left untouched, so the loading panel stays visible.
                if(statusCode==200 && responseString!=null)
                {
                    Log.e("OrderListOK:", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        JSONArray content = response.getJSONArray("Content");
                        orderList = new ArrayList<>();

                        // Each entry must carry every key read below. Reviewed must convert to
                        // int, while the other values are read as strings, so numeric fields
                        // become text. A missing key throws and discards the whole list.
                        for (int c = 0; c < content.length(); c++)
                        {
                            JSONObject obj = content.getJSONObject(c);
                            String id = obj.getString("ID");
                            String sname = obj.getString("MerchantName");
                            String name = obj.getString("ServiceName");
                            String serviceid = obj.getString("ServiceID");
                            String rating = obj.getString("Rating");
                            String code = obj.getString("Code");
                            String status = obj.getString("Status");
                            String date = obj.getString("DateAppointment");
                            String rated = obj.getString("AlreadyRate");
                            String delete = obj.getString("Delete");
                            String type = obj.getString("Type");
                            int reviewed = obj.getInt("Reviewed");
                            // MerchantName is stored through setServicename and ServiceName
                            // through setName; the setter names do not match the keys.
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
                            om.setReviewed(reviewed);

                            // Product is optional: without it setItems is not called for that
                            // order. Each product needs ProductName and Price, so two products
                            // give a two-item list in response order.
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

                        // ButterKnife nulls the bound fields on unbind, so a late response skips
                        // the view updates.
                        if (recyclerView != null) {
                            // An empty Content array shows the empty panel rather than an empty
                            // list.
                            if(orderList.size()>0) {
                                mAdapter = new PreviousAdapter(context, orderList);
                                recyclerView.setAdapter(mAdapter);
                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noresult.setVisibility(View.VISIBLE);
                            }

                        }

                    } catch (JSONException e) {
                        // A parse error is only logged. The list and the empty panel stay as
                        // getList left them, and the loading panel is still hidden just below.
                        e.printStackTrace();
                    }
                    // Guarded against an unbound view. This runs after the try, whether parsing
                    // succeeded or failed, but only inside the 200 branch.
                    if (loading != null) {
                        loading.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    /**
     * Uses the default thread mode, so it runs on the posting thread. The view changes here
     * therefore require UpdatePrevious to be posted from the main thread.
     */
    @Subscribe
    public void onEvent(UpdatePrevious event){
        // Same online check as at view creation. When online, getList resets the panels itself.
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
        // EventBus throws if the same object registers twice, and onStart runs each time the
        // fragment starts again, so the registration is checked first.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

}
