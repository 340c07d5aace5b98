/*
 * Shows one shop's detail screen, built from a ServiceModel that Gson parses from the JSON in the
 * "obj" intent extra. The screen shows the shop's name, a star rating, a banner pager of its
 * images and a three-page pager (Product, About, Reviews) whose tab layouts stay highlighted in
 * step with the current page. About 200 ms after creation, each page fragment is handed the shop
 * ID to load its data. toggleOrder controls the order bar and stores the total that order()
 * forwards to the cart screen. The favourite menu item posts a status update and, on success,
 * flips the local flag, redraws the icon and posts an UpdateArtist event.
 */
package com.solsalio.activity;

import android.content.Intent;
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
import com.solsalio.fragment.FragmentProduct;
import com.solsalio.fragment.FragmentReview;
import com.solsalio.helper.AutoSwitcherViewPager;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ProductModel;
import com.solsalio.model.ServiceModel;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.viewpagerindicator.CirclePageIndicator;
import com.whinc.widget.ratingbar.RatingBar;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ordering, chat and favourites all check session.isLoggedIn() first, and each falls back to a
 * login screen or dialog.
 */
public class ProductView extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    @BindView(R.id.layService)
    LinearLayout layService;
    @BindView(R.id.layAbout)
    LinearLayout layAbout;
    @BindView(R.id.layReview)
    LinearLayout layReview;
    /**
     * The shop being viewed, taken from the "obj" extra. Its fav flag is flipped locally after a
     * successful update and is read again whenever the menu is prepared.
     */
    ServiceModel sm;
    SessionManager session;
    String memberID;
    Functions func;
    MaterialDialog pDialog;
    BannerPager bannerAdapter;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.ratingBar)
    RatingBar ratingBar;
    @BindView(R.id.banner)
    AutoSwitcherViewPager banner;
    /**
     * This shop's banner URLs, which the ImageList fragments read through their activity. onCreate
     * must assign it before the banner adapter is set.
     */
    List<String> listBanner;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;
    @BindView(R.id.order)
    LinearLayout order;
    @BindView(R.id.tvAmount)
    TextView tvAmount;
    /**
     * The raw extra is kept so that order() can pass the shop on unchanged as "owner".
     */
    String json;
    /**
     * The last amount given to toggleOrder, sent as "total" by order(). It is null until
     * toggleOrder first runs, and becomes "" when a non-product page is selected.
     */
    String tTotal;

    /**
     * getStatus issues its request through this client with the activity as context, so onStop can
     * cancel it.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_view);
        ButterKnife.bind(this);

        func=new Functions(ProductView.this);
        session = new SessionManager(ProductView.this);

        // Requires extras carrying "obj". If there are no extras the call throws a
        // NullPointerException, and the Gson result drives every later field read.
        json = getIntent().getExtras().getString("obj");
        sm = new Gson().fromJson(json, ServiceModel.class);
        memberID = session.getId();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvName.setText(sm.getName());
        // The rating string is parsed and then truncated, not rounded: "4.7" becomes 4 stars. Text
        // that is not a number throws NumberFormatException.
        ratingBar.setCount((int) Float.parseFloat(sm.getRating()));

        //Banner
        listBanner = sm.getImage();
        // listBanner has to be set before this point, because the adapter's count and titles read
        // it as soon as it is attached.
        bannerAdapter = new BannerPager(getSupportFragmentManager());
        banner.setAdapter(bannerAdapter);
        banner.setScrollDurationFactor(3);
        indicator.setViewPager(banner);

        Drawable upArrow = ContextCompat.getDrawable(ProductView.this, R.drawable.ic_arrow_back_white_48dp);
        upArrow.setColorFilter(ContextCompat.getColor(ProductView.this,R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The adapter must exist before the page listener and the delayed loader run, since both
        // reach the fragments through adapter.getItem.
        setupViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Selecting item 0 on a pager that is already at 0 does not fire onPageSelected, so the
        // first tab is highlighted by hand.
        layService.setSelected(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlight in step with swipes as well as taps. Returning to page 0
                // calls FragmentProduct.checkAmount, while the other pages hide the order bar and
                // clear tTotal through toggleOrder(0,"").
                if (position == 0) {
                    layService.setSelected(true);
                    layAbout.setSelected(false);
                    layReview.setSelected(false);
                    ((FragmentProduct) adapter.getItem(0)).checkAmount();
                }
                if (position == 1) {
                    layService.setSelected(false);
                    layAbout.setSelected(true);
                    layReview.setSelected(false);
                    toggleOrder(0,"");
                }
                if (position == 2) {
                    layService.setSelected(false);
                    layAbout.setSelected(false);
                    layReview.setSelected(true);
                    toggleOrder(0,"");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With only three pages, a limit of 3 keeps every page's fragment alive on both sides of
        // the current one while the user swipes.
        viewPager.setOffscreenPageLimit(3);

        // A no-argument Handler posts to the main looper, so this runs on the UI thread 200 ms
        // later. The getItem calls return the instances held in mFragmentList rather than new
        // fragments.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ((FragmentProduct) adapter.getItem(0)).loadData(sm.getID());
                ((FragmentAbout) adapter.getItem(1)).loadData(sm.getID());
                ((FragmentReview) adapter.getItem(2)).loadData(sm.getID(),sm.getName());
            }
        }, 200);

    }

    /**
     * The three tab handlers repeat the highlighting themselves. Moving to a different page also
     * fires onPageSelected, which then handles the order bar.
     */
    @OnClick(R.id.layService)
    public void layService() {
        layService.setSelected(true);
        layAbout.setSelected(false);
        layReview.setSelected(false);
        viewPager.setCurrentItem(0);
    }

    @OnClick(R.id.layAbout)
    public void layAbout() {
        layService.setSelected(false);
        layAbout.setSelected(true);
        layReview.setSelected(false);
        viewPager.setCurrentItem(1);
    }

    @OnClick(R.id.layReview)
    public void layReview() {
        layService.setSelected(false);
        layAbout.setSelected(false);
        layReview.setSelected(true);
        viewPager.setCurrentItem(2);
    }

    /**
     * A show value of 0 hides the bar and any other value shows it. The amount is used both for
     * the label and for tTotal: for example, toggleOrder(1,"25.00") displays "Order RM25.00" and
     * stores "25.00".
     */
    public void toggleOrder(int show, String amount) {
        if (show == 0)
            order.setVisibility(View.GONE);
        else
            order.setVisibility(View.VISIBLE);
        tvAmount.setText("Order RM" + amount);
        tTotal = amount;
    }

    @OnClick(R.id.order)
    public void order() {
        // When logged in, the product fragment's list is serialised to JSON and sent to
        // CartProduct together with the shop JSON and the stored total. Otherwise Login is opened
        // with the same two extras that dp() uses.
        if(session.isLoggedIn()) {
            List<ProductModel> selected = ((FragmentProduct) adapter.getItem(0)).getList();
            Intent i = new Intent(ProductView.this, CartProduct.class);
            i.putExtra("list", new Gson().toJson(selected));
            i.putExtra("owner",json);
            i.putExtra("total",tTotal);
            startActivity(i);
        }
        else{
            Intent intent = new Intent(ProductView.this, Login.class);
            intent.putExtra("EXTRA_DISPLAY_BEHAVIOR", 2);
            intent.putExtra("EXTRA_ONLY_FOR_ACCOUNT_TYPE", "1");
            startActivity(intent);
        }
    }

    //Chat feature
    @OnClick(R.id.dp)
    public void dp(){
        // Opens chat with the shop's name as the title and its ID as "id". Without a login it
        // opens Login instead.
        if(session.isLoggedIn()) {
            Intent i = new Intent(ProductView.this, ChatView2.class);
            i.putExtra("title", sm.getName());
            i.putExtra("id", sm.getID());
            startActivity(i);
        }
        else{
            Intent intent = new Intent(ProductView.this, Login.class);
            intent.putExtra("EXTRA_DISPLAY_BEHAVIOR", 2);
            intent.putExtra("EXTRA_ONLY_FOR_ACCOUNT_TYPE", "1");
            startActivity(intent);
        }
    }

    /**
     * The pages are added in a fixed order (Product at 0, About at 1, Reviews at 2). The casts in
     * onCreate, onPageSelected and order() depend on these indices.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentProduct(), "Product");
        adapter.addFragment(new FragmentAbout(), "About");
        adapter.addFragment(new FragmentReview(), "Reviews");
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fav, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.fav:
                // Offline, a tap does nothing and shows no message. Logged out, a dialog whose OK
                // button only closes it is shown. The super result is returned in every case.
                if (func.isOnline()) {
                    if(session.isLoggedIn()) {
                        send();
                    }
                    else{
                        new MaterialDialog.Builder(ProductView.this)
                                .title("Sorry, action not available")
                                .cancelable(false)
                                .content("Please login/register to do so")
                                .positiveText("OK")
                                .positiveColor(ContextCompat.getColor(ProductView.this, R.color.colorPrimary))
                                .negativeColor(ContextCompat.getColor(ProductView.this, R.color.hint))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    }
                                })
                                .show();
                    }
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem fav = menu.findItem(R.id.fav);
        // Re-run after invalidateOptionsMenu in send(). "1" selects the filled icon and any other
        // value the outline icon; a null fav flag would throw here.
        if (sm.getFav().equals("1")) {
            fav.setIcon(ContextCompat.getDrawable(ProductView.this, R.drawable.ic_fav_s));
        } else {
            fav.setIcon(ContextCompat.getDrawable(ProductView.this, R.drawable.ic_fav));
        }
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    //Adapter for both title and fragment
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * These two lists run in parallel: index n holds page n's fragment and its title.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment under the page's tag, but
         * the activity also calls it directly to reach the live pages.
         */
        @Override
        public Fragment getItem(int position) {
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
    public void onStop() {
        super.onStop();
        // Passing true allows requests already running to be interrupted, and their handlers are
        // cancelled too.
        client.cancelRequests(this, true);
    }

    //get fav status service
    public void getStatus(String id) {
        // Shows an indeterminate progress dialog and then issues a GET carrying the member ID, the
        // merchant ID and the signature triple from func.request() (public key, timestamp, hash,
        // in that order).
        pDialog = new MaterialDialog.Builder(ProductView.this)
                .content("Loading, please wait..")
                .progress(true, 0).show();

        String[] data = func.request();
        String url = getString(R.string.mainurl) + "servicefavourites/view?MemberID=" + memberID + "&MerchantID=" + id + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);

        client.get(ProductView.this, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The dialog is dismissed first. A JSON body's "Message" is shown as a toast, a
                // non-JSON body is only logged, and no body at all gives a generic network toast.
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Message");
                        Toast.makeText(ProductView.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ProductView.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200 && responseString != null) {
                    Log.e("FavStatusOK:", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                pDialog.dismiss();
            }
        });
    }

    //send fav status service
    public void send() {
        // The request body carries the same signature triple along with the member and shop IDs.
        String[] data = func.request();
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
        // The dialog is stored in the pDialog field, which both of this request's callbacks
        // dismiss.
        pDialog = new MaterialDialog.Builder(ProductView.this)
                .content("Processing, please wait..")
                .progress(true, 0).show();

        String url = getString(R.string.mainurl) + "servicefavourites/updatestatus";
        StringEntity entity = null;
        try {
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(ProductView.this, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Message");
                        Toast.makeText(ProductView.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ProductView.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // On a 200 response the server's "Status" text is toasted, and the flag is then
                // flipped locally rather than read back from the server. If "Status" is missing,
                // the JSONException skips the flip, the menu refresh and the event, but the dialog
                // is still dismissed.
                if (statusCode == 200 && responseString != null) {
                    Log.e("FavUpdateOK:", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Status");
                        Toast.makeText(ProductView.this, message, Toast.LENGTH_SHORT).show();

                        //change status of button
                        if (sm.getFav().equals("1")) {
                            sm.setFav("0");
                        } else {
                            sm.setFav("1");
                        }

                        invalidateOptionsMenu();

                        // Subscribers to UpdateArtist receive only the shop ID.
                        EventBus.getDefault().post(new UpdateArtist(sm.getID()));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                pDialog.dismiss();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard before leaving, but only when some view has focus to supply a
        // window token.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Builds one ImageList page per banner URL, and each page's title is the URL itself.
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
            return listBanner.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Only the index is passed; each page looks up its URL in listBanner when its view is
            // created.
            return ImageList.newInstance(position);
        }
    }

    /**
     * Static, so it holds no reference to the activity. Only the position travels in its
     * arguments, and the URL is looked up in the activity's listBanner when the view is built.
     */
    public static class ImageList extends Fragment {
        int pos;
        private static final String ARG_POSITION = "position";

        public static ImageList newInstance(int position) {
            ImageList fragment = new ImageList();
            Bundle args = new Bundle();
            args.putInt(ARG_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are kept across recreation, so pos is available again when the system
            // rebuilds this fragment.
            pos = getArguments().getInt(ARG_POSITION);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.service_slider, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.slider);
            // The cast requires the fragment to be hosted by ProductView. Glide loads the URL at
            // pos into the slider image, tied to the activity's lifecycle.
            Glide.with(getActivity()).load(((ProductView) getActivity()).listBanner.get(pos)).into(image);

            return view;
        }
    }


}
