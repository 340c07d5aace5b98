/*
 * Shows the signed-in member's upcoming appointments in a list fetched from the server, and lets
 * the member open a QR code, cancel, or view a receipt for each one. onCreateView binds the views
 * and helpers and starts the first load through getList. getNewList repeats the same GET and
 * parsing without showing the loading panel; it runs after a cancellation succeeds and when an
 * UpdateCurrent event arrives over EventBus. Both loads rebuild orderList and a fresh
 * CurrentAdapter, whose row clicks come back through onItemClick into choose. Each request carries
 * the three values from Functions.request() as PublicKey, Timestamp and Hash, in that order.
 */
package com.solsalio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.solsalio.QRCode.QRCodeEncoder;
import com.solsalio.R;
import com.solsalio.activity.ReceiptView;
import com.solsalio.adapter.CurrentAdapter;
import com.solsalio.event.UpdateCurrent;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ItemModel;
import com.solsalio.model.OrderModel;
import com.solsalio.model.ReceiptModel;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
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

/**
 * Registered as the adapter's listener after each load, so row positions reported by
 * CurrentAdapter are used as indexes into orderList.
 */
public class FragmentCurrent extends Fragment implements CurrentAdapter.Listener{

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView; after unbinding, the
     * bound view fields below are null, which the response handlers check for.
     */
    private Unbinder unbinder;
    /**
     * The list, the loading panel and the empty panel are switched together by each load path to
     * show either rows, a spinner or the no-result message.
     */
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.rLoading) RotateLoading rLoading;
    @BindView(R.id.loading) LinearLayout loading;
    @BindView(R.id.noresult) LinearLayout noresult;

    CurrentAdapter mAdapter;
    Context context;
    Functions func;
    SessionManager session;
    /**
     * Rows of the latest parse; the list is replaced, not appended to, on every load, and
     * onItemClick reads it by position.
     */
    List<OrderModel> orderList;
    /**
     * Read once from SessionManager in onCreateView and sent as MemberID on every list request.
     */
    String memberID;
    /**
     * Serialized with Gson as the receipt screen's "obj2" and "obj" extras in choose; the list
     * parsers build a local OrderModel named om, not this field.
     */
    OrderModel om;
    ReceiptModel rm;
    Activity act;

    /**
     * Shared by getList and getNewList so onDestroyView can cancel their pending requests;
     * cancelAppointment creates its own client instead.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    JSONObject data;

    /**
     * Entries of the Upcoming dialog, matched by index in choose: 0 opens the QR code, 1 asks for
     * a cancel reason, any other index opens the receipt.
     */
    String [] choices = {"QR Code","Cancel Appointment","View Receipt"};

    /**
     * Binds views and creates the helpers first, because getList and the dialogs read context,
     * func and session. The spinner is started, then the list loads if the device is online;
     * offline, the empty panel and a toast appear and no request is made.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_current, container, false);
        unbinder = ButterKnife.bind(this, view);
        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        // The same object as context, typed as Activity so choose can call
        // overridePendingTransition.
        act = (Activity)context;

        memberID = session.getId();

        rLoading.start();

        // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change;
        // LinearLayoutManager stacks rows vertically.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        if(func.isOnline()){
            getList();
        }else{
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            Toast.makeText(context, "No internet connection",Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Initial load: hides the list and empty panel, shows the loading panel, then GETs the
     * upcoming appointments for memberID.
     */
    public void getList(){
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        String[] data = func.request();
        // For example, a request() result of {k, t, h} gives
        // appointment/index?Status=Upcoming&MemberID=<memberID>&PublicKey=k&Timestamp=t&Hash=h,
        // appended to the mainurl string resource.
        String url = getString(R.string.mainurl)+"appointment/index?Status=Upcoming&MemberID="+memberID+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        Log.d("URL",url);
        client.get(context, url,null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // With a body, the failure is logged and its Message field is read; without one, a
                // network-error toast appears. Both cases end on the empty panel.
                if(responseString != null){
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject resp = new JSONObject(responseString);
                        resp.getString("Message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only a 200 with a body is parsed; any other success code changes no panel, so
                // the loading panel stays visible.
                if (statusCode == 200 && responseString != null) {
                    Log.e("OrderListOK:",responseString);
                    try {
                        // Every field is read with getString, which throws when a key is absent,
                        // so one incomplete row stops the loop and the catch skips the adapter
                        // update.
                        JSONObject response = new JSONObject(responseString);
                        JSONArray content = response.getJSONArray("Content");
                        // Assigned a new list rather than cleared, so the adapter from the
                        // previous load keeps its own list object until it is replaced below.
                        orderList = new ArrayList<>();
                        for (int c = 0; c < content.length(); c++) {
                            JSONObject obj = content.getJSONObject(c);
                            String id = obj.getString("ID");
                            // MerchantName goes into setServicename and ServiceName into setName,
                            // as the setter calls below show.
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
                            String orderid = obj.getString("OrderID");
                            String remarks = obj.getString("Remarks");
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
                            om.setOrderid(orderid);
                            om.setRemarks(remarks);

                            // Product is optional; a row without it gets no setItems call and
                            // keeps whatever item list OrderModel holds by default.
                            if(obj.has("Product")) {
                                JSONArray product = obj.getJSONArray("Product");
                                List<ItemModel> listItem = new ArrayList<>();
                                for (int d = 0; d < product.length(); d++) {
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
                        // recyclerView is null once onDestroyView has unbound the views, for
                        // example when the user leaves before the response arrives; the parsed
                        // rows are then not shown.
                        if(recyclerView != null) {
                            // An empty Content array shows the empty panel instead of an empty
                            // list; a non-empty result always gets a new adapter rather than an
                            // update of the old one.
                            if(orderList.size() > 0) {
                                mAdapter = new CurrentAdapter(context, orderList);
                                mAdapter.setListener(FragmentCurrent.this);
                                recyclerView.setAdapter(mAdapter);
                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);
                            }else{
                                recyclerView.setVisibility(View.GONE);
                                noresult.setVisibility(View.VISIBLE);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after both a completed parse and a JSONException; the null check covers
                    // the same unbound case as above.
                    if(loading != null) {
                        loading.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // position comes from CurrentAdapter and must index the same orderList the adapter was
        // built from.
        final OrderModel item = orderList.get(position);
        choose(item);
    }

    public void choose(final OrderModel item){
        // Status must equal "Upcoming" exactly to offer the three choices; any other value gets a
        // dismiss-only dialog saying the appointment awaits cancellation.
        if(item.getStatus().equals("Upcoming")) {
            new MaterialDialog.Builder(context)
                    .title("Please choose one")
                    .items(choices)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if(which == 0){
                                openQR(item.getCode());
                            }else if(which == 1){
                                showReasonInput(item.getID());
                            }else{
                                // The receipt screen receives both models as Gson JSON strings
                                // plus this row's order id; overridePendingTransition follows
                                // startActivity directly so the slide animation applies to that
                                // launch.
                                Intent intent = new Intent(context, ReceiptView.class);
                                intent.putExtra("obj", new Gson().toJson(rm));
                                intent.putExtra("obj2", new Gson().toJson(om));
                                intent.putExtra("orderID",item.getOrderid());
                                startActivity(intent);
                                act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                    })
                    .show();
        }else{
            new MaterialDialog.Builder(context)
                    .title("This appointment is waiting for cancellation")
                    .negativeText("Dismiss")
                    .negativeColor(ContextCompat.getColor(context, R.color.hint))
                    .show();
        }
    }



    /**
     * Asks for a cancellation reason in a dialog that neither Back nor an outside touch can close,
     * leaving Proceed or Cancel as the only ways out. The custom view is inflated against the
     * fragment's root only for layout params and is not attached to it.
     */
    public void showReasonInput(final String itemId){
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.text_input_dialog, (ViewGroup) getView(), false);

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

        // Replace the positive button's handler so the dialog stays open until a reason is entered
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                MDButton proceedButton = ((MaterialDialog)dialog).getActionButton(DialogAction.POSITIVE);

                proceedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Input of only spaces counts as empty, so the field shows "required" and
                        // the dialog stays open; a non-blank reason is sent untrimmed, e.g. " late
                        // " is posted with its spaces.
                        if(input.getText().toString().trim().length() <= 0) {
                            input.setError("required");
                        }else{
                            // The request is only started here; the list reloads later from
                            // cancelAppointment's success handler, not when this dialog closes.
                            cancelAppointment(itemId,input.getText().toString());
                            recyclerView.getItemAnimator().endAnimations();
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }



    /**
     * Posts a JSON body to appointment/cancel holding the three request values, the appointment
     * id, the reason and CancelBy set to member. Offline, it shows a toast and sends nothing.
     */
    public void cancelAppointment(String id, String reason){
        if(!func.isOnline()){
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        }else {
            String[] data = func.request();
            JSONObject objSend = new JSONObject();
            try{
                objSend.put("PublicKey", data[0]);
                objSend.put("Timestamp", data[1]);
                objSend.put("Hash", data[2]);
                objSend.put("ID",id);
                objSend.put("Reason", reason);
                objSend.put("CancelBy","member");
                // toString(2) indents by two spaces for the log only; the body posted below uses
                // the compact toString().
                Log.d("POST",objSend.toString(2));
            }catch (JSONException e){
                e.printStackTrace();
            }
            String url = context.getString(R.string.mainurl)+"appointment/cancel";
            StringEntity entity = null;
            try {
                // The entity carries the JSON with an application/json content type and UTF-8
                // encoding, matching the content type passed to post.
                entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A local client, so cancelAllRequests in onDestroyView does not reach this POST; the
            // null check in onSuccess handles a view destroyed in the meantime.
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(context,url, entity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failure body with a Message field shows that text in a toast; a body
                    // without it is only logged, and a missing body gives the network-error toast.
                    if(responseString != null){
                        Log.e("RESPONSE", responseString);
                        try {
                            JSONObject resp = new JSONObject(responseString);
                            String msg = resp.getString("Message");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Returns before any toast or reload when the views have been unbound.
                    if (recyclerView == null) return;
                    if (statusCode == 200 && responseString != null) {
                        Log.e("DeleteOK:",responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);
                            // The toast shows the response's Status field, then getNewList fetches
                            // the list again so the screen matches the server after the cancel.
                            String msg = response.getString("Status");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                            getNewList();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
        }
    }

    /**
     * Encodes code as a QR bitmap and shows it in a full-screen dialog. The encoder's dimension is
     * the shorter screen side, e.g. 1080 for a 1080 by 1920 display, so the code fits in either
     * orientation.
     */
    public void openQR(String code){
        Dialog dialog = new Dialog(context, R.style.DialogFragment);
        dialog.setContentView(R.layout.dialog_qr);
        ImageView image = (ImageView)dialog.findViewById(R.id.image);

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;

        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(code,
                null,
                "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(),
                smallerDimension);
        // On a WriterException the dialog still opens, with the ImageView left empty.
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            image.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        dialog.show();
        // Stretches the shown dialog's window to the full width and height of the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unbinds the views, unregisters from EventBus and cancels pending list requests on the shared
     * client, interrupting the list requests before they return.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        client.cancelAllRequests(true);
    }

    /**
     * Called by EventBus when an UpdateCurrent event is posted while this fragment is registered;
     * by default EventBus delivers on the posting thread, and the view calls here need the main
     * thread. Online, it refreshes through getNewList; offline, it shows the empty panel and a
     * toast.
     */
    @Subscribe
    public void onEvent(UpdateCurrent event) {
        if(func.isOnline()){
            getNewList();
        }else {
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The check keeps a repeated onStart, such as coming back from the receipt screen, from
        // registering twice, which EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Refresh used after a cancel or an UpdateCurrent event: the same GET as getList, but the
     * current list stays visible and the loading panel hidden while the request runs, so no
     * spinner appears.
     */
    public void getNewList(){
        recyclerView.setVisibility(View.VISIBLE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        String[] data = func.request();
        String url = getString(R.string.mainurl)+"appointment/index?Status=Upcoming&MemberID="+memberID+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        Log.d("URL",url);
        client.get(context, url,null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(responseString != null){
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject resp = new JSONObject(responseString);
                        resp.getString("Message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Parsed exactly as in getList; a non-200 success or a JSONException leaves the
                // rows already on screen in place.
                if (statusCode == 200 && responseString != null) {
                    Log.e("OrderListOK:",responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        JSONArray content = response.getJSONArray("Content");
                        orderList = new ArrayList<>();
                        for (int c = 0; c < content.length(); c++) {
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
                            String orderid = obj.getString("OrderID");
                            String remarks = obj.getString("Remarks");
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
                            om.setOrderid(orderid);
                            om.setRemarks(remarks);
                            om.setOrderid(orderid);
                            om.setRemarks(remarks);

                            if(obj.has("Product")) {
                                JSONArray product = obj.getJSONArray("Product");
                                List<ItemModel> listItem = new ArrayList<>();
                                for (int d = 0; d < product.length(); d++) {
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
                        if(recyclerView != null) {
                            if(orderList.size() > 0) {
                                mAdapter = new CurrentAdapter(context, orderList);
                                mAdapter.setListener(FragmentCurrent.this);
                                recyclerView.setAdapter(mAdapter);
                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);

                                // Finishes any item animations still running once the new adapter
                                // is in place.
                                recyclerView.getItemAnimator().endAnimations();
                            }else{
                                recyclerView.setVisibility(View.GONE);
                                noresult.setVisibility(View.VISIBLE);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(loading != null) {
                        loading.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

}
