/*
 * Shows a merchant's upcoming appointments in a list and lets the merchant scan, reschedule,
 * reject or cancel one, or contact its customer. onCreateView binds the views and schedules the
 * first getList, which fetches the appointments, builds OrderModel objects and hands them to the
 * inner OrderAdapterM. Tapping a row calls choose, whose menu leads to rejectAppointment or,
 * through showReasonInput, to cancelAppointment; both post to the server and then reload the list
 * through getList. The fragment also reloads when an UpdateCurrentM event arrives, and it posts
 * UpdatePreviousM after a reject or cancel succeeds. The fields client, pDialog, orderList and
 * mAdapter are shared by all of these paths.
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

/**
 * The EventBus subscription lasts from onStart to onDestroyView. Every network path signs its
 * request with the three values from func.request(): index 0 is the public key, 1 the timestamp
 * and 2 the hash.
 */
public class FragmentCurrentM2 extends Fragment {
    /**
     * ButterKnife fills these four views in onCreateView and sets them back to null on unbind, so
     * callbacks that run later check recyclerView for null before touching them.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.loading)
    LinearLayout loading;
    @BindView(R.id.noresult)
    LinearLayout noresult;
    @BindView(R.id.rLoading)
    RotateLoading rLoading;
    private Unbinder unbinder;
    Context context;
    /**
     * The client is replaced by a new instance in cancelAppointment and rejectAppointment, so
     * cancelAllRequests in onDestroyView acts only on whichever instance the field holds at that
     * moment.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    Functions func;
    OrderAdapterM mAdapter;
    String memberID;
    SessionManager session;
    /**
     * Rebuilt from scratch on each successful list response; the adapter keeps a reference to the
     * same list instance.
     */
    List<OrderModel> orderList;
    /**
     * Progress dialog shared by cancelAppointment and rejectAppointment; each request shows a new
     * one and dismisses it in both of its callbacks.
     */
    MaterialDialog pDialog;

