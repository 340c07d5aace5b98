/*
 * Lets the user pick a new date and time for an appointment and submits it. onCreate reads the
 * appointment id, a service id and a starting date string from the intent, shows the starting
 * value reformatted, and requests the service's bookable dates into availableDate. Tapping the
 * date row lists those dates; choosing one requests the times for that date, and choosing a time
 * joins date and time into selDate and the label. Submit converts selDate to a 24-hour form and
 * posts it with the id to appointment/editprocess; on success two refresh events go out on
 * EventBus and the screen closes. A failed date or time request closes the screen.
 */
package com.solsalio.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.event.UpdateCurrentM;
import com.solsalio.event.UpdatePreviousM;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTime extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvDate)
    TextView tvDate;
    AsyncHttpClient client = new AsyncHttpClient();
    MaterialDialog pDialog;
    Functions func;
    SessionManager session;
    /**
     * selDate holds the text shown in tvDate and later submitted; date and time are set by the two
     * pick dialogs; id is sent as the appointment ID and serviceId goes into both lookup URLs.
     */
    String selDate, date, time, id, memberID, serviceId;
    /**
     * Null until the date request returns a parsable array; showDateSelectionAtPos checks for
     * this.
     */
    String[] availableDate;

    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private static final String DATE_PATTERN = "dd/MM/yyyy";
    private static final String TIME_PATTERN = "hh:mm aa";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_time);
        ButterKnife.bind(this);
        func = new Functions(this);
        session = new SessionManager(this);
        memberID = session.getId();
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        timeFormat = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault());
        Bundle extra = getIntent().getExtras();
        // The date extra must have three space-separated parts with the first split by slashes, so
        // DD/MM/YYYY 09:15 PM is shown as YYYY-MM-DD 09:15 pm; a missing extra gives an empty
        // string.
        selDate = changeDateFormatFromApiDate(extra.getString("date"));
        id = extra.getString("id");
        serviceId = extra.getString("serviceId");
        tvDate.setText(selDate);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_arrow_left_24);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Started at once so the list can be ready before the user taps the date row.
        loadAvailableBookingDates();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow just closes the screen; nothing is saved.
        finish();
        return true;
    }

    @OnClick(R.id.layDate)
    public void layDate() {
        showDateSelectionAtPos();
    }

    public void showDateSelectionAtPos() {
        // No list yet: the date request has not returned, or its reply did not parse.
        if (availableDate == null) {
            Toast.makeText(this, "No Booking Date Available", Toast.LENGTH_LONG).show();
            return;
        }
        new MaterialDialog.Builder(this)
                .title("Please choose one")
                .items(availableDate)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The choice is kept in date and the time request starts right away;
                        // selDate does not change until a time is picked.
                        date = availableDate[which];
                        showTimeSelectionAtPos();
                    }
                })
                .show();
    }

    public void loadAvailableBookingDates() {
        String[] data = func.request();
        // The three func.request() values go in the query string, since this GET has no body.
        String url = getString(R.string.mainurl) + "appointment/getdate?ServiceID=" + serviceId + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);
        client.get(this, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any failure ends the screen; a body means the server answered, so the message
                // says no dates, otherwise it reports a network error.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    Toast.makeText(SelectTime.this, "No Booking Date Available", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SelectTime.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only a 200 reply whose body is a JSON array fills availableDate, one string per
                // element; a body that is not a JSON array leaves it null, so a later tap shows
                // the no-dates message.
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("ServiceListOK:", responseString);
                        try {
                            JSONArray jResult = new JSONArray(responseString);
                            availableDate = new String[jResult.length()];
                            for (int c = 0; c < jResult.length(); c++) {
                                if (availableDate != null) {
                                    availableDate[c] = jResult.getString(c);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void showTimeSelectionAtPos() {
        // Shown before the request and dismissed by both callbacks.
        pDialog = new MaterialDialog.Builder(this)
                .content("Loading, please wait..")
                .progress(true, 0).show();
        String[] data = func.request();
        // The chosen date string is put into the query exactly as the date list gave it.
        String url = getString(R.string.mainurl) + "appointment/gettime?ServiceID=" + serviceId + "&Date=" + date + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);
        client.get(this, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    Toast.makeText(SelectTime.this, "No Booking Date Available", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SelectTime.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
                // A failed time lookup closes the whole screen, not just the list, so the chosen
                // date is lost.
                finish();
                pDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("ServiceListOK:", responseString);
                        try {
                            JSONArray jResult = new JSONArray(responseString);
                            // Final so the selection callback below can read it after this method
                            // returns.
                            final String[] availableTime = new String[jResult.length()];
                            for (int c = 0; c < jResult.length(); c++) {
                                availableTime[c] = jResult.getString(c);
                            }
                            new MaterialDialog.Builder(SelectTime.this)
                                    .title("Please choose one")
                                    .items(availableTime)
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                            time = availableTime[which];
                                            // selDate now takes the form date, space, time, which
                                            // changeDateFormat splits on submit; that needs the
                                            // time itself to look like 02:30 PM.
                                            selDate = date + " " + time;
                                            tvDate.setText(selDate);
                                        }
                                    })
                                    .show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Dismissed after the list dialog is built, on every success path.
                pDialog.dismiss();
            }
        });
    }

    private String changeDateFormatFromApiDate(String date) {
        // A missing date gives an empty string, which submit cannot convert later.
        if (date == null) {
            return "";
        } else {
            // Needs at least three space-separated parts and three slash-separated date fields, or
            // the indexing below throws.
            String[] parts = date.split(" ");
            String dt = parts[0];
            String timeStr = parts[1];
            String amPmStr = parts[2];
            // Reverses the slash-separated fields and joins them with hyphens, so DD/MM/YYYY
            // becomes YYYY-MM-DD; the time is kept and AM or PM is lowercased.
            String convertedDate = dt.split("/")[2] + "-" + dt.split("/")[1] + "-" + dt.split("/")[0];
            return convertedDate + " " + timeStr + " " + amPmStr.toLowerCase();
        }
    }

    /**
     * Turns a date plus a 12-hour time into the same date with a 24-hour time and zero seconds,
     * for example X 02:30 PM to X 14:30:00 and X 12:05 am to X 00:05:00; the date part passes
     * through untouched.
     */
    private String changeDateFormat(String date) {
        String[] parts = date.split(" ");
        String dt = parts[0];
        String timeStr = parts[1];
        String amPmStr = parts[2];

        String hours = timeStr.split(":")[0];
        String seconds = "00";
        String minutes = timeStr.split(":")[1];
        String hor = "00";

        // Case-insensitive: 12 PM stays 12 and other PM hours add 12, while 12 AM becomes 0 and
        // other AM hours stay; %02d pads to two digits, so 9 becomes 09.
        if (amPmStr.toLowerCase().equals("pm")) {
            int i = (Integer.valueOf(hours) == 12) ? 12 : Integer.valueOf(hours) + 12;
            hor = String.format("%02d", i);
        } else {
            int i = (Integer.valueOf(hours) == 12) ? 00 : Integer.valueOf(hours);
            hor = String.format("%02d", i);
        }
        return dt + " " + hor + ":" + minutes + ":" + seconds;
    }

    @OnClick(R.id.submit)
    public void submit() {
        // Offline taps are ignored without a message.
        if (func.isOnline()) {
            String[] data = func.request();
            JSONObject objSend = new JSONObject();
            try {
                objSend.put("PublicKey", data[0]);
                objSend.put("Timestamp", data[1]);
                objSend.put("Hash", data[2]);
                objSend.put("ID", id);
                // Converts whatever selDate holds, either the reformatted starting value or the
                // picked date and time; a value without three parts throws here, and only
                // JSONException is caught.
                objSend.put("DateAppointment", changeDateFormat(selDate));
                // toString(2) indents the logged JSON by two spaces.
                Log.d("POST Select Time", objSend.toString(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pDialog = new MaterialDialog.Builder(this)
                    .content("Processing, please wait..")
                    .progress(true, 0).show();
            String url = getString(R.string.mainurl) + "appointment/editprocess";
            StringEntity entity = null;
            try {
                entity = new StringEntity(objSend.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Replaces the shared client field with a new instance before posting.
            client = new AsyncHttpClient();
            client.post(this, url, entity, "application/json", new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    pDialog.dismiss();
                    // A body means the server answered, so its Message is shown; a null body gives
                    // the network message instead.
                    if (responseString != null) {
                        Log.e("RESPONSE", responseString);
                        try {
                            JSONObject jResult = new JSONObject(responseString);
                            String message = jResult.getString("Message");
                            Toast.makeText(SelectTime.this, message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(SelectTime.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (statusCode == 200) {
                        if (responseString != null) {
                            Log.e("RescheduleOK:", responseString);
                            try {
                                JSONObject json = new JSONObject(responseString);
                                // The Status value from the reply is shown as the toast text.
                                String message = json.getString("Status");
                                Toast.makeText(SelectTime.this, message, Toast.LENGTH_SHORT).show();
                                // Two events with empty strings are posted to the default EventBus
                                // so that any subscriber can refresh, and then the screen closes.
                                EventBus.getDefault().post(new UpdateCurrentM(""));
                                EventBus.getDefault().post(new UpdatePreviousM(""));
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Closes the dialog whether or not the reply parsed.
                    pDialog.dismiss();
                }


            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard only when some view has focus, since that view's window token is
        // needed.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
