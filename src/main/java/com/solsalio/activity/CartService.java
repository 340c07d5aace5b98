/*
 * Turns the intent's JSON product list and JSON service owner into one cart row per unit, lets the
 * user pick a booking date, a time and a remark for each row, and hands the rows to OrderReview as
 * a JSON array. Booking dates are fetched once in onCreate into availableDate. A row tap opens the
 * date list, and showTimeSelectionAtPos then fetches that date's times and writes "date time" onto
 * the row. The date field links the two steps, so a date must be picked before the time request is
 * built. Checkout proceeds only when every row has a non-empty date, and each date is converted to
 * 24-hour form.
 */
package com.solsalio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.solsalio.R;
import com.solsalio.adapter.CartServiceAdapter;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.CartModel;
import com.solsalio.model.ProductModel;
import com.solsalio.model.ServiceModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartService extends AppCompatActivity {
    private static final String TIME_PATTERN = "hh:mm aa";
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Extras from the launching intent, plus memberID from the session; combined gathers each
     * unit's name followed by ", " as the cart is expanded.
     */
    String list, address, owner, total, title, memberID, combined = "";
    /**
     * Stays null until the booking-date request succeeds; the click handlers check for null to
     * refuse date picking.
     */
    String[] availableDate;
    /**
     * date holds the last picked date and is read when the time request is built; selDate is that
     * date joined with the picked time and stored on the row.
     */
    String date, time, selDate;
    @BindView(R.id.loading)
    LinearLayout loading;
    @BindView(R.id.noresult)
    LinearLayout noresult;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvMerchant)
    TextView tvMerchant;
    @BindView(R.id.rLoading)
    RotateLoading rLoading;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;


    CartServiceAdapter mAdapter;
    List<ProductModel> listProduct;
    List<CartModel> listCart;
    MaterialDialog pDialog;
    /**
     * One shared client, so onBackPressed and up navigation can cancel every pending request made
     * by this screen.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    JSONObject data;
    Functions func;
    SessionManager session;
    ServiceModel sm;
    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart);
        ButterKnife.bind(this);

        session = new SessionManager(this);
        func = new Functions(this);
        memberID = session.getId();

        // The launching intent must supply the list, owner, total, title and address extras; list
        // and owner are JSON and are parsed below.
        Bundle extras = getIntent().getExtras();
        list = extras.getString("list");
        owner = extras.getString("owner");
        total = extras.getString("total");
        title = extras.getString("title");
        address = extras.getString("address");

        //need to restructure the list by quantity
        listProduct = new Gson().fromJson(list, new TypeToken<List<ProductModel>>() {
        }.getType());
        // The owner JSON becomes the ServiceModel whose ID drives both the date request and the
        // time request.
        sm = new Gson().fromJson(owner, ServiceModel.class);
        tvMerchant.setText("Merchant:   " + title.toUpperCase());

        // Each unit becomes its own row, so a product with quantity 3 yields three rows with the
        // same name, price and ID that are booked separately; quantity 0 yields none.
        listCart = new ArrayList<>();
        for (int c = 0; c < listProduct.size(); c++) {
            for (int i = 1; i <= listProduct.get(c).getQuantity(); i++) {
                CartModel cm = new CartModel();
                cm.setName(listProduct.get(c).getName());
                cm.setDesc(listProduct.get(c).getDesc());
                cm.setPrice(listProduct.get(c).getPrice());
                cm.setServicename(sm.getName());
                // Only the first service image is used; a null or empty image list leaves the
                // row's service image unset.
                if (sm.getImage() != null && sm.getImage().size() > 0)
                    cm.setServiceimage(sm.getImage().get(0));
                cm.setServiceid(listProduct.get(c).getID());
                // An empty date marks the row as unbooked, which checkAllCartSelectedDateTime
                // relies on at checkout.
                cm.setDate("");

                listCart.add(cm);

                combined += listProduct.get(c).getName() + ", ";
            }
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The back arrow drawable is tinted white before it becomes the up indicator.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_arrow_left_24);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        rLoading.start();

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new CartServiceAdapter(this, listCart);
        mAdapter.setListener(new CartServiceAdapter.ClickListener() {

            @Override
            public void onDateTimeClick(final int pos) {
                if (func.isOnline()) {
                    // A null value means the date request has not succeeded yet, so the user is
                    // told to retry instead of seeing an empty list.
                    if (availableDate != null) {

                        showDateSelectionAtPos(pos);
                    } else {
                        new MaterialDialog.Builder(CartService.this)
                                .content("No booking dates available. Please try again")
                                .negativeText("Dismiss")
                                .negativeColor(ContextCompat.getColor(CartService.this, R.color.hint))
                                .show();
                    }
                } else {
                    Toast.makeText(CartService.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRemark(int pos) {
                if (func.isOnline()) {
                    // The remark is written straight onto this row object by the dialog's Submit
                    // handler.
                    final CartModel item = listCart.get(pos);
                    writeRemark(item);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(CartService.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        });
        recyclerView.setAdapter(mAdapter);

        noresult.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);

        // Dates load only when online; offline, availableDate stays null, so every date tap shows
        // the no-dates dialog.
        if(func.isOnline()) {
            loadAvailableBookingDates();
        }

    }

    private void showDateSelectionAtPos(final int pos) {
        if (availableDate != null) {
            new MaterialDialog.Builder(CartService.this)
                    .title("Please choose one")
                    .items(availableDate)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (availableDate != null) {
                                // The chosen date is stored in the field before the time request,
                                // which reads it to build its URL.
                                date = availableDate[which];
                                showTimeSelectionAtPos(pos);
                            } else {
                                new MaterialDialog.Builder(CartService.this)
                                        .content("No booking dates available. Please try again")
                                        .negativeText("Dismiss")
                                        .negativeColor(ContextCompat.getColor(CartService.this, R.color.hint))
                                        .show();
                            }
                        }
                    }).show();
        } else {
            new MaterialDialog.Builder(CartService.this)
                    .content("No booking dates available. Please try again")
                    .negativeText("Dismiss")
                    .negativeColor(ContextCompat.getColor(CartService.this, R.color.hint))
                    .show();
        }
    }

    private void writeRemark(final CartModel item) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.text_input_dialog, null);
        final EditText input = dialogView.findViewById(R.id.input);

        // Cancel and back-press dismissal are disabled, and onPositive is null, so the positive
        // button's behaviour comes from the show listener below.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Please submit your special instruction")
                .customView(dialogView, false)
                .negativeText("Cancel")
                .positiveText("Submit")
                .positiveColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .negativeColor(ContextCompat.getColor(this, R.color.hint))
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .onPositive(null)
                .show();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Replaces the Submit button's click handler so that it writes the remark and
                // refreshes the list before dismissing.
                MDButton proceedButton = ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE);
                proceedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Blank or whitespace-only input stores an empty remark; otherwise the
                        // untrimmed text is kept.
                        if (input.getText().toString().trim().length() <= 0) {
                            item.setRemark("");
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        } else {
                            item.setRemark(input.getText().toString());
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    private void showTimeSelectionAtPos(final int pos) {
        // The progress dialog stays up until one of the response callbacks dismisses it.
        pDialog = new MaterialDialog.Builder(CartService.this)
                .content("Loading, please wait..")
                .progress(true, 0)
                .show();
        // The first three entries of the request array are sent as PublicKey, Timestamp and Hash.
        String[] data = func.request();
        String url = getString(R.string.mainurl) + "appointment/gettime?ServiceID=" + sm.getID() + "&Date=" + date + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);
        client.get(CartService.this, url, null, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    Toast.makeText(CartService.this, "No Booking Date Available", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CartService.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
                // A failed time request closes the whole activity, not just the progress dialog.
                finish();
                pDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200 && responseString != null) {
                    Log.e("ServiceListOK:", responseString);
                    try {
                        JSONArray content = new JSONArray(responseString);
                        // The body is read as a JSON array of strings, one per selectable time;
                        // each becomes the time half of selDate, which changeDateFormat later
                        // splits.
                        final String[] availableTime = new String[content.length()];
                        for (int c = 0; c < content.length(); c++) {
                            availableTime[c] = content.getString(c);
                        }
                        new MaterialDialog.Builder(CartService.this)
                                .title("Please choose one")
                                .items(availableTime)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        time = availableTime[which];
                                        // For example, date "2020-01-02" and time "09:15 AM" give
                                        // "2020-01-02 09:15 AM".
                                        selDate = date + " " + time;
                                        // pos is the row index captured from the original tap, so
                                        // only that row receives the booking.
                                        listCart.get(pos).setDate(selDate);
                                        // The adapter is handed the same list, now carrying the
                                        // updated date for that row.
                                        mAdapter.updateNewList(listCart);
                                    }
                                }).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                pDialog.dismiss();
            }
        });

    }

    /**
     * Returns false at the first row whose date is still empty; an empty cart returns true.
     */
    private boolean checkAllCartSelectedDateTime() {

        for(CartModel cart:listCart) {
            if(cart.getDate().isEmpty())
                return false;
        }
        return true;
    }

    /**
     * Expects exactly three space-separated parts (date, h:mm, AM/PM); fewer parts throw
     * ArrayIndexOutOfBoundsException and a non-numeric hour throws NumberFormatException.
     */
    private String changeDateFormat(String dateTime) {
        // dateTime = "2016-11-21 05:21 PM"

        String dateTimeParts[] = dateTime.split(" ");
        String date = dateTimeParts[0];
        String originalTime = dateTimeParts[1];
        String pmAm = dateTimeParts[2];

        String fullDateTime = date;

        String h = originalTime.split(":")[0];
        String m = originalTime.split(":")[1];
        String s = "00";

        String newH = h;
        // 12 PM stays 12 and 1 PM becomes 13; in the AM branch 12 becomes 00 and 9 becomes 09.
        // Minutes are copied unchanged and seconds are always "00".
        if (pmAm.toLowerCase().equals("pm")) {
            int i = Integer.valueOf(h);
            if (i != 12)
                i += 12;
            newH = String.format("%02d", i);
        } else {
            int i = Integer.valueOf(h);
            if (i == 12)
                i = 0;
            newH = String.format("%02d", i);
        }

        fullDateTime += " " + newH + ":" + m + ":" + s;

        //fullDateTime = "2016-11-21 17:21:00"

        return fullDateTime;
    }

    @OnClick(R.id.checkout)
    public void checkout() {
        // Checkout is blocked until every row has both a date and a time chosen.
        if (!checkAllCartSelectedDateTime()) {
            Toast.makeText(CartService.this, "Please make sure all date & time is selected.", Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(CartService.this, OrderReview.class);

            JSONArray services = new JSONArray();

            // Builds one JSON object per row; if a put throws, the partly filled object is still
            // added.
            for (int c = 0; c < listCart.size(); c++) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("Name", listCart.get(c).getName());
                    obj.put("ServiceID", listCart.get(c).getServiceid());
                    // The server receives the 24-hour form, e.g. "2020-01-02 12:05 AM" becomes
                    // "2020-01-02 00:05:00".
                    obj.put("DateAppointment", changeDateFormat(listCart.get(c).getDate()));
                    obj.put("Remarks", listCart.get(c).getRemark());
                    obj.put("Price", listCart.get(c).getPrice());

                    Log.d("POST", obj.toString(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                services.put(obj);
            }

            // The services array travels as a JSON string alongside the total, title and address
            // from the launching intent.
            i.putExtra("service", services.toString());
            i.putExtra("total", total);
            i.putExtra("title", title);
            i.putExtra("address", address);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void loadAvailableBookingDates() {

        // The request fields are taken in the same order as in the time request: PublicKey,
        // Timestamp, Hash.
        String[] data = func.request();
        String url = getString(R.string.mainurl) + "appointment/getdate?ServiceID=" + sm.getID() + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);
        client.get(CartService.this, url, null, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    Toast.makeText(CartService.this, "No Booking Date Available", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CartService.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
                // Any failed date request ends the activity, because no row could be booked
                // without dates.
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A non-200 status or a null body leaves availableDate null.
                if (statusCode == 200 && responseString != null) {
                    Log.e("ServiceListOK:", responseString);
                    try {
                        JSONArray content = new JSONArray(responseString);
                        // Each string in the response array becomes one entry in the date picker.
                        availableDate = new String[content.length()];
                        for (int c = 0; c < content.length(); c++) {
                            availableDate[c] = content.getString(c);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Pending requests are cancelled so their handlers, which show toasts and call finish, do
        // not run after the screen closes.
        client.cancelAllRequests(true);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp() {
        client.cancelAllRequests(true);
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard, but only when a view holds focus, since the window token comes
        // from that view.
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

}
