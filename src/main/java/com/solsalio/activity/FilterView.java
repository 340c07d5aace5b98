/*
 * Shows the merchants that match the location chosen in Filter. onCreate reads the location, lat
 * and long extras and URL-encodes the location. If the device is online it calls getList;
 * otherwise it goes straight to the no-result view. getList sends these values to service/filter,
 * together with the member ID from SessionManager and the request triple from Functions. It then
 * turns each element of the response's Content array into a ServiceModel for ServiceAdapter. Three
 * views take turns on screen (the list, the no-result panel and the loading panel), and the
 * request handlers switch between them.
 */
package com.solsalio.activity;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.adapter.ServiceAdapter;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ServiceModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterView extends AppCompatActivity {

    /**
     * Read once in onCreate and sent as the MemberID parameter.
     */
    String memberID;
    AsyncHttpClient client = new AsyncHttpClient();
    MaterialDialog pDialog;
    ServiceAdapter mAdapter;
    /**
     * Rebuilt from scratch on each successful response.
     */
    List<ServiceModel> listService;
    SessionManager session;
    Functions func;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.noresult)
    LinearLayout noresult;
    @BindView(R.id.loading)
    LinearLayout loading;
    @BindView(R.id.rLoading)
    RotateLoading rLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filterview);

        ButterKnife.bind(this);
        func = new Functions(this);
        session = new SessionManager(this);
        memberID = session.getId();

        // Filter puts location every time but lat and long only for the nearest choice. getDouble
        // returns 0.0 for a missing key, so a named location is sent with Lat=0.0 and Long=0.0.
        Bundle extras = getIntent().getExtras();
        String location = extras.getString("location");
        double latitude = extras.getDouble("lat");
        double longitude = extras.getDouble("long");
        try {
            // Encoded because it goes into the query string: spaces become + and parentheses %28
            // and %29. The default entry is therefore sent as YOUR+NEAREST+LOCATION+%28DEFAULT%29.
            location = URLEncoder.encode(location, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // utf-8 is supported on every Java platform, so this is not expected to run; if it
            // did, the raw text would be sent.
            e.printStackTrace();
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_arrow_left_24);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The spinner lives in the loading panel, so hiding that panel is what takes it off
        // screen.
        rLoading.start();
        // Tells RecyclerView that the adapter's contents do not change its own size.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(FilterView.this);
        recyclerView.setLayoutManager(mLayoutManager);

        // isOnline is checked once here; when it is false, no request is made.
        if (func.isOnline()){
            getList(location, latitude, longitude);
        }else{
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void getList(String location, double latitude, double longitude){
        // Loading state: only the loading panel is visible while the request runs.
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        String[] data = func.request();

        // Lat and Long are concatenated as Java double text, so 3.139 and 101.6869 become
        // Lat=3.139&Long=101.6869. Only location is URL-encoded, and that is done by the caller.
        String url = getString(R.string.mainurl) + "service/filter"
                + "?MemberID=" + memberID
                + "&Location=" + location
                + "&Lat=" + latitude
                + "&Long=" + longitude
                + "&PublicKey=" + data[0]
                + "&Timestamp=" + data[1]
                + "&Hash=" + data[2];
        Log.d("URL", url);
        client.get(this, url, null, "application/json",
                new TextHttpResponseHandler(){
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A body, JSON or not, leads only to logging. A null body shows the
                        // network-error toast.
                        if (responseString != null){
                            Log.e("RESPONSE", responseString);
                            try {
                                JSONObject jsonResponse = new JSONObject(responseString);
                                String message = jsonResponse.getString("Message");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }else{
                            Toast.makeText(FilterView.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                        }
                        // Every failure ends on the no-result view.
                        recyclerView.setVisibility(View.GONE);
                        noresult.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Other statuses and empty bodies skip parsing, and only the loading panel
                        // is hidden below.
                        if (statusCode == 200 && responseString!=null){
                            Log.e("ServiceListOK:", responseString);

                            JSONObject response = null;
                            try {
                                response = new JSONObject(responseString);

                                // Content must be an array of objects. Each needs MerchantID,
                                // MerchantName, Rating, Favourite, Description and an ImageURL
                                // array, since a missing key throws and drops the whole list.
                                JSONArray content = response.getJSONArray("Content");
                                listService = new ArrayList<>();
                                for (int c=0; c<content.length(); c++){
                                    JSONObject obj = content.getJSONObject(c);
                                    String id   = obj.getString("MerchantID");
                                    String name = obj.getString("MerchantName");
                                    String rating = obj.getString("Rating");
                                    String fav = obj.getString("Favourite");
                                    String description = obj.getString("Description");

                                    // Keeps the image URLs in response order; an empty ImageURL
                                    // array gives an empty list.
                                    List<String> imageList = new ArrayList<>();
                                    JSONArray image = obj.getJSONArray("ImageURL");
                                    for (int d=0; d<image.length(); d++){
                                        String img = image.getString(d);
                                        imageList.add(img);
                                    }

                                    ServiceModel sm = new ServiceModel();
                                    sm.setID(id);
                                    sm.setName(name);
                                    sm.setRating(rating);
                                    sm.setFav(fav);
                                    sm.setImage(imageList);
                                    sm.setDescription(description);
                                    listService.add(sm);
                                }

                                // An empty Content array is shown as the no-result panel rather
                                // than an empty list.
                                if (listService.size()>0) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noresult.setVisibility(View.GONE);
                                    // A new adapter is made for each response instead of updating
                                    // the old one.
                                    mAdapter = new ServiceAdapter(FilterView.this, listService);
                                    recyclerView.setAdapter(mAdapter);
                                }else{
                                    recyclerView.setVisibility(View.GONE);
                                    noresult.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e1) {
                                // Any parse error, even in the last item, shows the no-result view
                                // and puts none of the partly built list on screen.
                                e1.printStackTrace();
                                recyclerView.setVisibility(View.GONE);
                                noresult.setVisibility(View.VISIBLE);
                            }
                        }
                        // Hidden on every success path, whatever the status.
                        loading.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen is left; skipped when no view has focus.
        if (getCurrentFocus()!=null){
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
