/*
 * Shows one service provider's page, built from a ServiceModel decoded from the JSON string in the
 * launching intent's "obj" extra. The page has a banner slideshow of the model's images and a
 * four-tab pager whose header row is kept in step with it both ways. About 200 ms after onCreate,
 * each tab fragment is asked to load data for the service ID; if the device is online, the
 * merchant details are also fetched to build an address string. toggleOrder shows or hides the
 * booking bar and records the total, which order() forwards with the Service tab's selection to
 * the cart screen, or else opens login. The menu toggles the favourite flag through a POST and
 * opens chat, in both cases only for logged-in accounts whose type is "1".
 */
package com.solsalio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solsalio.R;
import com.solsalio.event.UpdateArtist;
import com.solsalio.fragment.FragmentAbout;
import com.solsalio.fragment.FragmentGallery;
import com.solsalio.fragment.FragmentReview;
import com.solsalio.fragment.FragmentService;
import com.solsalio.helper.AutoSwitcherViewPager;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.MerchantModel;
import com.solsalio.model.ProductModel;
import com.solsalio.model.ServiceModel;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.viewpagerindicator.CirclePageIndicator;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceView extends AppCompatActivity {
    /**
     * Holds the four tab fragments in fixed order: Service, Photos, About, Reviews. Besides
     * backing the pager, it is how the activity reaches those fragments, by position and a cast,
     * so positions must match the casts used throughout.
     */
    ViewPagerAdapter adapter;
    /**
     * Supplies the banner pager with one page per entry of listBanner.
     */
    BannerPager bannerAdapter;

    Functions func;
    SessionManager session;
    MaterialDialog pDialog;
    /**
     * Shared by getDesc and getStatus, whose requests are tagged with this activity and cancelled
     * together in onStop; send() builds its own client instead.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.viewpager) ViewPager viewPager;
    @BindView(R.id.title) TextView tvTitle;
    @BindView(R.id.layService) LinearLayout layService;
    @BindView(R.id.tvService) TextView tvService;
    @BindView(R.id.lineService) View lineService;
    @BindView(R.id.tvPhotos) TextView tvPhotos;
    @BindView(R.id.layPhotos) LinearLayout layPhotos;
    @BindView(R.id.linePhotos) View linePhotos;
    @BindView(R.id.tvAbout) TextView tvAbout;
    @BindView(R.id.layAbout) LinearLayout layAbout;
    @BindView(R.id.lineAbout) View lineAbout;
    @BindView(R.id.tvReview) TextView tvReview;
    @BindView(R.id.layReview) LinearLayout layReview;
    @BindView(R.id.lineReviews) View lineReviews;
    @BindView(R.id.banner) AutoSwitcherViewPager banner;
    @BindView(R.id.indicator) CirclePageIndicator indicator;
    @BindView(R.id.tvName) TextView tvName;
    @BindView(R.id.tvRated) TextView tvRated;
    @BindView(R.id.layOrder) LinearLayout layOrder;
    @BindView(R.id.order) LinearLayout order;
    @BindView(R.id.tvAmount) TextView tvAmount;

    /**
     * All but tTotal and memberID come from intent extras; tTotal is whatever amount toggleOrder
     * last received, and memberID is the session's user id.
     */
    String id,title,name,image,type,tTotal,memberID;
    ServiceModel sm;
    MerchantModel mm;
    List<ServiceModel> listService;
    List<MerchantModel> listMerchant;

    /**
     * address stays null until getDesc succeeds; json is the raw "obj" extra, forwarded unchanged
     * to the cart as "owner".
     */
    String address,json;

    /**
     * This page's banner images. The ImageList fragments read it through their activity, so
     * another ServiceView opened on top has its own list.
     */
    List<String> listBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_view);

        // Must run before any bound view is used, including viewPager, whose id addFragment reads
        // while building the adapter.
        ButterKnife.bind(this);

        func = new Functions(this);
        session = new SessionManager(this);

        // The Service tab starts selected, and the page listener is never called for the initial
        // page, so its underline is highlighted here by hand.
        lineService.setBackgroundColor(Color.parseColor("#91c4c7"));

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with "obj" as ServiceModel JSON and a non-null "title",
        // since title.toUpperCase() below would throw otherwise.
        json = extras.getString("obj");
        sm = new Gson().fromJson(json,ServiceModel.class);
        memberID = session.getId();
        id = extras.getString("id");
        title = extras.getString("title");
        type = extras.getString("type");
        name = extras.getString("name");
        image = extras.getString("image");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvName.setText(title.toUpperCase());
        tvTitle.setText(title);
        tvRated.setText(sm.getRating());

        // Banner Slide Show
        listBanner = sm.getImage();
        // listBanner has to be assigned before setAdapter, because the pager immediately asks the
        // adapter for getCount, which dereferences listBanner.
        bannerAdapter = new BannerPager(getSupportFragmentManager());
        banner.setAdapter(bannerAdapter);
        banner.setScrollDurationFactor(3);
        // The indicator is attached only after the banner has its adapter, since
        // CirclePageIndicator rejects a ViewPager that has none.
        indicator.setViewPager(banner);

        // Tints the back arrow white with SRC_ATOP, so the icon's shape is kept while every opaque
        // pixel takes the colour.
        Drawable upArrow = ContextCompat.getDrawable(ServiceView.this, R.drawable.icon_arrow_left_24);
        upArrow.setColorFilter(ContextCompat.getColor(ServiceView.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The adapter must exist before the page listener can fire, because onPageSelected reaches
        // the Service fragment through adapter.getItem(0).
        setupViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Marks the Service header by hand, as setCurrentItem(0) on a fresh pager does not raise
        // onPageSelected and the listener is added only afterwards.
        layService.setSelected(true);
        // Mirrors swipes onto the header row: the chosen header is selected and underlined in the
        // highlight colour, and the other three are cleared to white.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Returning to the Service tab lets the Service fragment run checkAmount; every
                // other tab hides the booking bar instead.
                if (position == 0){
                    layService.setSelected(true);
                    layPhotos.setSelected(false);
                    layAbout.setSelected(false);
                    layReview.setSelected(false);
                    ((FragmentService) adapter.getItem(0)).checkAmount();
                    lineService.setBackgroundColor(Color.parseColor("#91c4c7"));
                    linePhotos.setBackgroundColor(Color.parseColor("#ffffff"));
                    lineAbout.setBackgroundColor(Color.parseColor("#ffffff"));
                    lineReviews.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                if (position == 1){
                    layService.setSelected(false);
                    layPhotos.setSelected(true);
                    layAbout.setSelected(false);
                    layReview.setSelected(false);
                    // Hides the booking bar and also resets tTotal to the empty string, with the
                    // button text left as "BOOK - RM".
                    toggleOrder(0,"");
                    lineService.setBackgroundColor(Color.parseColor("#ffffff"));
                    linePhotos.setBackgroundColor(Color.parseColor("#91c4c7"));
                    lineAbout.setBackgroundColor(Color.parseColor("#ffffff"));
                    lineReviews.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                if (position == 2){
                    layService.setSelected(false);
                    layPhotos.setSelected(false);
                    layAbout.setSelected(true);
                    layReview.setSelected(false);
                    toggleOrder(0,"");
                    lineService.setBackgroundColor(Color.parseColor("#ffffff"));
                    linePhotos.setBackgroundColor(Color.parseColor("#ffffff"));
                    lineAbout.setBackgroundColor(Color.parseColor("#91c4c7"));
                    lineReviews.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                if (position == 3){
                    layService.setSelected(false);
                    layPhotos.setSelected(false);
                    layAbout.setSelected(false);
                    layReview.setSelected(true);
                    toggleOrder(0,"");
                    lineService.setBackgroundColor(Color.parseColor("#ffffff"));
                    linePhotos.setBackgroundColor(Color.parseColor("#ffffff"));
                    lineAbout.setBackgroundColor(Color.parseColor("#ffffff"));
                    lineReviews.setBackgroundColor(Color.parseColor("#91c4c7"));
                }
            }
        });

        // With four pages, a limit of 4 keeps every page alive once created, so switching tabs
        // never destroys a fragment's view.
        viewPager.setOffscreenPageLimit(4);

        // When offline no request is made, address stays null and order() then sends no address
        // extra.
        if (func.isOnline()){
            getDesc(sm.getID());
        }

        Handler handler = new Handler();
        // Runs on the main thread 200 ms after onCreate rather than inline. Each call goes to the
        // instance held by adapter, which may be a restored fragment; the Reviews tab also
        // receives the service name.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((FragmentService) adapter.getItem(0)).loadData(sm.getID());
                ((FragmentGallery) adapter.getItem(1)).loadData(sm.getID());
                ((FragmentAbout) adapter.getItem(2)).loadData(sm.getID());
                ((FragmentReview) adapter.getItem(3)).loadData(sm.getID(),sm.getName());
            }
        },200);
    }

    /**
     * Sets the same header state the page listener sets. setCurrentItem raises onPageSelected only
     * when the page actually changes, so clicking the current tab skips the listener's checkAmount
     * or toggleOrder call.
     */
    @OnClick(R.id.layService)
    public void layService(){
        layService.setSelected(true);
        layPhotos.setSelected(false);
        layAbout.setSelected(false);
        layReview.setSelected(false);
        viewPager.setCurrentItem(0);
        lineService.setBackgroundColor(Color.parseColor("#91c4c7"));
        linePhotos.setBackgroundColor(Color.parseColor("#ffffff"));
        lineAbout.setBackgroundColor(Color.parseColor("#ffffff"));
        lineReviews.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    @OnClick(R.id.layPhotos)
    public void layPhotos(){
        layService.setSelected(false);
        layPhotos.setSelected(true);
        layAbout.setSelected(false);
        layReview.setSelected(false);
        viewPager.setCurrentItem(1);
        lineService.setBackgroundColor(Color.parseColor("#ffffff"));
        linePhotos.setBackgroundColor(Color.parseColor("#91c4c7"));
        lineAbout.setBackgroundColor(Color.parseColor("#ffffff"));
        lineReviews.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    @OnClick(R.id.layAbout)
    public void layAbout(){
        layService.setSelected(false);
        layPhotos.setSelected(false);
        layAbout.setSelected(true);
        layReview.setSelected(false);
        viewPager.setCurrentItem(2);
        lineService.setBackgroundColor(Color.parseColor("#ffffff"));
        linePhotos.setBackgroundColor(Color.parseColor("#ffffff"));
        lineAbout.setBackgroundColor(Color.parseColor("#91c4c7"));
        lineReviews.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    @OnClick(R.id.layReview)
    public void layReview(){
        layService.setSelected(false);
        layPhotos.setSelected(false);
        layAbout.setSelected(false);
        layReview.setSelected(true);
        viewPager.setCurrentItem(3);
        lineService.setBackgroundColor(Color.parseColor("#ffffff"));
        linePhotos.setBackgroundColor(Color.parseColor("#ffffff"));
        lineAbout.setBackgroundColor(Color.parseColor("#ffffff"));
        lineReviews.setBackgroundColor(Color.parseColor("#91c4c7"));
    }

    /**
     * A show other than 0 shows the booking bar, and an amount of exactly "0.00" hides it again.
     * For example, (1, "25.00") shows "BOOK - RM25.00", while (1, "0.00") hides it. amount must
     * not be null, since equals is called on it.
     */
    public void toggleOrder(int show, String amount){
        // show decides visibility first and the amount check may then override it, so (1, "0.00")
        // ends hidden while (0, "25.00") also ends hidden. Only the exact string "0.00" triggers
        // the override; "0" or "0.0" do not.
        if (show == 0){
            layOrder.setVisibility(View.GONE);
            order.setVisibility(View.GONE);
        }else{
            layOrder.setVisibility(View.VISIBLE);
            order.setVisibility(View.VISIBLE);
        }
        // The label is updated even when the bar is hidden, so it always shows the last amount
        // passed in.
        tvAmount.setText("BOOK - RM" + amount);
        if (amount.equals("0.00")){
            layOrder.setVisibility(View.GONE);
            order.setVisibility(View.GONE);
        }
        // Stored whatever the visibility; order() sends this value as "total", so after another
        // tab's reset it is "".
        tTotal = amount;
    }

    @OnClick(R.id.order)
    public void order(){
        // The Service fragment's current product list is serialised with Gson into the "list"
        // extra.
        List<ProductModel> selected = ((FragmentService) adapter.getItem(0)).getList();
        if (session.isLoggedIn()){
            Intent i = new Intent(ServiceView.this, CartService.class);
            i.putExtra("list",new Gson().toJson(selected));
            // This is the launch JSON, so a favourite toggled by send() during this visit is not
            // reflected in it.
            i.putExtra("owner",json);
            i.putExtra("total",tTotal);
            i.putExtra("title",title);
            // address is only set once the merchant details have loaded
            if (address != null && !address.isEmpty()){
                i.putExtra("address",address);
            }
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }else{
            // Not logged in: opens login with the same two extras the chat menu path uses, and
            // nothing is retried here after login.
            Intent intent = new Intent(ServiceView.this, Login.class);
            intent.putExtra("EXTRA_DISPLAY_BEHAVIOR",2);
            intent.putExtra("EXTRA_ONLY_FOR_ACCOUNT_TYPE","1");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * The order of addFragment calls fixes positions 0 to 3. The casts in onCreate, in the page
     * listener and in order() depend on it, and reordering would make them throw
     * ClassCastException.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentService(), "Service");
        adapter.addFragment(new FragmentGallery(), "Photos");
        adapter.addFragment(new FragmentAbout(), "About");
        adapter.addFragment(new FragmentReview(), "Reviews");
        viewPager.setAdapter(adapter);
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment with the page's tag is already
     * attached. The activity also calls getItem directly to reach its tabs, which works because
     * getItem returns the stored instance instead of creating one.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Throws IndexOutOfBoundsException for a position of 4 or more, as only four fragments
            // are ever added.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            // After a recreation the fragment manager has restored this page's fragment under the
            // tag FragmentPagerAdapter gives it, and the pager shows that one, so it is kept instead.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + mFragmentList.size());
            mFragmentList.add(restored != null ? restored : fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fav, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The favourite action needs a connection, a login and an account type of "1"; other
        // logged-in types and logged-out users get an informational dialog whose OK does nothing
        // more.
        if (id == R.id.fav){
            if (func.isOnline()){
                if (session.isLoggedIn()){
                    // session.getType() must not be null here, as equals is called on it.
                    if (session.getType().equals("1")){
                        send();
                    }else{
                        new MaterialDialog.Builder(this)
                                .title("Sorry, action not available")
                                .cancelable(false)
                                .content("This feature is available for customer only")
                                .positiveText("OK")
                                .positiveColor(ContextCompat.getColor(this,R.color.colorPrimary))
                                .negativeColor(ContextCompat.getColor(this,R.color.hint))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    }
                                })
                                .show();
                    }
                }else{
                    new MaterialDialog.Builder(this)
                            .title("Sorry, action not available")
                            .cancelable(false)
                            .content("Please login/register to do so")
                            .positiveText("OK")
                            .positiveColor(ContextCompat.getColor(this,R.color.colorPrimary))
                            .negativeColor(ContextCompat.getColor(this,R.color.hint))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .show();
                }
            }else{
                Toast.makeText(this,"No internet connection.",Toast.LENGTH_SHORT).show();
            }
        }
        // Chat opens with the service's name and ID; a logged-out user is sent straight to login
        // with a toast, unlike the favourite path, which only shows a dialog.
        if (id == R.id.dp){
            if (func.isOnline()){
                if (session.isLoggedIn()){
                    if (session.getType().equals("1")){
                        Intent i = new Intent(ServiceView.this, ChatView2.class);
                        i.putExtra("title",sm.getName());
                        i.putExtra("id",sm.getID());
                        startActivity(i);
                    }else{
                        new MaterialDialog.Builder(this)
                                .title("Sorry, action not available")
                                .cancelable(false)
                                .content("This feature is available for customer only")
                                .positiveText("OK")
                                .positiveColor(ContextCompat.getColor(this,R.color.colorPrimary))
                                .negativeColor(ContextCompat.getColor(this,R.color.hint))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    }
                                })
                                .show();
                    }
                }else{
                    Intent intent = new Intent(ServiceView.this, Login.class);
                    intent.putExtra("EXTRA_DISPLAY_BEHAVIOR",2);
                    intent.putExtra("EXTRA_ONLY_FOR_ACCOUNT_TYPE","1");
                    startActivity(intent);
                    Toast.makeText(this,"Please login/register to do so",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this,"No internet connection.",Toast.LENGTH_SHORT).show();
            }
        }

        // Every item, including ones handled above, is also passed to the superclass, and its
        // result is returned rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem fav = menu.findItem(R.id.fav);
        // The icon shows the local flag, "1" meaning favourite; send() calls invalidateOptionsMenu
        // after flipping it, so this runs again with the new value. getFav must not be null.
        if (sm.getFav().equals("1")){
            fav.setIcon(ContextCompat.getDrawable(this, R.drawable.icon_favourites_on));
        }else{
            fav.setIcon(ContextCompat.getDrawable(this, R.drawable.icon_favourites_white));
        }
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes without the reverse slide animation that onBackPressed applies.
        finish();
        return true;
    }

    @Override
    public void onStop(){
        super.onStop();
        // Cancels, interrupting if running, every request the shared client tagged with this
        // activity. A getDesc still in flight is dropped, and as it is started only from onCreate,
        // address then stays null for the rest of this activity's life.
        client.cancelRequests(this,true);
    }

    // Get Service fav status
    public void getStatus(String id){
        // Indeterminate, and dismissed in both the failure and success callbacks.
        pDialog = new MaterialDialog.Builder(this)
                .content("Loading, please wait..")
                .progress(true,0)
                .show();

        String[] data = func.request();

        // MerchantID is the method's parameter, which shadows the id field; data supplies
        // PublicKey, Timestamp and Hash at indices 0, 1 and 2, as in the other requests.
        String url = getString(R.string.mainurl) + "servicefavourites/view?MemberID=" + memberID+ "&MerchantID=" + id + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL",url);
        client.get(this, url, null, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                // A failure with a body shows the server's "Message"; a body that is not JSON or
                // lacks that key only prints a stack trace, and a missing body gives a generic
                // toast.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Message");
                        Toast.makeText(ServiceView.this,message,Toast.LENGTH_SHORT).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }else {
                    Toast.makeText(ServiceView.this, "Network error. Please try again.",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Any other success status or a null body dismisses the dialog without further
                // action.
                if (statusCode == 200 && responseString != null) {
                    Log.e("FavStatusOK:",responseString);
                    try {
                        new JSONObject(responseString);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                pDialog.dismiss();
            }
        });
    }

    public void send(){
        // Same PublicKey, Timestamp and Hash triple as the GET requests, but sent in a JSON body
        // together with the member and merchant IDs.
        String[] data = func.request();

        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey",data[0]);
            objSend.put("Timestamp",data[1]);
            objSend.put("Hash",data[2]);
            objSend.put("MemberID",memberID);
            objSend.put("MerchantID",sm.getID());
            Log.d("POST",objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = getString(R.string.mainurl) + "servicefavourites/updatestatus";

        StringEntity entity = null;
        try {
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // This local client shadows the field, so onStop's cancelRequests does not reach this
        // POST, and its callbacks may still run after the activity stops.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, url, entity, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Message");
                        Toast.makeText(ServiceView.this,message,Toast.LENGTH_SHORT).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }else {
                    Toast.makeText(ServiceView.this, "Network error. Please try again.",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // On 200 the server's "Status" text is toasted. A body that is not JSON, or has no
                // "Status", throws before the flag is changed.
                if (statusCode == 200 && responseString != null) {
                    Log.e("FavUpdateOK:",responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Status");
                        Toast.makeText(ServiceView.this,message,Toast.LENGTH_SHORT).show();
                        // The local flag is flipped rather than read from the response: "1"
                        // becomes "0", and any other value, null excepted, becomes "1".
                        if (sm.getFav().equals("1")){
                            sm.setFav("0");
                        }else{
                            sm.setFav("1");
                        }

                        invalidateOptionsMenu();
                        // Notifies EventBus subscribers of the merchant ID whose favourite state
                        // changed.
                        EventBus.getDefault().post(new UpdateArtist(sm.getID()));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    public void getDesc(String id){
        String[] data = func.request();

        // Requests the merchant record for the given ID, which onCreate passes as the service's
        // own ID.
        String url = getString(R.string.mainurl) + "merchant/view?MerchantID=" + id + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL",url);
        client.get(this, url, null, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures with a body are only logged; only a missing body produces a toast.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        response.getString("Message");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }else {
                    Toast.makeText(ServiceView.this, "Network error. Please try again.",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200 && responseString != null) {
                    Log.e("ServiceAboutOK:",responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        // Only the first element of "Content" is used; an empty array throws
                        // JSONException, which is caught, and address stays null.
                        JSONArray list = obj.getJSONArray("Content");
                        JSONObject o = list.getJSONObject(0);

                        // These reads discard their values, yet getString still throws if a key is
                        // absent, so every one of these keys must be present before address is
                        // assigned.
                        o.getString("PhoneNo");
                        String describe = o.getString("Description");
                        o.getString("About");
                        o.getString("Experience");
                        String add1 = o.getString("Address1");
                        String add2 = o.getString("Address2");
                        String postcode = o.getString("Postcode");
                        String city = o.getString("City");
                        String state = o.getString("StateName");

                        // For Address1 "A1", Address2 "A2", Postcode "P", City "C" and StateName
                        // "S", this yields "A1,\nA2,P   C,\nS.", three lines with three spaces
                        // between postcode and city.
                        address = add1 + "," + "\n" + add2 + "," + postcode + "   " + city + "," + "\n" + state + ".";

                        Log.d("Describe",describe);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Finishes with the slide animations reversed from the forward transition order() uses.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * One page per listBanner entry. Each page gets only its index, and the image URL is resolved
     * later inside the fragment.
     */
    public class BannerPager extends FragmentPagerAdapter {

        public BannerPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The page title is simply the image URL string at that index.
            return listBanner.get(position);
        }

        @Override
        public int getCount() {
            // Throws if sm.getImage() returned null, since listBanner is used directly.
            return listBanner.size();

        }

        @Override
        public Fragment getItem(int position) {
            // Called by FragmentPagerAdapter only when no fragment with that position's tag exists
            // yet.
            return ImageList.newInstance(position);
        }
    }

    /**
     * Static, so the system can recreate it from its arguments alone; its only tie to the host is
     * the cast in onCreateView.
     */
    public static class ImageList extends Fragment {
        private static final String ARG_POSITION = "position";
        int pos;
        ProgressBar progressBar;

        /**
         * Only the position is stored in the arguments. The URL is looked up in the activity's
         * listBanner when the view is created, so it reflects the list at that moment.
         */
        public static ImageList newInstance(int position) {

            ImageList f = new ImageList();

            Bundle b = new Bundle();
            b.putInt(ARG_POSITION, position);
            f.setArguments(b);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read from arguments, which survive recreation, so pos is restored even when the
            // fragment is rebuilt by the fragment manager.
            pos = getArguments().getInt(ARG_POSITION);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.service_slider, container, false);

            ImageView image = (ImageView) view.findViewById(R.id.slider);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            // Works only inside a ServiceView whose listBanner has more than pos entries; another
            // host would throw ClassCastException.
            Glide.with(getActivity()).load(((ServiceView) getActivity()).listBanner.get(pos)).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false from both callbacks leaves Glide's default handling in
                    // place, so the target still receives the image or the error result.
                    return false;
                }
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(image);

            return view;
        }
    }
}
