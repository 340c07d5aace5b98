/*
 * Shows a merchant's upcoming appointments in a pull-to-refresh list and lets the merchant act on
 * each one. A delayed first fetch, a swipe, an UpdateCurrentM bus event, or a finished cancel or
 * reject all lead to getList, which sends a signed GET, turns the JSON Content array into
 * OrderModel objects and hands them to the inner OrderAdapterM. Tapping a row goes through choose,
 * which offers scanning, rescheduling, rejecting, cancelling or contacting the customer. Reject
 * and cancel post a signed JSON body, then post UpdatePreviousM and reload the list. Bus
 * registration happens in onStart, and onDestroyView unbinds the views, unregisters from the bus
 * and cancels requests.
 */
package com.solsalio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.solsalio.R;
import com.solsalio.activity.SelectTime;
import com.solsalio.activity.SimpleScannerActivity;
import com.solsalio.event.UpdateCurrentM;
import com.solsalio.event.UpdatePreviousM;
import com.solsalio.helper.FontLight;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ItemModel;
import com.solsalio.model.OrderModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCurrentM extends Fragment{

    /**
     * Shared by getList and the two POST methods. cancelAppointment and rejectAppointment assign a
     * new instance here, so onDestroyView cancels the requests of whichever instance the field
     * holds at that moment.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Rebuilt on every successful fetch that returns at least one order.
     */
    OrderAdapterM mAdapter;
    /**
     * Supplies the online check, the signed request triple from request() and the date conversion
     * used for rescheduling.
     */
    Functions func;
    /**
     * The host activity, captured in onCreateView; the adapter casts it to Activity, so it must
     * not be a plain Context.
     */
    Context context;
    /**
     * The bound views are assigned by ButterKnife.bind in onCreateView and set back to null by
     * unbind in onDestroyView, so callbacks that can outlive the view check recyclerView for null
     * first.
     */
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.rLoading) RotateLoading rLoading;
    @BindView(R.id.loading) LinearLayout loading;
    @BindView(R.id.noresult) LinearLayout noresult;
    @BindView(R.id.swipeCurrentM) SwipeRefreshLayout swipeCurrentM;
    /**
     * pDialog is the blocking progress dialog shown while a cancel or reject request is in flight;
     * both callbacks of those requests dismiss it.
     */
    MaterialDialog pDialog, dialogC;
    /**
     * Replaced with a fresh list on each parse rather than cleared, so an adapter built earlier
     * keeps its own list.
     */
    List<OrderModel> orderList;
    SessionManager session;
    /**
     * Read once from the session and sent as the MerchantID query value on every fetch.
     */
    String memberID;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_current_m, container,false);
        // Binding has to come before any use of the bound fields below, or they are still null.
        unbinder = ButterKnife.bind(this, v);

        // getActivity is used as the Context for the helpers, dialogs, toasts and the adapter.
        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        memberID = session.getId();

        // Starts the spinner animation inside the loading panel; it is never stopped here, only
        // hidden with its panel.
        rLoading.start();

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        // Initial state is loading: list and empty panel hidden, loading panel shown until the
        // first response or the offline branch replaces it.
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // The first fetch runs 200 ms after the view is built, unless the view is gone by then. It
        // goes through a Handler on the main thread, so the runnable may change views. The loading
        // panel is already visible during the wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If onDestroyView ran during the 200 ms wait, unbind has nulled the fields, so
                // the fetch is skipped.
                if (recyclerView == null) return;
                // When offline no request is made; the empty panel and a short toast are shown
                // instead.
                if (func.isOnline()) {
                    getList();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noresult.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    Toast.makeText(context,"No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }, 200);

        // A swipe calls getList with no online check; the refresh indicator is turned off again in
        // the request callbacks.
        swipeCurrentM.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });
        swipeCurrentM.setColorSchemeResources(android.R.color.holo_blue_dark);

        return v;
    }

    /**
     * Hides list and empty panel, shows the loading panel, then requests the merchant's Upcoming
     * appointments; everything after that happens in the response handler on the calling thread's
     * looper.
     */
    public void getList() {
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // Only the first three entries are used, in this order: public key, timestamp and hash for
        // the signed query.
        String[] data = func.request();

        // With memberID "42" the query becomes
        // appointment/index?Status=Upcoming&MerchantID=42&PublicKey=…&Timestamp=…&Hash=…, appended
        // to the mainurl string resource; the values are concatenated as they are.
        String url = getString(R.string.mainurl) + "appointment/index?Status=Upcoming&MerchantID=" + memberID + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];

        Log.d("URL", url);

        // No request params are passed because every value is already in the URL; the content type
        // argument is given as application/json.
        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // With a body it is logged and parsed as JSON; without one a network-error toast
                // is shown. Either way the code below moves to the empty state and stops the swipe
                // indicator.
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

                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                swipeCurrentM.setRefreshing(false);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final String responseString) {

                // Only a 200 with a body is handled. Any other success status leaves the views as
                // they are, including the visible loading panel.
                if (statusCode == 200 && responseString != null) {

                    Log.e("OrderListOK:", responseString);

                    try {

                        JSONObject response = new JSONObject(responseString);
                        // Content is required; a missing key or bad JSON throws JSONException, is
                        // caught below, and the list and empty panel both stay hidden while
                        // loading is still turned off.
                        JSONArray content = response.getJSONArray("Content");
                        OrderModel om;
                        orderList = new ArrayList<>();
                        // An empty Content array yields an empty orderList, which leads to the
                        // empty panel further down.
                        for (int c = 0; c < content.length(); c++) {
                            JSONObject obj = content.getJSONObject(c);

                            // Every key read with getString or getJSONObject is required; a single
                            // entry missing one aborts the parse of the whole response, not just
                            // that entry.
                            String id = obj.getString("ID");
                            String sname = obj.getString("MemberName");
                            String name = obj.getString("ServiceName");
                            String serviceid = obj.getString("ServiceID");
                            String rating = obj.getString("Rating");
                            String code = obj.getString("Code");
                            String status = obj.getString("Status");
                            String date = obj.getString("DateAppointment");
                            // Rated is fixed at "1" for every order and is not read from the
                            // response.
                            String rated = "1";
                            String delete = obj.getString("Delete");
                            String type = obj.getString("Type");
                            String orderid = obj.getString("OrderID");
                            String remarks = obj.getString("Remarks");
                            String mobileNo = obj.getString("MobileNo");
                            String email = obj.getString("Email");
                            // Address is a nested object whose five string fields are copied flat
                            // onto the model.
                            JSONObject address = obj.getJSONObject("Address");
                            String address1 = address.getString("Address1");
                            String address2 = address.getString("Address2");
                            String postcode = address.getString("Postcode");
                            String city = address.getString("City");
                            String state = address.getString("StateName");

                            om = new OrderModel();
                            om.setID(id);
                            // The model names are crossed: setServicename receives MemberName and
                            // setName receives ServiceName. The adapter shows getName as the
                            // service title and getServicename after "booked by", so the display
                            // comes out right.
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
                            om.setOrderid(orderid);
                            om.setRemarks(remarks);
                            om.setMobile(mobileNo);
                            om.setEmail(email);
                            om.setAddress1(address1);
                            om.setAddress2(address2);
                            om.setPostcode(postcode);
                            om.setCity(city);
                            om.setState(state);

                            // Product is optional. When it is absent setItems is never called, so
                            // the model keeps whatever default OrderModel has.
                            if(obj.has("Product")){
                                JSONArray product = obj.getJSONArray("Product");
                                ItemModel im;
                                List<ItemModel> listItem = new ArrayList<>();
                                // Each product contributes only its name and price, both kept as
                                // the strings the server sent.
                                for (int d = 0; d < product.length(); d++) {
                                    JSONObject productObj = product.getJSONObject(d);

                                    String pname = productObj.getString("ProductName");
                                    String pprice = productObj.getString("Price");
                                    im = new ItemModel();
                                    im.setName(pname);
                                    im.setPrice(pprice);
                                    listItem.add(im);
                                }
                                om.setItems(listItem);
                            }

                            orderList.add(om);
                        }

                        // The response can arrive after the view was destroyed and unbound, in
                        // which case the parsed list is simply dropped.
                        if(recyclerView!=null) {
                            if (orderList.size() > 0) {

                                // A new adapter is created on every reload instead of updating the
                                // old one, which also resets scroll position.
                                mAdapter = new OrderAdapterM(context, orderList);
                                recyclerView.setAdapter(mAdapter);

                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);
                                swipeCurrentM.setRefreshing(false);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noresult.setVisibility(View.VISIBLE);
                                swipeCurrentM.setRefreshing(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs whenever a 200 body was received, even after a parse error, so the
                    // loading panel never stays up in that case.
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        client.cancelAllRequests(true);
    }

    /**
     * The order of these labels matches the which indices tested in choose (0 scan, 1 reschedule,
     * 2 reject, 3 cancel, 4 details); reordering one means reordering the other.
     */
    String[] choices={"Scan QR Code","Reschedule","Reject Appointment","Cancel Appointment","View Customer Details"};
    /**
     * Only two statuses react to a tap: Upcoming opens the action list and Waiting for
     * Cancellation shows an information dialog. Paid, Unpaid and any other status do nothing.
     */
    public void choose(final OrderModel item){
        if(item.getStatus().equals("Upcoming")){
            new MaterialDialog.Builder(context)
                    .title("Please choose one")
                    .items(choices)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which == 0) {
                                // The scanner is started without extras, so nothing about the
                                // chosen appointment is passed to it.
                                Intent intent = new Intent(context,SimpleScannerActivity.class);
                                startActivity(intent);
                            }
                            else if(which==1){
                                Intent intent = new Intent(context,SelectTime.class);
                                // SelectTime receives the appointment date converted by
                                // changeDateFormat3, plus the appointment ID and service ID, under
                                // the keys date, id and serviceId.
                                intent.putExtra("date",func.changeDateFormat3(item.getDate()));
                                intent.putExtra("id",item.getID());
                                intent.putExtra("serviceId",item.getServiceid());
                                startActivity(intent);
                            }
                            else if(which==2){
                                // Delete equal to "0" allows rejection after a confirmation; any
                                // other value shows a refusal dialog whose OK only closes it.
                                if(item.getDelete().equals("0")) {
                                    new MaterialDialog.Builder(context)
                                            .title("Reject Appointment")
                                            .cancelable(false)
                                            .content("Are you sure you want to reject this appointment?")
                                            .positiveText("OK")
                                            .negativeText("CANCEL")
                                            .positiveColor(ContextCompat.getColor(context, R.color.red_pale))
                                            .negativeColor(ContextCompat.getColor(context, R.color.hint))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // The request runs only from the confirmation's OK
                                                    // button; CANCEL and the non-cancelable dialog leave
                                                    // the appointment untouched.
                                                    rejectAppointment(item.getID());
                                                }
                                            })
                                            .show();
                                }
                                else{
                                    new MaterialDialog.Builder(context)
                                            .title("Cannot Cancel")
                                            .cancelable(false)
                                            .content("Sorry you are not allowed to reject upcoming appointment")
                                            .positiveText("OK")
                                            .positiveColor(ContextCompat.getColor(context, R.color.red_pale))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                }
                                            })
                                            .show();
                                }
                            }
                            else if (which == 3) {
                                // Cancelling needs a typed reason, so it goes through the input
                                // dialog instead of a plain confirmation.
                                showReasonInput(item.getID());
                            }
                            else if (which == 4) {
                                new MaterialDialog.Builder(context)
                                        .title("Customer Details")
                                        .content("Name : " + item.getServicename() + "\n\nMobile : " + item.getMobile() + "\n\nEmail : " + item.getEmail() + "\n\nAddress : " + item.getAddress1() + "\n" + item.getAddress2() + "\n" + item.getPostcode() + " " + item.getCity() + " , " + item.getState() + ".")
                                        .positiveText("CALL")
                                        .negativeText("EMAIL")
                                        .positiveColor(ContextCompat.getColor(context, R.color.colorPrimary))
                                        .negativeColor(ContextCompat.getColor(context, R.color.colorPrimary))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // ACTION_DIAL opens the dialer with the number
                                                // filled in. Unlike ACTION_CALL it needs no
                                                // CALL_PHONE grant, which is never asked for.
                                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                callIntent.setData(Uri.parse("tel:"+item.getMobile()));
                                                startActivity(callIntent);
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // A mailto URI with the customer's email as its
                                                // scheme-specific part, so the email app opens with
                                                // only the recipient filled in.
                                                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                                        "mailto",item.getEmail(), null));
                                                startActivity(mailIntent);
                                            }
                                        })
                                        .show();
                            }
                        }
                    })
                    .show();
        }
        else if(item.getStatus().equals("Waiting for Cancellation")){
            // Information only: this dialog has no action besides Dismiss.
            new MaterialDialog.Builder(context)
                    .title("This appointment is waiting for cancellation")
                    .negativeText("Dismiss")
                    .negativeColor(ContextCompat.getColor(context, R.color.hint))
                    .show();
        }
    }

    @Subscribe
    public void onEvent(UpdateCurrentM event){
        if (func.isOnline()) {
            getList();
        } else {
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            Toast.makeText(context,"No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so the check lets onStart run
        // again without that error.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    public void showReasonInput(final String itemId) {
        // getView() is passed only so the inflated layout gets proper layout params; attachToRoot
        // is false, so the view goes into the dialog, not the fragment.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.text_input_dialog, (ViewGroup) getView(), false);
        final EditText input = (EditText) dialogView.findViewById(R.id.input);

        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Do you wish to cancel this order? Customer Service will contact you shortly.")
                .customView(dialogView, false)
                .negativeText("Cancel")
                .positiveText("Proceed")
                .positiveColor(ContextCompat.getColor(context, R.color.red_pale))
                .negativeColor(ContextCompat.getColor(context, R.color.hint))
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .onPositive(null)
                .show();

        // Positive button is wired manually so the dialog stays open until a reason is entered
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                MDButton button = ((MaterialDialog) d).getActionButton(DialogAction.POSITIVE);
                button.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A reason that is empty after trimming, for example "   ", marks the
                        // field with "required" and keeps the dialog open. Otherwise the untrimmed
                        // text is sent, so " late " goes out with its spaces.
                        if (input.getText().toString().trim().length() <= 0) {
                            input.setError("required");
                        } else {
                            cancelAppointment(itemId,input.getText().toString());
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server to cancel one appointment on the merchant's behalf. Offline, only a toast
     * appears; online, a progress dialog blocks until the response, then the list reloads.
     */
    public void cancelAppointment(String id, String reason) {
        if (!func.isOnline()) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        } else {
            // Same signed triple as in getList, here sent in the JSON body rather than the query.
            String[] data = func.request();
            final JSONObject objSend = new JSONObject();
            try {
                objSend.put("PublicKey", data[0]);
                objSend.put("Timestamp", data[1]);
                objSend.put("Hash", data[2]);
                objSend.put("ID", id);
                objSend.put("Reason", reason);
                // CancelBy is always "merchant" from this screen, alongside the reason the user
                // typed.
                objSend.put("CancelBy", "merchant");
                Log.d("POST", objSend.toString(2));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Indeterminate and shown before the request; each callback dismisses it.
            pDialog = new MaterialDialog.Builder(context)
                    .content("Processing, please wait..")
                    .progress(true, 0)
                    .show();
            String url = getString(R.string.mainurl) + "appointment/cancel";
            StringEntity entity = null;
            try {
                // The body is sent as UTF-8 JSON, so non-ASCII characters in the reason survive.
                entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            client = new AsyncHttpClient();
            client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Dismissed first so the toast that follows is not hidden behind it; a JSON
                    // error body supplies its Message as the toast text.
                    pDialog.dismiss();
                    if (responseString != null) {
                        Log.e("RESPONSE", responseString);

                        try {

                            JSONObject response = new JSONObject(responseString);

                            String message = response.getString("Message");

                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    if (statusCode == 200 && responseString != null) {

                        Log.e("DeleteOK:", responseString);

                        try {

                            JSONObject response = new JSONObject(responseString);

                            // The toast shows the server's Status field, not Message as in the
                            // failure path.
                            String message = response.getString("Status");

                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                            // Posted with an empty string for whichever screen subscribes to
                            // UpdatePreviousM, so a list elsewhere can reload as well.
                            EventBus.getDefault().post(new UpdatePreviousM(""));

                            // The reload is inside the try, so a response without Status throws
                            // before reaching it and the list is not refreshed.
                            if (func.isOnline()) {
                                getList();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noresult.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs for every success status, including responses the branch above ignored.
                    pDialog.dismiss();
                }
            });
        }
    }

    /**
     * Same flow as cancelAppointment but for rejection: no reason is needed and no CancelBy field
     * is sent.
     */
    public void rejectAppointment(String id) {
        if (!func.isOnline()) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        } else {
            String[] data = func.request();
            final JSONObject objSend = new JSONObject();
            try {
                objSend.put("PublicKey", data[0]);
                objSend.put("Timestamp", data[1]);
                objSend.put("Hash", data[2]);
                objSend.put("ID", id);
                Log.d("POST", objSend.toString(2));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            pDialog = new MaterialDialog.Builder(context)
                    .content("Processing, please wait..")
                    .progress(true, 0)
                    .show();
            String url = getString(R.string.mainurl) + "appointment/reject";
            StringEntity entity = null;
            try {
                // Uses the single-argument StringEntity, so the library's default charset applies;
                // the content type is supplied separately to post.
                entity = new StringEntity(objSend.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            client = new AsyncHttpClient();
            client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    pDialog.dismiss();
                    if (responseString != null) {
                        Log.e("RESPONSE", responseString);

                        try {

                            JSONObject response = new JSONObject(responseString);

                            String message = response.getString("Message");

                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    if (statusCode == 200 && responseString != null) {

                        Log.e("DeleteOK:", responseString);

                        try {

                            JSONObject response = new JSONObject(responseString);

                            String message = response.getString("Status");

                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                            EventBus.getDefault().post(new UpdatePreviousM(""));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Unlike cancelAppointment, the reload sits outside the try, so it runs
                        // even when the response has no Status field.
                        if (func.isOnline()) {
                            getList();
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noresult.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                    pDialog.dismiss();
                }
            });
        }
    }

    /**
     * Non-static inner class so a row click can call the fragment's choose directly with the
     * tapped order.
     */
    public class OrderAdapterM extends RecyclerView.Adapter<OrderAdapterM.ViewHolder> {

        private Context mContext;
        private List<OrderModel> list;
        private int lastPosition = -1;

        Activity act;
        Functions func;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView tvService,tvMerchant,tvDate,tvChange,tvRemark;
            public FontLight tvMonth,tvDay;
            public RelativeLayout layBg;
            public LinearLayout layRemark;
            public LinearLayout createReview;

            public ViewHolder(View v) {
                super(v);
                // The whole row is the click target; there are no per-widget listeners.
                v.setOnClickListener(this);

                tvService = (TextView)v.findViewById(R.id.tvService);
                tvMerchant = (TextView)v.findViewById(R.id.tvMerchant);
                tvDate = (TextView)v.findViewById(R.id.tvDate);
                tvMonth = (FontLight)v.findViewById(R.id.tvMonth);
                tvDay = (FontLight)v.findViewById(R.id.tvDay);
                layBg = (RelativeLayout)v.findViewById(R.id.layBg);
                tvChange = (TextView)v.findViewById(R.id.tvChange);
                tvRemark = (TextView)v.findViewById(R.id.tvRemark);
                layRemark = (LinearLayout)v.findViewById(R.id.layRemark);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition is used so the click resolves against the adapter's current
                // data rather than the position the row was first bound at.
                OrderModel om = list.get(getAdapterPosition());
                choose(om);
            }
        }

        /**
         * Keeps the given list by reference, so orderList and the adapter share the same list.
         */
        public OrderAdapterM(Context context, List<OrderModel> itemList) {
            this.list = itemList;
            mContext = context;
            act = (Activity)context;
            func = new Functions(context);
        }

        @Override
        public OrderAdapterM.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_upcoming, parent, false);
            return new OrderAdapterM.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final OrderAdapterM.ViewHolder holder, final int i) {

            final OrderModel item = list.get(i);

            // getName holds the server's ServiceName and getServicename holds MemberName, as set
            // during parsing.
            holder.tvService.setText(item.getName().toUpperCase());
            holder.tvMerchant.setText("booked by " + item.getServicename().toUpperCase());
            // A date of "-" means none was set, and the badge reads NO DATE.
            if(item.getDate().equals("-")) {
                holder.tvDate.setText("");
                holder.tvDay.setText("NO");
                holder.tvMonth.setText("DATE");
            }
            else{
                // The date is split on spaces and needs at least three tokens: tokens A B C
                // display as "A at B C". Fewer tokens throw ArrayIndexOutOfBoundsException.
                String newDate = item.getDate().split(" ")[0]+" at "+item.getDate().split(" ")[1]+" "+item.getDate().split(" ")[2];
                Log.d("day",item.getDate());
                holder.tvDate.setText(newDate);
                // The day is the first two characters and the month code is characters 3 and 4, so
                // the first token must be day first with a one-character separator.
                holder.tvDay.setText(item.getDate().substring(0,2));
                String month = item.getDate().substring(3,5);
                // Codes 01 to 11 map to their names; any other value, including a malformed one,
                // falls through to DECEMBER.
                if(month.equals("01")){
                    month = "JANUARY";
                    holder.tvMonth.setText(month);
                }
                else if(month.equals("02")){
                    month = "FEBRUARY";
                    holder.tvMonth.setText(month);
                }
                else if(month.equals("03")){
                    month = "MARCH";
                    holder.tvMonth.setText(month);
                }
                else if(month.equals("04")){
                    month = "APRIL";
                    holder.tvMonth.setText(month);
                }
                else if(month.equals("05")){
                    month = "MAY";
                    holder.tvMonth.setText(month);
                }
                else if(month.equals("06")){
                    month = "JUNE";
                    holder.tvMonth.setText(month);
                }
                else if(month.equals("07")){
                    month = "JULY";
                    holder.tvMonth.setText(month);
                }
                else if(month.equals("08")){
                    month = "AUGUST";
                    holder.tvMonth.setText(month);
                }
                else if(month.equals("09")){
                    month = "SEPTEMBER";
                    holder.tvMonth.setText(month);
                }
                else if(month.equals("10")){
                    month = "OCTOBER";
                    holder.tvMonth.setText(month);
                }
                else if(month.equals("11")){
                    month = "NOVEMBER";
                    holder.tvMonth.setText(month);
                }
                else{
                    month = "DECEMBER";
                    holder.tvMonth.setText(month);
                }
            }

            // Recycled rows may still have the remark hidden from a previous item
            holder.layRemark.setVisibility(View.VISIBLE);

            // Upcoming, Paid and Unpaid share the red_pale badge and differ only in label; Waiting
            // for Cancellation turns black and hides the remark. Any other status only sets the
            // label to CHANGE.
            if(item.getStatus().equals("Upcoming")){
                holder.tvDay.setTextColor(ContextCompat.getColor(mContext,R.color.red_pale));
                holder.tvMonth.setTextColor(ContextCompat.getColor(mContext,R.color.red_pale));
                holder.tvChange.setTextColor(ContextCompat.getColor(mContext,R.color.red_pale));
                holder.tvChange.setText("CHANGE");
            }
            else if(item.getStatus().equals("Paid")){
                holder.tvDay.setTextColor(ContextCompat.getColor(mContext,R.color.red_pale));
                holder.tvMonth.setTextColor(ContextCompat.getColor(mContext,R.color.red_pale));
                holder.tvChange.setTextColor(ContextCompat.getColor(mContext,R.color.red_pale));
                holder.tvChange.setText("PAID");
            }
            else if(item.getStatus().equals("Unpaid")){
                holder.tvDay.setTextColor(ContextCompat.getColor(mContext,R.color.red_pale));
                holder.tvMonth.setTextColor(ContextCompat.getColor(mContext,R.color.red_pale));
                holder.tvChange.setTextColor(ContextCompat.getColor(mContext,R.color.red_pale));
                holder.tvChange.setText("UNPAID");
            }
            else if(item.getStatus().equals("Waiting for Cancellation")){
                holder.tvDay.setTextColor(ContextCompat.getColor(mContext,R.color.black));
                holder.tvMonth.setTextColor(ContextCompat.getColor(mContext,R.color.black));
                holder.tvChange.setTextColor(ContextCompat.getColor(mContext,R.color.black));
                holder.layRemark.setVisibility(View.GONE);
                holder.tvChange.setText("PENDING FOR CANCELLATION");
            }
            else{
                holder.tvChange.setText("CHANGE");
            }

            // The remark text is set even when it will be hidden; an empty remark hides the remark
            // layout regardless of status.
            holder.tvRemark.setText(item.getRemarks());
            if(item.getRemarks().equals("")){
                holder.layRemark.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows rather than failing.
            return (null != list ? list.size() : 0);
        }

        private void setAnimation(View viewToAnimate, int i) {
            if (i > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
                viewToAnimate.startAnimation(animation);
                lastPosition = i;
            }
        }
    }
}
