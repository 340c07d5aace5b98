/*
 * Hosts the main screen: a tab pager whose pages and visible bottom bar depend on whether the
 * session is logged in and whether its type is "2", plus a frame for fragments pushed on top of
 * it. Tab handlers switch the pager page and recolour that bar so only the selected tab is
 * red_pale. Notifications held by the NotificationHandler singleton reach the activity through an
 * EventBus event or the check in onResume, and are routed by numeric type to a fragment in
 * R.id.frame or to InboxActivity. Fragment switches asked for while paused are parked in fields
 * and replayed on resume. At start-up a signed review-request call may offer a dialog that opens
 * CreateReview.
 */
package com.solsalio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.adapter.ViewPagerAdapter;
import com.solsalio.event.NotificationReceivedEvent;
import com.solsalio.event.SuccessLogin;
import com.solsalio.fcm.NotificationHandler;
import com.solsalio.fragment.FragmentAccount;
import com.solsalio.fragment.FragmentCurrent;
import com.solsalio.fragment.FragmentExplore;
import com.solsalio.fragment.FragmentFavourite;
import com.solsalio.fragment.FragmentHome;
import com.solsalio.fragment.FragmentInboxM;
import com.solsalio.fragment.FragmentNotification;
import com.solsalio.fragment.FragmentCurrentM;
import com.solsalio.helper.NonSwipeableViewPager;
import com.solsalio.model.Notification;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * One client shared by every request this activity makes; checkRequestReview passes the
     * activity as its context.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * The pager's page is only changed by the tab handlers below, each passing a fixed index that
     * must match the page order set up in setupViewPager.
     */
    @BindView(R.id.main)
    NonSwipeableViewPager main;
    /**
     * One of three bottom bars; setupViewPager makes exactly one of customerBar, merchantBar and
     * guestBar visible.
     */
    @BindView(R.id.customerBar)
    RelativeLayout customerBar;

    @BindView(R.id.imgCHome)
    ImageView imgCHome;
    @BindView(R.id.tvCHome)
    TextView tvCHome;
    @BindView(R.id.imgCSearch)
    ImageView imgCSearch;
    @BindView(R.id.tvCSearch)
    TextView tvCSearch;
    @BindView(R.id.imgCFav)
    ImageView imgCFav;
    @BindView(R.id.tvCFav)
    TextView tvCFav;
    @BindView(R.id.imgCAcc)
    ImageView imgCAcc;
    @BindView(R.id.tvCAcc)
    TextView tvCAcc;


    @BindView(R.id.merchantBar)
    RelativeLayout merchantBar;

    @BindView(R.id.imgMHome)
    ImageView imgMHome;
    @BindView(R.id.tvMHome)
    TextView tvMHome;
    @BindView(R.id.imgMInbox)
    ImageView imgMInbox;
    @BindView(R.id.tvMInbox)
    TextView tvMInbox;
    @BindView(R.id.imgMAcc)
    ImageView imgMAcc;
    @BindView(R.id.tvMAcc)
    TextView tvMAcc;


    @BindView(R.id.guestBar)
    RelativeLayout guestBar;

    @BindView(R.id.imgGHome)
    ImageView imgGHome;
    @BindView(R.id.tvGHome)
    TextView tvGHome;
    @BindView(R.id.imgGSearch)
    ImageView imgGSearch;
    @BindView(R.id.tvGSearch)
    TextView tvGSearch;

    @BindView(R.id.imgGAcc)
    ImageView imgGAcc;
    @BindView(R.id.tvGAcc)
    TextView tvGAcc;
    /**
     * Copied from the session once in initData, so the review request keeps using this value even
     * if the session changes later.
     */
    String memberID;

    ViewPagerAdapter viewPagerAdapter;
    MaterialDialog pDialog;
    /**
     * Kept so that a newer foreground notification can dismiss a dialog that is still open before
     * showing its own.
     */
    AlertDialog notificationDialog;
    /**
     * Armed by the first back press and cleared 2000 ms later by a posted runnable; a second press
     * while it is true leaves the app.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * True between onPause and onResume; while set, viewFragment parks its request instead of
     * committing a transaction.
     */
    boolean activityPause = false;
    /**
     * Together with viewFragment and fragmentTitle, holds one pending navigation; a second request
     * while paused overwrites the first.
     */
    boolean needGoToView = false;
    Fragment viewFragment;
    String fragmentTitle = "";

    @Override
    protected int getLayoutID() {
        return R.layout.main_activity;
    }

    @Override
    protected void initData() {
        memberID = session.getId();
        EventBus.getDefault().register(this);
        checkRequestReview();
    }

    @Override
    protected void initView() {
        // The adapter has to exist before a tab handler calls setCurrentItem; the branch below
        // repeats setupViewPager's choice so the first tab of the visible bar is highlighted.
        setupViewPager();
        if (session.isLoggedIn()) {
            if (session.getType().equals("2"))
                merchantHome();
            else
                customerHome();

        } else {
            guestHome();
        }

    }

    /**
     * Page order is the contract with the tab handlers: customer pages are 0 Home, 1 Explore, 2
     * Favourites, 3 Account; merchant pages are 0 orders, 1 inbox, 2 account; guest pages are 0
     * Home, 1 Explore, 2 Account. Adding or reordering a page means changing the matching handler
     * indices.
     */
    public void setupViewPager() {
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (session.isLoggedIn()) {
            if (session.getType().equals("2")) {
                merchantBar.setVisibility(View.VISIBLE);
                customerBar.setVisibility(View.GONE);
                guestBar.setVisibility(View.GONE);
                viewPagerAdapter.addFragment(new FragmentCurrentM(), "OrderM");
                viewPagerAdapter.addFragment(new FragmentInboxM(), "ConversationM");
                viewPagerAdapter.addFragment(new FragmentAccount(), "AccountM");
            } else {
                merchantBar.setVisibility(View.GONE);
                customerBar.setVisibility(View.VISIBLE);
                guestBar.setVisibility(View.GONE);
                viewPagerAdapter.addFragment(new FragmentHome(), "Home");
                viewPagerAdapter.addFragment(new FragmentExplore(), "Explore");
                viewPagerAdapter.addFragment(new FragmentFavourite(), "Favourites");
                viewPagerAdapter.addFragment(new FragmentAccount(), "Account");
            }
        } else {
            merchantBar.setVisibility(View.GONE);
            customerBar.setVisibility(View.GONE);
            guestBar.setVisibility(View.VISIBLE);
            viewPagerAdapter.addFragment(new FragmentHome(), "Home");
            viewPagerAdapter.addFragment(new FragmentExplore(), "Explore");
            viewPagerAdapter.addFragment(new FragmentAccount(), "Account");
        }

        main.setAdapter(viewPagerAdapter);
        // No layout has more than four pages, so each page is at most three positions from the
        // current one, and a limit of 4 keeps every page alive when tabs are switched.
        main.setOffscreenPageLimit(4);
    }

    @OnClick(R.id.customerHome)
    public void customerHome() {
        main.setCurrentItem(0, false);
        imgCHome.setColorFilter(getResources().getColor(R.color.red_pale));
        tvCHome.setTextColor(getResources().getColor(R.color.red_pale));
        imgCSearch.setColorFilter(getResources().getColor(R.color.black));
        tvCSearch.setTextColor(getResources().getColor(R.color.black));
        imgCFav.setColorFilter(getResources().getColor(R.color.black));
        tvCFav.setTextColor(getResources().getColor(R.color.black));
        imgCAcc.setColorFilter(getResources().getColor(R.color.black));
        tvCAcc.setTextColor(getResources().getColor(R.color.black));
    }

    @OnClick(R.id.customerSearch)
    public void customerSearch() {
        main.setCurrentItem(1, false);
        imgCHome.setColorFilter(getResources().getColor(R.color.black));
        tvCHome.setTextColor(getResources().getColor(R.color.black));
        imgCSearch.setColorFilter(getResources().getColor(R.color.red_pale));
        tvCSearch.setTextColor(getResources().getColor(R.color.red_pale));
        imgCFav.setColorFilter(getResources().getColor(R.color.black));
        tvCFav.setTextColor(getResources().getColor(R.color.black));
        imgCAcc.setColorFilter(getResources().getColor(R.color.black));
        tvCAcc.setTextColor(getResources().getColor(R.color.black));
    }

    @OnClick(R.id.customerFav)
    public void customerFav() {
        main.setCurrentItem(2, false);
        imgCHome.setColorFilter(getResources().getColor(R.color.black));
        tvCHome.setTextColor(getResources().getColor(R.color.black));
        imgCSearch.setColorFilter(getResources().getColor(R.color.black));
        tvCSearch.setTextColor(getResources().getColor(R.color.black));
        imgCFav.setColorFilter(getResources().getColor(R.color.red_pale));
        tvCFav.setTextColor(getResources().getColor(R.color.red_pale));
        imgCAcc.setColorFilter(getResources().getColor(R.color.black));
        tvCAcc.setTextColor(getResources().getColor(R.color.black));
    }

    @OnClick(R.id.customerAcc)
    public void customerAcc() {
        main.setCurrentItem(3, false);
        imgCHome.setColorFilter(getResources().getColor(R.color.black));
        tvCHome.setTextColor(getResources().getColor(R.color.black));
        imgCSearch.setColorFilter(getResources().getColor(R.color.black));
        tvCSearch.setTextColor(getResources().getColor(R.color.black));
        imgCFav.setColorFilter(getResources().getColor(R.color.black));
        tvCFav.setTextColor(getResources().getColor(R.color.black));
        imgCAcc.setColorFilter(getResources().getColor(R.color.red_pale));
        tvCAcc.setTextColor(getResources().getColor(R.color.red_pale));
    }

    @OnClick(R.id.merchantHome)
    public void merchantHome() {
        main.setCurrentItem(0, false);
        imgMHome.setColorFilter(getResources().getColor(R.color.red_pale));
        tvMHome.setTextColor(getResources().getColor(R.color.red_pale));
        imgMInbox.setColorFilter(getResources().getColor(R.color.black));
        tvMInbox.setTextColor(getResources().getColor(R.color.black));
        imgMAcc.setColorFilter(getResources().getColor(R.color.black));
        tvMAcc.setTextColor(getResources().getColor(R.color.black));
    }

    @OnClick(R.id.merchantInbox)
    public void merchantInbox() {
        main.setCurrentItem(1, false);
        imgMHome.setColorFilter(getResources().getColor(R.color.black));
        tvMHome.setTextColor(getResources().getColor(R.color.black));
        imgMInbox.setColorFilter(getResources().getColor(R.color.red_pale));
        tvMInbox.setTextColor(getResources().getColor(R.color.red_pale));
        imgMAcc.setColorFilter(getResources().getColor(R.color.black));
        tvMAcc.setTextColor(getResources().getColor(R.color.black));
    }

    @OnClick(R.id.merchantAcc)
    public void merchantAcc() {
        main.setCurrentItem(2, false);
        imgMHome.setColorFilter(getResources().getColor(R.color.black));
        tvMHome.setTextColor(getResources().getColor(R.color.black));
        imgMInbox.setColorFilter(getResources().getColor(R.color.black));
        tvMInbox.setTextColor(getResources().getColor(R.color.black));
        imgMAcc.setColorFilter(getResources().getColor(R.color.red_pale));
        tvMAcc.setTextColor(getResources().getColor(R.color.red_pale));
    }

    @OnClick(R.id.guestHome)
    public void guestHome() {
        main.setCurrentItem(0, false);
        imgGHome.setColorFilter(getResources().getColor(R.color.red_pale));
        tvGHome.setTextColor(getResources().getColor(R.color.red_pale));
        imgGSearch.setColorFilter(getResources().getColor(R.color.black));
        tvGSearch.setTextColor(getResources().getColor(R.color.black));
        imgGAcc.setColorFilter(getResources().getColor(R.color.black));
        tvGAcc.setTextColor(getResources().getColor(R.color.black));
    }

    @OnClick(R.id.guestSearch)
    public void guestSearch() {
        main.setCurrentItem(1, false);
        imgGHome.setColorFilter(getResources().getColor(R.color.black));
        tvGHome.setTextColor(getResources().getColor(R.color.black));
        imgGSearch.setColorFilter(getResources().getColor(R.color.red_pale));
        tvGSearch.setTextColor(getResources().getColor(R.color.red_pale));
        imgGAcc.setColorFilter(getResources().getColor(R.color.black));
        tvGAcc.setTextColor(getResources().getColor(R.color.black));
    }

    @OnClick(R.id.guestAcc)
    public void guestAcc() {
        main.setCurrentItem(2, false);
        imgGHome.setColorFilter(getResources().getColor(R.color.black));
        tvGHome.setTextColor(getResources().getColor(R.color.black));
        imgGSearch.setColorFilter(getResources().getColor(R.color.black));
        tvGSearch.setTextColor(getResources().getColor(R.color.black));
        imgGAcc.setColorFilter(getResources().getColor(R.color.red_pale));
        tvGAcc.setTextColor(getResources().getColor(R.color.red_pale));
    }

    // Opens a tapped notification directly; one received in the foreground is shown in a dialog first
    private void handleNotification() {
        // The singleton holds at most this one pending notification; null means there is nothing
        // to show.
        final Notification source = NotificationHandler.getInstance().source;
        if (source != null) {
            NotificationHandler.AppStatus handleStatus = NotificationHandler.getInstance().getHandleStatus();
            // A tapped notification opens its target straight away; any status other than TAP or
            // FOREGROUND shows nothing.
            if (handleStatus == NotificationHandler.AppStatus.TAP) {
                processNotification(source.type);
            } else if (handleStatus == NotificationHandler.AppStatus.FOREGROUND) {
                // Only one notification dialog is kept on screen: an older one still showing is
                // closed before the new one replaces the field.
                if (notificationDialog != null && notificationDialog.isShowing())
                    notificationDialog.dismiss();
                notificationDialog = new AlertDialog.Builder(this)
                        .setTitle(source.title)
                        .setMessage(source.body)
                        .setPositiveButton("View", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                processNotification(source.type);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
            // Runs for every status once a source exists, including statuses that showed nothing,
            // so the singleton records the notification as dealt with.
            NotificationHandler.getInstance().setHasHandled();
        }
    }

    /**
     * Maps the notification type to a destination. The single | evaluates every comparison but
     * gives the same result as ||. Types 1, 2 and 7 open the appointments list for the session's
     * role (type 7 for a customer opens FragmentCurrent), 3 and 4 open InboxActivity, 5 repeats
     * the review request, 6 always opens the merchant list, 8 and 9 open the notification list,
     * and any other type does nothing.
     */
    private void processNotification(int notificationType) {
        if (notificationType == 2 | notificationType == 1 | notificationType == 7) {
            if (session.getType().equals("2")) {
                viewFragment(new FragmentCurrentM(), "My Appointments");
            } else {
                viewFragment(new FragmentCurrent(), "My Appointments");
            }

        } else if (notificationType == 3) {
            Intent in = new Intent(this, InboxActivity.class);
            startActivity(in);
        } else if (notificationType == 4) {
            Intent in = new Intent(this, InboxActivity.class);
            startActivity(in);
        } else if (notificationType == 5) {
                checkRequestReview();
        } else if (notificationType == 6) {
            viewFragment(new FragmentCurrentM(), "My Appointments");
        } else if (notificationType == 9 | notificationType == 8) {
            viewFragment(new FragmentNotification(), "Notification");
        }
    }

    /**
     * Delivered on the main thread, so handleNotification can show dialogs and run fragment
     * transactions directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationReceived(NotificationReceivedEvent event) {
        handleNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuccessLogin(SuccessLogin event) {
    }

    /**
     * The name acts both as the fragment tag and as the back-stack entry name, so asking for "My
     * Appointments" twice reuses the existing entry instead of stacking a copy. Both appointment
     * fragments share that name, so whichever one is already on the stack is reused.
     */
    public void viewFragment(Fragment newFragment, String name) {
        // While paused, the request is only stored so that no transaction is committed after the
        // activity state has been saved, which FragmentManager rejects.
        if (activityPause) {
            needGoToView = true;
            viewFragment = newFragment;
            fragmentTitle = name;

        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // With flags 0 this pops every entry above the one named name and keeps that entry on
            // top; in that case newFragment is discarded.
            boolean fragmentPopped = fragmentManager.popBackStackImmediate(name, 0);
            // A fragment with this tag that is present but not on the back stack also blocks the
            // replace.
            if (!fragmentPopped && fragmentManager.findFragmentByTag(name) == null) {
                android.util.Log.d("Going", name);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(
                        R.anim.slide_in_right, R.anim.slide_out_left,  // enter, exit
                        R.anim.slide_in_left, R.anim.slide_out_right   // popEnter, popExit
                );
                // Replace swaps out whatever is in R.id.frame, and addToBackStack under the same
                // name lets a later call find this entry again.
                ft.replace(R.id.frame, newFragment, name);
                ft.addToBackStack(name);
                ft.commit();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the replay so that the replayed viewFragment call commits instead of
        // parking the request again.
        activityPause = false;
        if (needGoToView) {
            if (viewFragment != null) {
                viewFragment(viewFragment, fragmentTitle);
                viewFragment = null;
                fragmentTitle = "";
            }
            needGoToView = false;
        }
        // Catches a notification that arrived while no event could be handled, such as one tapped
        // to launch or resume the activity.
        if (NotificationHandler.getInstance().needHandle())
            handleNotification();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects registering the same subscriber twice, so registration happens only
        // when initData's earlier registration is no longer in place.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityPause = true;
        if (needGoToView) {
            if (viewFragment != null) {
                viewFragment(viewFragment, fragmentTitle);
                viewFragment = null;
                fragmentTitle = "";
            }
            needGoToView = false;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so no event is delivered to an activity that is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {

        // The second press within the 2000 ms window relaunches this activity with CLEAR_TOP and
        // the "Exit me" extra, then sends the user to the home screen.
        if (doubleBackToExitPressedOnce) {
            Intent home = new Intent(this, MainActivity.class);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.putExtra("Exit me", true);
            startActivity(home);
            Intent exit = new Intent(Intent.ACTION_MAIN);
            exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            exit.addCategory(Intent.CATEGORY_HOME);
            exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(exit);
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT)
                    .show();
            // The Handler posts to the main thread, so the flag is reset on the same thread that
            // reads it in onBackPressed.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void checkRequestReview(){
        // The first three entries of the returned array go into the URL in the order PublicKey,
        // Timestamp, Hash; the array must have at least three entries.
        final String[] sig = func.request();
        String url = getString(R.string.mainurl) + "servicereview/request?MemberID=" + memberID + "&PublicKey=" + sig[0] + "&Timestamp=" + sig[1] + "&Hash=" + sig[2];
        Log.d("URL",url);
        client.get(this, url
                , null
                , "application/json", new TextHttpResponseHandler() {
                    // A failed request is ignored, so no review prompt appears and nothing is
                    // retried.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Only a 200 with a non-null body is parsed; any other success code shows
                        // nothing.
                        if (statusCode == 200) {
                            if (responseString != null) {
                                Log.e("ServiceListOK:", responseString);
                                try {
                                    JSONObject jo = new JSONObject(responseString);
                                    // Only the first element of Content is offered for review. An
                                    // empty array or a missing field throws JSONException, which
                                    // the empty catch swallows, so no dialog is shown.
                                    JSONArray ja = jo.getJSONArray("Content");
                                        final JSONObject jo2 = ja.getJSONObject(0);
                                        final String orderId = jo2.getString("ID");
                                        final String serviceId = jo2.getString("ServiceID");
                                        final String serviceName = jo2.getString("ServiceName");
                                        final String merchantName = jo2.getString("MerchantName");

                                        // Built in the response callback, so the prompt can appear
                                        // over whichever tab or fragment is showing when the reply
                                        // arrives.
                                        new AlertDialog.Builder(MainActivity.this)
                                                .setTitle("Rate your experienced service")
                                                .setMessage(serviceName)
                                                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // CreateReview shows "merchant" under its service
                                                        // label and "service" under its merchant label, as
                                                        // PreviousAdapter passes them.
                                                        Intent i = new Intent(MainActivity.this, CreateReview.class);
                                                        // The order ID comes from the response's ID field
                                                        // and the service ID from ServiceID; CreateReview
                                                        // reads them under these keys.
                                                        i.putExtra("id", orderId);
                                                        i.putExtra("merchant",serviceName);
                                                        i.putExtra("service",merchantName);
                                                        i.putExtra("serviceid",serviceId);
                                                        startActivity(i);

                                                    }
                                                })
                                                .setNegativeButton("Next Time", new DialogInterface.OnClickListener() {
                                                    // Only closes the dialog; the same request may be
                                                    // offered again on the next start or on a type 5
                                                    // notification.
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                                .show();
                                    }catch(JSONException e1){

                                    }
                                }
                            }
                        }
                    });

    }
}
