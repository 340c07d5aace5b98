/*
 * Shows one merchant's page from a ServiceModel passed as JSON in the launching intent: a banner
 * of images, four tabs, a booking bar and toolbar actions for favouriting and chat. onCreate
 * parses the extra into sm, builds both pagers and then posts a runnable 200 ms later that hands
 * the merchant's ID to each tab fragment. toggleOrder sets the booking bar and the total that
 * order() later sends to CartService, together with the services tab's selected list. The
 * favourite action posts to the server and, on success, flips sm's flag, redraws the menu icon and
 * posts an UpdateArtist event.
 */
package com.solsalio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.solsalio.R;
import com.solsalio.event.UpdateArtist;
import com.solsalio.fragment.FragmentAbout;
import com.solsalio.fragment.FragmentGallery;
import com.solsalio.fragment.FragmentReview;
import com.solsalio.fragment.FragmentService;
import com.solsalio.helper.AutoSwitcherViewPager;
import com.solsalio.helper.BottomNavigationViewHelper;
import com.solsalio.helper.FontHelper;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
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

public class MerchantPage extends AppCompatActivity {

    @BindView(R.id.banner)
    AutoSwitcherViewPager banner;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;

    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.order)
    LinearLayout order;

    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvRated)
    TextView tvRated;
    @BindView(R.id.tvDesc)
    TextView tvDesc;
    @BindView(R.id.tvAmount)
    TextView tvAmount;
    @BindView(R.id.title)
    TextView tvTitle;

    /**
     * Tab adapter; the runnable and order() cast getItem(0..3) to specific fragment types, so
     * those casts depend on the add order in setupViewPager.
     */
    ViewPagerAdapter adapter;
    BannerPager bannerAdapter;
    SessionManager session;
    Functions func;
    /**
     * Used by getStatus and getDesc; onStop cancels the requests it made for this activity.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    /**
     * json is the raw "obj" extra, later forwarded as "owner"; id, title, type and name come from
     * the extras; memberID comes from the session; tTotal stays null until toggleOrder runs.
     */
    String json, name, rating, type, id, memberID, title, tTotal;
    /**
     * This page's banner URLs. The ImageList slides read it through their activity, so another
     * MerchantPage opened on top has its own list.
     */
    List<String> listBanner;
    /**
     * One dialog field shared by getStatus and send; each call replaces it, and their callbacks
     * dismiss whichever dialog is stored at that moment.
     */
    MaterialDialog pDialog;
    /**
     * Parsed from the "obj" extra; its fav value "1" marks a favourite and is flipped locally by
     * send.
     */
    ServiceModel sm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_view);
        ButterKnife.bind(this);
        session = new SessionManager(this);
        func = new Functions(this);

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.menu_bottom_navigation);
        // Called before the menu is edited, so the removals below are made on a bar that already
        // has shift mode off.
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        Menu menu = bottomNavigationView.getMenu();

        // Item 0 is shown as selected on this page.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setChecked(true);

        // Favourites stays only for a logged-in session whose type is not "2"; logged-out sessions
        // and type "2" lose it.
        if (session.isLoggedIn()) {
            if (session.getType().equals("2")) {
                bottomNavigationView.getMenu().removeItem(R.id.action_favourites);
            }
        } else {
            bottomNavigationView.getMenu().removeItem(R.id.action_favourites);
        }

        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_favourites:
                                Intent favouritesIntent = new Intent(MerchantPage.this, FavouritesActivity.class);
                                startActivity(favouritesIntent);
                                break;
                            case R.id.action_search:
                                Intent searchIntent = new Intent(MerchantPage.this, SearchActivity.class);
                                startActivity(searchIntent);
                                break;
                            default:
                                break;
                        }
                        // Returning false leaves the selection display unchanged, so item 0 keeps
                        // its checked state after starting another screen.
                        return false;
                    }
                });

        // Precondition: the intent must carry extras including "obj", a ServiceModel JSON whose
        // name, image list and fav value are non-null, since later lines call methods on them.
        Bundle extras = getIntent().getExtras();
        json = extras.getString("obj");
        sm = new Gson().fromJson(json, ServiceModel.class);
        memberID = session.getId();

        id = extras.getString("id");
        title = extras.getString("title");
        type = extras.getString("type");
        name = extras.getString("name");

        tvTitle.setText(title);
        tvName.setText(sm.getName().toUpperCase());
        tvRated.setText(sm.getRating());
        // Must be assigned before BannerPager is attached, because getCount and every ImageList
        // slide read this list.
        listBanner = sm.getImage();

        bannerAdapter = new BannerPager(getSupportFragmentManager());
        banner.setAdapter(bannerAdapter);
        banner.setScrollDurationFactor(3);
        // Runs after banner.setAdapter because the indicator reads the pager's adapter when
        // attached.
        indicator.setViewPager(banner);

        // Must precede every getSupportActionBar call, which returns null until a toolbar is set.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter is set before setupWithViewPager so the tabs take their labels from
        // getPageTitle.
        setupViewPager(viewPager);
        // A limit of 4 keeps all four tabs attached, so the loads posted below reach fragments
        // whose views exist.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // Converts 5 dp to pixels; at density 2.0 the indicator is 10 px tall.
        tabLayout.setSelectedTabIndicatorHeight((int) (5 * getResources().getDisplayMetrics().density));
        // Both states use black, so only the indicator marks the selected tab.
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.black));

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_arrow_left_24);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        FontHelper.applyFont(this, tabLayout, "fonts/font.otf");

        // The runnable runs on the main thread after a 200 ms delay, once the tab fragments have
        // been attached.
        new Handler().postDelayed(runnable, 200);
    }

    /**
     * Passes sm's ID to each of the four tabs; the reviews tab also receives the merchant name.
     */
    Runnable runnable = new Runnable() {

        public void run() {
            ((FragmentService) adapter.getItem(0)).loadData(sm.getID());
            ((FragmentGallery) adapter.getItem(1)).loadData(sm.getID());
            ((FragmentAbout) adapter.getItem(2)).loadData(sm.getID());
            ((FragmentReview) adapter.getItem(3)).loadData(sm.getID(), sm.getName());
        }
    };

    /**
     * Add order fixes positions 0 to 3, which the runnable and order() rely on.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentService(), "SERVICES");
        adapter.addFragment(new FragmentGallery(), "PHOTOS");
        adapter.addFragment(new FragmentAbout(), "ABOUT");
        adapter.addFragment(new FragmentReview(), "REVIEWS");
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen and returns to whichever activity lies below it, instead of going to
        // a declared parent.
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // With no focused view there is no window token, and so no keyboard to hide.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * One banner slide; its position is kept in the arguments bundle, so a slide the fragment
     * manager recreates still knows which URL to show.
     */
    public static class ImageList extends Fragment {

        int pos;
        private static final String ARG_POSITION = "position";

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
            // Requires construction through newInstance; otherwise getArguments is null and this
            // line throws.
            pos = getArguments().getInt(ARG_POSITION);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.service_slider, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.slider);

            // pos indexes the activity's listBanner, so it must be below listBanner.size().
            Glide.with(getActivity())
                    .load(((MerchantPage) getActivity()).listBanner.get(pos))
                    .into(image);
            return view;
        }
    }

    /**
     * Holds the tab fragment instances created once in setupViewPager, or restored by the fragment
     * manager. getItem returns those same objects so the activity can call into them.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Both lists grow together in addFragment, so index i in one matches index i in the other.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than creating one, which lets callers cast it and
            // call its methods.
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

    /**
     * show 0 hides the booking bar and any other value shows it. The label and tTotal are updated
     * either way. For example, amount "45.00" shows "BOOK - RM45.00".
     */
    public void toggleOrder(int show, String amount) {
        if (show == 0) {
            order.setVisibility(View.GONE);
        } else {
            order.setVisibility(View.VISIBLE);
        }
        // The amount is concatenated unchanged, so a null amount shows "BOOK - RMnull".
        tvAmount.setText("BOOK - RM" + amount);
        tTotal = amount;
    }

    @OnClick(R.id.order)
    public void order() {
        // Guests are sent to Login instead of the cart.
        if (session.isLoggedIn()) {
            // The services tab's list is sent as Gson JSON; "total" is tTotal, which is null if
            // toggleOrder has never run.
            List<ProductModel> selected = ((FragmentService) adapter.getItem(0)).getList();
            Intent i = new Intent(MerchantPage.this, CartService.class);
            i.putExtra("list", new Gson().toJson(selected));
            i.putExtra("owner", json);
            i.putExtra("total", tTotal);
            startActivity(i);
        } else {
            Intent intent = new Intent(MerchantPage.this, Login.class);
            intent.putExtra("EXTRA_DISPLAY_BEHAVIOR", 2);
            intent.putExtra("EXTRA_ONLY_FOR_ACCOUNT_TYPE", "1");
            startActivity(intent);
        }
    }

    /**
     * One ImageList per banner URL; the page title is the URL string itself.
     */
    public class BannerPager extends FragmentPagerAdapter {
        public BannerPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return listBanner.get(position);
        }

        @Override
        public int getCount() {
            // An empty list gives no pages; a null list throws here.
            return listBanner.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for that position is already
            // attached, so new slides are created only then.
            return ImageList.newInstance(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fav, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.fav) {
            // When offline, the tap does nothing and shows no message.
            if (func.isOnline()) {
                if (session.isLoggedIn()) {
                    send();
                } else {
                    // Guest path: the dialog's positive callback is empty, so OK only closes the
                    // dialog.
                    new MaterialDialog.Builder(this)
                            .title("Sorry, action not available")
                            .cancelable(false)
                            .content("Please login/register to do so")
                            .positiveText("OK")
                            .positiveColor(ContextCompat.getColor(this, R.color.colorPrimary))
                            .negativeColor(ContextCompat.getColor(this, R.color.hint))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .show();
                }
            }
        }

        if (id == R.id.dp) {
            if (func.isOnline()) {
                if (session.isLoggedIn()) {
                    // Opens chat with this merchant, passing its name as "title" and its ID as
                    // "id".
                    Intent i = new Intent(this, ChatView2.class);
                    i.putExtra("title", sm.getName());
                    i.putExtra("id", sm.getID());
                    startActivity(i);
                } else {
                    Intent intent = new Intent(this, Login.class);
                    intent.putExtra("EXTRA_DISPLAY_BEHAVIOR", 2);
                    intent.putExtra("EXTRA_ONLY_FOR_ACCOUNT_TYPE", "1");
                    startActivity(intent);
                }
            }
        }
        // Both branches fall through to the superclass, whose result is returned for every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem fav = menu.findItem(R.id.fav);

        // Runs again after send calls invalidateOptionsMenu, so the icon follows sm's flipped fav
        // value.
        if (sm.getFav().equals("1")) {
            fav.setIcon(ContextCompat.getDrawable(this, R.drawable.icon_favourites_on));
        } else {
            fav.setIcon(ContextCompat.getDrawable(this, R.drawable.icon_favourites_white));
        }

        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only requests made through the field client with this context are cancelled; send builds
        // its own client.
        client.cancelRequests(this, true);
    }

    /**
     * Fetches the favourite state for memberID and the given merchant id, showing a progress
     * dialog that both callbacks dismiss.
     */
    public void getStatus(String id) {
        pDialog = new MaterialDialog.Builder(this)
                .content("Loading, please wait..")
                .progress(true, 0)
                .show();

        // Elements 0, 1 and 2 are sent as PublicKey, Timestamp and Hash, the same mapping used by
        // send and getDesc.
        String[] data = func.request();
        // Values are concatenated without URL encoding, so they must not contain query characters.
        String url = getString(R.string.mainurl) + "servicefavourites/view?MemberID=" + memberID + "&MerchantID=" + id + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);

        client.get(this, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                // A failure with a body expects JSON holding "Message", which is shown as a toast;
                // a null body gets a generic network toast.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject json = new JSONObject(responseString);
                        String message = json.getString("Message");
                        Toast.makeText(MerchantPage.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MerchantPage.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("FavStatusOK:", responseString);
                        try {
                            JSONObject json = new JSONObject(responseString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Outside the status check, so the dialog closes on every success callback.
                pDialog.dismiss();
            }

        });
    }

    public void send() {

        String[] data = func.request();

        // JSON body with the three request values plus member and merchant IDs; a JSONException
        // stops the later puts but the request is still sent.
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("MemberID", memberID);
            objSend.put("MerchantID", sm.getID());

            Log.d("POST", objSend.toString(2));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown before the request; both callbacks dismiss it.
        pDialog = new MaterialDialog.Builder(this)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();

        String url = getString(R.string.mainurl) + "servicefavourites/updatestatus";
        // Stays null if StringEntity creation throws, and the post is then made with a null
        // entity.
        StringEntity entity = null;
        try {
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A separate client, so onStop's cancelRequests on the field client does not reach this
        // request.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject json = new JSONObject(responseString);
                        String message = json.getString("Message");
                        Toast.makeText(MerchantPage.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MerchantPage.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200) {

                    if (responseString != null) {
                        Log.e("FavUpdateOK:", responseString);
                        try {
                            JSONObject json = new JSONObject(responseString);
                            // The toast shows the response's "Status" value; a missing key jumps
                            // to the catch, and the flag is not flipped.
                            String message = json.getString("Status");
                            Toast.makeText(MerchantPage.this, message, Toast.LENGTH_SHORT).show();

                            // The new state is derived locally by inverting sm's value, not read
                            // from the response: "1" becomes "0", and any other value becomes "1".
                            if (sm.getFav().equals("1")) {
                                sm.setFav("0");
                            } else {
                                sm.setFav("1");
                            }

                            // Triggers onPrepareOptionsMenu, which redraws the favourite icon from
                            // the new value.
                            invalidateOptionsMenu();

                            // Tells EventBus subscribers that this merchant's favourite state
                            // changed.
                            EventBus.getDefault().post(new UpdateArtist(sm.getID()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                pDialog.dismiss();
            }

        });
    }

    /**
     * Loads merchant details for the given id and shows the first Content entry's Description in
     * tvDesc.
     */
    public void getDesc(String id) {

        String[] data = func.request();
        String url = getString(R.string.mainurl) + "merchant/view?MerchantID=" + id + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);
        client.get(this, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                // A failure body's "Message" is parsed but not displayed; only a null body
                // produces a toast.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject json = new JSONObject(responseString);
                        String message = json.getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MerchantPage.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                if (statusCode == 200) {

                    if (responseString != null) {
                        Log.e("ServiceAboutOK:", responseString);
                        try {
                            JSONObject json = new JSONObject(responseString);
                            JSONArray array = json.getJSONArray("Content");
                            // An empty Content array throws here, and the catch below leaves
                            // tvDesc unchanged.
                            JSONObject obj = array.getJSONObject(0);

                            // Each getString throws if its key is absent, so all nine keys must be
                            // present before tvDesc is set.
                            String phone = obj.getString("PhoneNo");
                            String description = obj.getString("Description");
                            String about = obj.getString("About");
                            String exp = obj.getString("Experience");

                            String Address1 = obj.getString("Address1");
                            String Address2 = obj.getString("Address2");
                            String Postcode = obj.getString("Postcode");
                            String City = obj.getString("City");
                            String StateName = obj.getString("StateName");

                            tvDesc.setText(description);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        });
    }

}