    /**
     * The position of each label is the "which" index tested in choose, so 0 scans, 1 reschedules,
     * 2 rejects, 3 cancels and 4 shows the customer details; reordering the array changes which
     * action a label runs.
     */
    String[] choices = new String[]{"Scan QR Code", "Reschedule", "Reject Appointment", "Cancel Appointment", "View Customer Details"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup order matters: the views must be bound before rLoading.start() and the
        // RecyclerView calls, and context must be set before Functions and SessionManager are
        // built from it.
        View view = inflater.inflate(R.layout.fragment_current_m2, container, false);
        unbinder = ButterKnife.bind(this, view);
        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        // The logged-in user's id is sent as the MerchantID query parameter on every list request.
        memberID = session.getId();
        rLoading.start();

        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        // Auto-measure lets the LinearLayoutManager size the list by its content, which pairs with
        // setHasFixedSize(false) above.
        mLayoutManager.setAutoMeasureEnabled(true);

        // Start with only the loading panel visible, so neither the list nor the empty panel
        // flashes before the first response.
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // load the list after a short delay
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                if (recyclerView == null) return;
                if (func.isOnline()) {
                    getList();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noresult.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The first load starts 200 ms after the view is created, unless the view is gone by then,
        // and the loading panel stays visible until then.
        handler.postDelayed(r, 200);


        return view;
    }

    /**
     * Fetches the upcoming appointments and swaps the panels. While the request runs only the
     * loading panel is visible; on a parsed response the list shows if it has rows, otherwise the
     * no-result panel shows; on failure the no-result panel shows.
     */
    public void getList() {
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        String[] data = func.request();

        // The query asks only for Status=Upcoming; the signing values are appended as plain query
        // parameters in the order key, timestamp, hash.
        String url = getString(R.string.mainurl) + "appointment/index?Status=Upcoming&MerchantID=" + memberID + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);

        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The loading panel is hidden only inside this branch, after a 200 response with a
                // non-null body has been handled.
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("OrderListOK:", responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);

                            // Content must be an array of appointment objects; if it is missing,
                            // getJSONArray throws and the catch below drops the whole response.
                            JSONArray content = response.getJSONArray("Content");

                            orderList = new ArrayList<>();
                            // Each field is read with getString or getJSONObject, which throw when
                            // a key is absent, so one appointment missing a key aborts the loop;
                            // control then jumps to the catch, and the list and the no-result
                            // panel both stay hidden.
                            for (int c = 0; c < content.length(); c++) {
                                JSONObject obj = content.getJSONObject(c);

                                String id = obj.getString("ID");
                                String sname = obj.getString("MemberName");
                                String name = obj.getString("ServiceName");
                                String serviceid = obj.getString("ServiceID");
                                String rating = obj.getString("Rating");
                                String code = obj.getString("Code");
                                String status = obj.getString("Status");
                                String date = obj.getString("DateAppointment");
                                // Rated is not read from the response; every row gets "1".
                                String rated = "1";
                                String delete = obj.getString("Delete");
                                String type = obj.getString("Type");
                                String orderid = obj.getString("OrderID");
                                String remarks = obj.getString("Remarks");
                                String mobileNo = obj.getString("MobileNo");
                                String email = obj.getString("Email");

                                JSONObject address = obj.getJSONObject("Address");
                                String address1 = address.getString("Address1");
                                String address2 = address.getString("Address2");
                                String postcode = address.getString("Postcode");
                                String city = address.getString("City");
                                String state = address.getString("StateName");

                                OrderModel om = new OrderModel();
                                om.setID(id);
                                // MemberName is stored through setServicename and ServiceName
                                // through setName; the adapter and the details dialog read them
                                // back in that crossed form, so swapping them here would swap the
                                // title and the "booked by" text.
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

                                // check if got product
                                if (obj.has("Product")) {
                                    JSONArray product = obj.getJSONArray("Product");

                                    List<ItemModel> listItem = new ArrayList<ItemModel>();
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

                            // The view may have been destroyed while the request was in flight, in
                            // which case the parsed list is kept in orderList but never shown.
                            if (recyclerView != null) {
                                if (orderList.size() > 0) {
                                    // A new adapter is made for every response instead of updating
                                    // the old one, so scroll position and row animation state
                                    // start over.
                                    mAdapter = new OrderAdapterM(context, orderList);
                                    recyclerView.setAdapter(mAdapter);

                                    recyclerView.setVisibility(View.VISIBLE);
                                    noresult.setVisibility(View.GONE);
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    noresult.setVisibility(View.VISIBLE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        loading.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A body, when present, is parsed for Message but no text is shown to the user;
                // only a missing body produces the network-error toast.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject jObj = new JSONObject(responseString);
                        jObj.getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

                // These views are used without a null check, unlike in onSuccess.
                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Unbinding nulls the bound views, which is why callbacks check recyclerView; unregistering
     * pairs with the register call in onStart, and cancelling requests stops pending callbacks on
     * the current client.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        client.cancelAllRequests(true);
    }

    /**
     * Only two status values react to a tap: "Upcoming" opens the five-item action menu and
     * "Waiting for Cancellation" opens an information dialog with a single Dismiss button. Any
     * other status does nothing.
     */
    public void choose(final OrderModel item) {

        if (item.getStatus().equals("Upcoming")) {
            new MaterialDialog.Builder(context)
                    .title("Please choose one")
                    .items(choices)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // Scanning opens the scanner with no extras, so nothing about this
                            // appointment is passed to it.
                            if (which == 0) {
                                Intent intent = new Intent(context, SimpleScannerActivity.class);
                                startActivity(intent);
                            } else if (which == 1) {
                                // SelectTime receives the date reformatted by changeDateFormat3,
                                // the appointment id and the service id, so the new time can be
                                // picked for the same service.
                                Intent intent = new Intent(context, SelectTime.class);
                                intent.putExtra("date", func.changeDateFormat3(item.getDate()));
                                intent.putExtra("id", item.getID());
                                intent.putExtra("serviceId", item.getServiceid());
                                startActivity(intent);
                            } else if (which == 2) {
                                // Rejection is allowed only when the Delete field is the string
                                // "0"; any other value, such as "1", leads to the refusal dialog
                                // and sends nothing.
                                if (item.getDelete().equals("0")) {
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
                                                    // The request is sent only after OK; CANCEL just
                                                    // closes the confirmation dialog.
                                                    rejectAppointment(item.getID());
                                                }
                                            }).show();
                                } else {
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
                                            }).show();
                                }
                            } else if (which == 3) {
                                // Cancelling needs a reason, so it goes through the input dialog
                                // rather than straight to cancelAppointment.
                                showReasonInput(item.getID());
                            } else if (which == 4) {

                                // The content uses the stored member name as the customer's name,
                                // and the address is laid out as line one, line two, then
                                // postcode, city and state on one line.
                                new MaterialDialog.Builder(context)
                                        .title("Customer Details")
                                        .content("Name : " + item.getServicename() + "\n\n" +
                                                "Mobile : " + item.getMobile() + "\n\n" +
                                                "Email : " + item.getEmail() + "\n\n" +
                                                "Address : " + item.getAddress1() + "\n" +
                                                item.getAddress2() + "\n" +
                                                item.getPostcode() + " " + item.getCity() + " , " +
                                                item.getState() + ".")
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
                                                callIntent.setData(Uri.parse("tel:" + item.getMobile()));
                                                startActivity(callIntent);
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Building the URI with fromParts on the mailto
                                                // scheme lets mail apps answer the intent with the
                                                // customer's address filled in.
                                                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                                        "mailto", item.getEmail(), null));
                                                startActivity(mailIntent);
                                            }
                                        }).show();

                            }
                        }
                    }).show();
        } else if (item.getStatus().equals("Waiting for Cancellation")) {
            new MaterialDialog.Builder(context)
                    .title("This appointment is waiting for cancellation")
                    .negativeText("Dismiss")
                    .negativeColor(ContextCompat.getColor(context, R.color.hint)).show();
        }


    }

    /**
     * Any UpdateCurrentM posted on the default bus reloads the list, or shows the empty panel and
     * a toast when offline; the event's contents are not read.
     */
    @Subscribe
    public void onEvent(UpdateCurrentM event) {
        if (func.isOnline()) {
            getList();
        } else {
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, so the check prevents EventBus from
        // rejecting a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Binds OrderModel rows to the row_upcoming layout; a tap on a row goes back to the outer
     * fragment's choose method.
     */
    public class OrderAdapterM extends RecyclerView.Adapter<OrderAdapterM.ViewHolder> {
        private List<OrderModel> list;
        private Context mContext;
        /**
         * Highest position animated so far; starting at -1 lets position 0 count as new, so each
         * row slides in at most once until the adapter is replaced.
         */
        private int lastPosition = -1;
        Activity act;
        Functions func;

        public OrderAdapterM(Context context, List<OrderModel> itemList) {
            this.list = itemList;
            this.mContext = context;
            // The cast requires the context to be an Activity; the fragment passes getActivity(),
            // which meets that.
            this.act = (Activity) context;
            func = new Functions(context);
        }

        @Override
        public OrderAdapterM.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_upcoming, parent, false);
            return new OrderAdapterM.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(OrderAdapterM.ViewHolder holder, int i) {
            // Every property set conditionally below also gets an explicit value in the other
            // branch, because recycled holders keep the previous row's values.
            OrderModel item = list.get(i);

            // recycled rows may have the remark hidden from a previous item
            holder.layRemark.setVisibility(View.VISIBLE);

            holder.tvService.setText(item.getName().toUpperCase());
            holder.tvMerchant.setText("booked by " + item.getServicename().toUpperCase());
            // "-" marks an appointment without a date; the day and month boxes then read "NO" and
            // "DATE" and the date line is blank.
            if (item.getDate().equals("-")) {
                holder.tvDate.setText("");
                holder.tvDay.setText("NO");
                holder.tvMonth.setText("DATE");
            } else {
                //change date format
                String newDate = "";

                // The date is split on spaces and needs at least three tokens; tokens A, B and C
                // become "A at B C", and fewer tokens throw ArrayIndexOutOfBoundsException.
                newDate = item.getDate().split(" ")[0] + " at "
                        + item.getDate().split(" ")[1] + " "
                        + item.getDate().split(" ")[2];

                Log.d("day", item.getDate());

                holder.tvDate.setText(newDate);
                // The first token is expected to begin with a two-digit day, one separator
                // character and a two-digit month, so characters 0 to 1 give the day and 3 to 4
                // the month.
                holder.tvDay.setText(item.getDate().substring(0, 2));

                String month = item.getDate().substring(3, 5);

                // Months "01" to "11" map to their names; any other text, valid or not, falls into
                // the last branch and shows DECEMBER.
                if (month.equals("01")) {
                    month = "JANUARY";
                    holder.tvMonth.setText(month);
                } else if (month.equals("02")) {
                    month = "FEBRUARY";
                    holder.tvMonth.setText(month);
                } else if (month.equals("03")) {
                    month = "MARCH";
                    holder.tvMonth.setText(month);
                } else if (month.equals("04")) {
                    month = "APRIL";
                    holder.tvMonth.setText(month);
                } else if (month.equals("05")) {
                    month = "MAY";
                    holder.tvMonth.setText(month);
                } else if (month.equals("06")) {
                    month = "JUNE";
                    holder.tvMonth.setText(month);
                } else if (month.equals("07")) {
                    month = "JULY";
                    holder.tvMonth.setText(month);
                } else if (month.equals("08")) {
                    month = "AUGUST";
                    holder.tvMonth.setText(month);
                } else if (month.equals("09")) {
                    month = "SEPTEMBER";
                    holder.tvMonth.setText(month);
                } else if (month.equals("10")) {
                    month = "OCTOBER";
                    holder.tvMonth.setText(month);
                } else if (month.equals("11")) {
                    month = "NOVEMBER";
                    holder.tvMonth.setText(month);
                } else {
                    month = "DECEMBER";
                    holder.tvMonth.setText(month);
                }
            }

            // Red text marks the three active states, which differ only in the label on the right;
            // waiting-for-cancellation rows turn black and hide the remark.
            if (item.getStatus().equals("Upcoming")) {
                holder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
                holder.tvMonth.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
                holder.tvChange.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
                holder.tvChange.setText("CHANGE");
            } else if (item.getStatus().equals("Paid")) {
                holder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
                holder.tvMonth.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
                holder.tvChange.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
                holder.tvChange.setText("PAID");
            } else if (item.getStatus().equals("Unpaid")) {
                holder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
                holder.tvMonth.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
                holder.tvChange.setTextColor(ContextCompat.getColor(mContext, R.color.red_pale));
                holder.tvChange.setText("UNPAID");
            } else if (item.getStatus().equals("Waiting for Cancellation")) {
                holder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                holder.tvMonth.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                holder.tvChange.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                holder.layRemark.setVisibility(View.GONE);
                holder.tvChange.setText("PENDING FOR CANCELLATION");
            } else {
                holder.tvChange.setText("CHANGE");
            }

            holder.tvRemark.setText(item.getRemarks());
            // An empty remark hides the remark row even when the status branch above left it
            // visible; a null remark throws here.
            if (item.getRemarks().equals("")) {
                holder.layRemark.setVisibility(View.GONE);
            }
        }


        @Override
        public int getItemCount() {
            // A null list reports zero rows instead of throwing.
            return list != null ? list.size() : 0;
        }

        /**
         * Slides a view in from the left only when its position is beyond any already animated,
         * and records that position.
         */
        private void setAnimation(View viewToAnimate, int i) {
            if (i > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(
                        mContext, android.R.anim.slide_in_left);
                viewToAnimate.startAnimation(animation);
                lastPosition = i;
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvService, tvMerchant, tvDate, tvRemark;
            public FontLight tvMonth, tvDay;

            public RelativeLayout layBg;
            public TextView tvChange;
            public LinearLayout layRemark;

            public ViewHolder(View v) {
                super(v);

                // The whole row is the click target, and the holder handles the click itself.
                v.setOnClickListener(this);

                tvService = (TextView) v.findViewById(R.id.tvService);
                tvMerchant = (TextView) v.findViewById(R.id.tvMerchant);
                tvDate = (TextView) v.findViewById(R.id.tvDate);
                tvMonth = (FontLight) v.findViewById(R.id.tvMonth);
                tvDay = (FontLight) v.findViewById(R.id.tvDay);
                tvRemark = (TextView) v.findViewById(R.id.tvRemark);
                layBg = (RelativeLayout) v.findViewById(R.id.layBg);
                tvChange = (TextView) v.findViewById(R.id.tvChange);
                layRemark = (LinearLayout) v.findViewById(R.id.layRemark);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition reads the holder's current position in the list, so the
                // tapped item matches even after the rows have changed.
                OrderModel om = list.get(getAdapterPosition());

                choose(om);
            }

        }


    }

    /**
     * Asks for a cancellation reason in a dialog that cannot be dismissed by tapping outside or
     * pressing back; only Cancel or a non-blank reason closes it.
     */
    public void showReasonInput(final String itemId) {
        // getView() is passed as the parent only so the layout's parameters are resolved;
        // attachToRoot is false, so the view is not added to the fragment.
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

        //overriding the listener after show has been called allows you to customize the dialog however you want
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Replacing the positive button's click listener takes over the dismissal that the
                // dialog would otherwise perform, so the dialog stays open when input is invalid.
                MDButton button = ((MaterialDialog) dialogInterface).getActionButton(DialogAction.POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //check if the EditText has input
                        if (input.getText().toString().trim().length() <= 0) {
                            // A reason made only of spaces counts as empty because of the trim
                            // above; the error shows on the field and the dialog remains.
                            input.setError("required");
                        } else {
                            //now that the EditText has input, the dialog can be dismissed
                            cancelAppointment(itemId, input.getText().toString());
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts a cancellation request for appointment id with the given reason. Offline, it only
     * shows a toast and sends nothing. On a 200 response it toasts the returned Status, notifies
     * the previous-appointments screen and reloads this list.
     */
    public void cancelAppointment(final String id, String reason) {
        if (!func.isOnline()) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        } else {
            String data[] = func.request();
            JSONObject objSend = new JSONObject();
            try {
                objSend.put("PublicKey", data[0]);
                objSend.put("Timestamp", data[1]);
                objSend.put("Hash", data[2]);
                objSend.put("ID", id);
                objSend.put("Reason", reason);
                // CancelBy is fixed to "merchant", since this screen is the merchant's.
                objSend.put("CancelBy", "merchant");

                // toString(2) pretty-prints with two-space indentation for the log; it can throw
                // JSONException, which is why it sits inside this try.
                Log.d("POST", objSend.toString(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pDialog = new MaterialDialog.Builder(context).content("Processing, please wait..").progress(true, 0).show();

            String url = getString(R.string.mainurl) + "appointment/cancel";

            StringEntity entity = null;
            try {
                // The body is sent as UTF-8 JSON with its content type set on the entity.
                entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // A fresh client replaces the shared field, so this request and any later list reload
            // use the new instance.
            client = new AsyncHttpClient();
            client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (statusCode == 200) {
                        if (responseString != null) {
                            Log.e("DeleteOK:", responseString);
                            try {
                                JSONObject jObj = new JSONObject(responseString);

                                // The toast shows the Status field of the response, not Message; a
                                // body without Status throws and skips the toast, the event and
                                // the reload, though the progress dialog still closes.
                                String message = jObj.getString("Status");

                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                                // UpdatePreviousM carries an empty string; the post tells its
                                // subscribers that an appointment has left the upcoming list.
                                EventBus.getDefault().post(new UpdatePreviousM(""));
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
                    }

                    // Dismissed on every success path, including a non-200 status or a body that
                    // fails to parse, so the progress dialog never stays open after a response.
                    pDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The dialog closes before any parsing, so a JSON error below cannot leave it
                    // open.
                    pDialog.dismiss();

                    if (responseString != null) {
                        Log.e("RESPONSE", responseString);
                        try {
                            JSONObject jObj = new JSONObject(responseString);
                            // The server's Message field is shown as the error text; if the body
                            // is not JSON or lacks Message, nothing is shown beyond the log.
                            String Message = jObj.getString("Message");
                            Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }

    /**
     * Posts a reject request for appointment id with only the signing values and the id. Like
     * cancelAppointment, it toasts the Status field and notifies the previous-appointments screen
     * on success.
     */
    public void rejectAppointment(final String id) {
        if (!func.isOnline()) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        } else {
            String data[] = func.request();
            JSONObject objSend = new JSONObject();
            try {
                objSend.put("PublicKey", data[0]);
                objSend.put("Timestamp", data[1]);
                objSend.put("Hash", data[2]);
                objSend.put("ID", id);

                Log.d("POST", objSend.toString(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pDialog = new MaterialDialog.Builder(context).content("Processing, please wait..").progress(true, 0).show();

            String url = getString(R.string.mainurl) + "appointment/reject";

            StringEntity entity = null;
            try {
                // This entity is built from the text alone; the JSON content type is supplied only
                // as the argument to client.post.
                entity = new StringEntity(objSend.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            client = new AsyncHttpClient();
            client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (statusCode == 200) {
                        if (responseString != null) {
                            Log.e("DeleteOK:", responseString);
                            try {
                                JSONObject jObj = new JSONObject(responseString);

                                String message = jObj.getString("Status");

                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                // The event is posted only when the body parses and contains
                                // Status; a parse failure skips it.
                                EventBus.getDefault().post(new UpdatePreviousM(""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Unlike cancelAppointment, the reload sits outside the try, so the
                            // list refreshes after any non-null 200 body, even one that fails to
                            // parse.
                            if (func.isOnline()) {
                                getList();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noresult.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    pDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Closed first so the user can act again whatever happens while the error body
                    // is read.
                    pDialog.dismiss();

                    if (responseString != null) {
                        Log.e("RESPONSE", responseString);
                        try {
                            JSONObject jObj = new JSONObject(responseString);
                            String Message = jObj.getString("Message");
                            Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }
}
