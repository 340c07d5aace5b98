/*
 * Lets the user pick a location to filter by, then opens FilterView with that choice. onCreate
 * sets up the toolbar and calls getLocation, which fetches the location names from the server as a
 * JSON array of strings. On success those names fill locations, and setupLocationRecyclerView
 * turns them into selectable rows. A tap on an enabled row goes through SelectionViewAdapter's
 * listener into selLocation. apply then starts FilterView, adding the device's latitude and
 * longitude only for the nearest-location row. The activity is its own LocationListener:
 * getUserLocation registers it for updates and onDestroy releases them.
 */
package com.solsalio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.helper.FontHelper;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filter extends AppCompatActivity implements LocationListener {
    /**
     * Holds the names from the server response in server order.
     */
    String[] locations;
    AsyncHttpClient client = new AsyncHttpClient();
    MaterialDialog pDialog;
    SessionManager session;
    Functions func;
    /**
     * Title of the first row, and also the value apply compares selLocation with, so the row text
     * and that check always match. It is passed on to FilterView as the location extra too.
     */
    private static final String MY_LOCATION_SELECTION = "YOUR NEAREST LOCATION (DEFAULT)";
    LocationManager locationManager;
    /**
     * Latest fix read by getUserLocation. It can hold an earlier fix or null when it cannot be
     * refreshed.
     */
    Location mLastLocation;
    /**
     * Title of the last enabled row tapped. It stays null until the first tap, and apply treats
     * null as no choice.
     */
    String selLocation;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.location_recycler_view)
    RecyclerView locationRecyclerView;
    @BindView(R.id.apply)
    Button apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter);

        // Must run after setContentView so the @BindView fields exist before the toolbar and font
        // are set up below.
        ButterKnife.bind(this);
        func = new Functions(this);
        session = new SessionManager(this);

        // Kept in a field for getUserLocation and for removing the updates in onDestroy.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_arrow_left_24);
        // Tints the back arrow white; SRC_ATOP keeps the icon's shape and replaces only its
        // colour.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        FontHelper.applyFont(this, apply, "fonts/font.otf");

        // Until this request succeeds the list has no rows, so apply can only show the
        // select-location prompt.
        getLocation();
    }

    /**
     * Rows are built in a fixed order. The nearest-location entry is at index 0, a disabled "-"
     * separator is at 1, and the server names start at 2. Any server name equal to "-" is also
     * disabled. This method does nothing while locations is still null, which is the case until the
     * request succeeds.
     */
    private void setupLocationRecyclerView(){
        if (locations!=null){

            // For a response of ["North", "-", "South"] this yields five rows: 0 nearest, 1
            // separator, 2 North, 3 a disabled separator, 4 South.
            final List<SelectionItem> listItem = new ArrayList<>();
            listItem.add(new SelectionItem(MY_LOCATION_SELECTION, false));
            listItem.add(new SelectionItem("-", true));

            for(int i=0;i<locations.length;i++) {
                listItem.add(new SelectionItem(locations[i], locations[i].equals("-") ));
            }

            SelectionViewAdapter adapter = new SelectionViewAdapter(this, listItem);
            adapter.setListener(new SelectionViewAdapter.Listener() {
                @Override
                public void itemClick(int position) {
                    // position indexes the same listItem the adapter holds, so this reads the
                    // tapped row's text. Disabled rows never reach this callback.
                    selLocation = listItem.get(position).title;
                }
            });

            locationRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            locationRecyclerView.setAdapter(adapter);

        }
    }

    @OnClick(R.id.apply)
    public void apply(){
        // Separator rows cannot be chosen, so a non-null selLocation is either the nearest entry
        // or a server name.
        if (selLocation==null){
            Toast.makeText(this, "Please select location", Toast.LENGTH_SHORT).show();
        }else{
            Intent i = new Intent(this, FilterView.class);
            i.putExtra("location", selLocation);

            // Only the nearest entry needs coordinates. A server name is sent alone, and
            // FilterView then reads 0.0 for the missing lat and long extras.
            if (selLocation.equals(MY_LOCATION_SELECTION)){
                // Without permission on the first tap, this returns null unless an earlier fix
                // exists, so the retry toast appears. A later tap reads a last-known fix if one
                // exists.
                Location location = getUserLocation();
                if (location!=null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    // Stored as doubles to match the getDouble calls that read them in FilterView.
                    i.putExtra("lat", latitude);
                    i.putExtra("long", longitude);
                    startActivity(i);
                }else{
                    Toast.makeText(this, "Unable to get device location. Please try again.", Toast.LENGTH_LONG).show();
                }
            }else{
                startActivity(i);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen for the toolbar's up arrow instead of navigating to a parent
        // activity.
        finish();
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The passed location is not used. getUserLocation re-reads the providers' last-known fix
        // into mLastLocation and registers this listener again.
        getUserLocation();
    }

    /**
     * The remaining LocationListener callbacks need no action here.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * Network is preferred, and GPS is asked only when network is off or has no last-known fix.
     * Each call registers this activity for updates again. When both providers are off, the
     * earlier mLastLocation is returned unchanged, so it can be an old fix or null. The same holds
     * while the location permission is not granted; it is asked for then.
     */
    public Location getUserLocation(){
        // Only fine location is checked, but both fine and coarse are requested. The user's answer
        // arrives later, so this call still returns the old value.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            return mLastLocation;
        }
        boolean isGPSEnabled   = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled   = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGPSEnabled || isNetworkEnabled) {
            // USE NETWORK
            if (isNetworkEnabled) {
                // Asks for updates at most every 400 ms and after at least 1 metre of movement.
                // The value used now comes from getLastKnownLocation, not from waiting for an
                // update.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 400L, 1f, this);
                // Can return null, and that null replaces any earlier fix, which is what lets the
                // GPS branch below run.
                mLastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (mLastLocation != null) {
                    Log.d("Location", "From Network: Lat: " + mLastLocation.getLatitude() + " - Long: " + mLastLocation.getLongitude());
                }
            }

            // USE GPS
            if(isGPSEnabled && (mLastLocation==null)){
                // Reached only when network is off or gave no fix, so a network fix is never
                // replaced by a GPS one.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 400L, 1f, this);
                mLastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (mLastLocation != null) {
                    Log.d("Location", "From GPS: Lat: " + mLastLocation.getLatitude() + " - Long: " + mLastLocation.getLongitude());
                }
            }
        }
        return mLastLocation;
    }

    public void getLocation(){
        // Dismissed in onFailure, and in onSuccess once parsing ends.
        pDialog = new MaterialDialog.Builder(this)
                .content("Loading, please wait..")
                .progress(true, 0)
                .show();
        // The first three elements are sent as the PublicKey, Timestamp and Hash query parameters.
        String[] data = func.request();

        String url = getString(R.string.mainurl) + "service/getlocation"
                + "?PublicKey=" + data[0]
                + "&Timestamp=" + data[1]
                + "&Hash=" + data[2];
        Log.d("URL", url);
        // The handler is created on the main thread, so loopj posts its callbacks there and they
        // may update views.
        client.get(this, url, null, "application/json",
                new TextHttpResponseHandler(){
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Dismissed first so every failure path closes the dialog.
                        pDialog.dismiss();
                        if (responseString != null){
                            Log.e("RESPONSE", responseString);
                            try {
                                // Error bodies are expected to be a JSON object with a Message
                                // field. Any other body is only logged and shows no toast.
                                JSONObject jsonResponse = new JSONObject(responseString);
                                String message = jsonResponse.getString("Message");
                                Toast.makeText(Filter.this, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }else{
                            Toast.makeText(Filter.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Only a 200 with a body is parsed. Other success codes leave the list as
                        // it was.
                        if (statusCode == 200 && responseString!=null){
                            Log.e("StateOK:", responseString);

                            JSONArray response = null;
                            try {
                                response = new JSONArray(responseString);
                                // locations is replaced before the loop, so a parse error part way
                                // leaves trailing nulls. The list is built only when the whole
                                // array parsed.
                                locations = new String[response.length()];
                                for(int c=0; c<response.length(); c++){
                                    String name = response.getString(c);
                                    locations[c] = name;
                                }
                                pDialog.dismiss();
                                setupLocationRecyclerView();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                // On a parse error the dialog closes and no rows are shown.
                                pDialog.dismiss();
                            }
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // getCurrentFocus is null when no view holds focus, and then there is no window token to
        // hide the keyboard from.
        if (getCurrentFocus()!=null){
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location updates getUserLocation() registered for.
        locationManager.removeUpdates(this);
    }

    /**
     * One row of the location list. disable marks a separator whose title is hidden and whose taps
     * are ignored.
     */
    public static class SelectionItem {
        public String title;
        public boolean disable;

        public SelectionItem(String title, boolean disable) {
            this.title = title;
            this.disable = disable;
        }



    }

    /**
     * Single-choice list adapter: selectedPosition is the one row that shows the selected
     * indicator, and -1 means none.
     */
    public static class SelectionViewAdapter extends RecyclerView.Adapter<SelectionViewAdapter.ViewHolder> {

        int selectedPosition = -1;
        private List<SelectionItem> list;
        private Context mContext;
        Activity act;
        Listener listener;

        /**
         * Each row view is its own click target, and the holder finds its item by the current
         * adapter position.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener{
            TextView tvTitle;
            ImageView selectedIndicator;

            public ViewHolder(View v) {
                super(v);
                v.setOnClickListener(this);

                tvTitle = (TextView) v.findViewById(R.id.tv_title);
                selectedIndicator = (ImageView) v.findViewById(R.id.selected_indicator);
            }

            public void onClick(View v) {
                SelectionItem item = list.get(getAdapterPosition());
                // Taps on disabled rows are ignored, so neither the listener nor the highlight
                // changes.
                if(!item.disable) {
                    if (listener != null)
                        listener.itemClick(getAdapterPosition());

                    // The listener is told first, then the highlight moves. notifyDataSetChanged
                    // rebinds every row so the old row hides its indicator.
                    selectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                }
            }



        }

        public SelectionViewAdapter(Context context, List<SelectionItem> itemList) {
            this.list = itemList;
            mContext = context;
            // Throws ClassCastException unless context is an Activity.
            act = (Activity) context;
        }

        /**
         * Replaces the rows but keeps selectedPosition, so the same index stays highlighted in the
         * new list.
         */
        public void updateNewList(List<SelectionItem> itemList){
            this.list = itemList;
            notifyDataSetChanged();
        }

        /**
         * Receives the adapter position of an enabled row that was tapped.
         */
        public interface Listener{
            void itemClick(int position);
        }

        public void setListener(Listener listener){
            this.listener = listener;
        }

        @Override
        public SelectionViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_selection_view, parent, false);
            return new SelectionViewAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SelectionViewAdapter.ViewHolder holder, int i) {
            SelectionItem item = list.get(i);
            holder.tvTitle.setText(item.title);

            // Disabled rows keep their holder but hide the title, which leaves them as blank
            // separators.
            if(item.disable){
                holder.tvTitle.setVisibility(View.GONE);
            }else{
                holder.tvTitle.setVisibility(View.VISIBLE);
            }

            // Both visibilities are set on every bind because holders are recycled and would
            // otherwise keep an earlier row's state.
            if(selectedPosition==i)
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            else
                holder.selectedIndicator.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return list!=null ? list.size() : 0;
        }



    }
}
