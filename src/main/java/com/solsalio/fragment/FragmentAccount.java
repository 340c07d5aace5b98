/*
 * Shows the account menu, whose rows depend on login state and on the session's type value, and
 * sends taps on those rows to other activities. initData reads memberID from the session and
 * registers for EventBus. initView wires click listeners, hides rows, and for logged-in users
 * starts asynchronous requests whose callbacks fill the badges and the profile photo. Both
 * getImage and getBadge read memberID, so initData must run before them. An UpdateArtist event
 * reloads through loadData. Logout asks for confirmation, clears the session, revokes Facebook
 * permissions when a token exists, and restarts the app at its launch activity.
 */
package com.solsalio.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.solsalio.R;
import com.solsalio.activity.AppointmentActivity;
import com.solsalio.activity.CreditActivity;
import com.solsalio.activity.HelpActivity;
import com.solsalio.activity.ImageActivity;
import com.solsalio.activity.InboxActivity;
import com.solsalio.activity.Login;
import com.solsalio.activity.MyReviewActivity;
import com.solsalio.activity.NotificationActivity;
import com.solsalio.activity.ProfileActivity;
import com.solsalio.activity.ServiceActivity;
import com.solsalio.activity.TermActivity;
import com.solsalio.event.UpdateArtist;
import com.solsalio.model.BadgeModel;
import com.solsalio.model.ServiceModel;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nex3z.notificationbadge.NotificationBadge;
import com.stfalcon.frescoimageviewer.ImageViewer;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing View.OnClickListener lets one onClick method serve most menu rows by switching on
 * the clicked view's ID. The inbox, appointment and notification rows use their own anonymous
 * listeners instead.
 */
public class FragmentAccount extends BaseFragment implements View.OnClickListener {
    /**
     * These views are bound by ButterKnife. The three badge views are written only from the
     * getBadge success callback, and profPhoto is written from getImage.
     */
    @BindView(R.id.username) TextView username;
    @BindView(R.id.user_profile_photo) CircleImageView profPhoto;
    @BindView(R.id.badgeInbox) NotificationBadge badgeInbox;
    @BindView(R.id.badgeAppt) NotificationBadge badgeAppt;
    @BindView(R.id.badgeNoti) NotificationBadge badgeNoti;
    /**
     * All requests go through this one client so that onDestroy can cancel every outstanding call
     * with a single cancelAllRequests.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Holds the "Signing out..." progress dialog created in disconnectFromFacebook. Both sign-out
     * paths dismiss it after restarting the launch activity.
     */
    MaterialDialog pDialog;
    List<ServiceModel> listService;
    /**
     * Rebuilt as a new list on every successful badge response, with one BadgeModel added for each
     * entry in the Content array.
     */
    List<BadgeModel> listBadge;
    /**
     * Assigned only in loadData, and only when the online check passes. onEvent reloads with
     * whatever value it holds at that moment.
     */
    String galleryMerchantID;
    String memberID;
    /**
     * Set by getBadge to "merchant" when the session type is "2" and to "member" otherwise, then
     * sent as the Sender query parameter.
     */
    String sender = "";
    String type;

    /**
     * Returns a new fragment with no arguments bundle, so nothing from the parameter reaches the
     * instance.
     */
    public static FragmentAccount newInstance(String text) {
        return new FragmentAccount();
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_account;
    }

    @Override
    protected void initData() {
        // memberID is the ID used in the overview request and in the type "2" gallery requests, so
        // it has to be set before initView triggers them.
        memberID = session.getId();
        // EventBus throws if a subscriber registers twice, which is why onResume checks
        // isRegistered before registering again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        // Each menu row registers its layout, image, text and shadow view with this listener. The
        // switch in onClick only lists the text and image IDs, so a tap on the row layout or its
        // shadow matches no case and does nothing.
        LinearLayout layLogout = (LinearLayout) viewFragment.findViewById(R.id.layLogout);
        ImageView imgLogout = (ImageView) viewFragment.findViewById(R.id.imgLogout);
        TextView tvLogout = (TextView) viewFragment.findViewById(R.id.tvLogout);
        View shadowLogout = viewFragment.findViewById(R.id.shadowLogout);
        layLogout.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        imgLogout.setOnClickListener(this);
        shadowLogout.setOnClickListener(this);

        // The signup row opens Login. It stays visible only for guests, because both logged-in
        // branches below hide it.
        LinearLayout laySignup = (LinearLayout) viewFragment.findViewById(R.id.laySignup);
        ImageView imgSignup = (ImageView) viewFragment.findViewById(R.id.imgSignup);
        TextView tvSignup = (TextView) viewFragment.findViewById(R.id.tvSignup);
        View shadowSignup = viewFragment.findViewById(R.id.shadowSignup);
        laySignup.setOnClickListener(this);
        tvSignup.setOnClickListener(this);
        imgSignup.setOnClickListener(this);
        shadowSignup.setOnClickListener(this);

        // The help and terms rows have no shadow view, and no branch below hides them, so every
        // user sees them.
        LinearLayout layHelp = (LinearLayout) viewFragment.findViewById(R.id.layHelp);
        ImageView imgHelp = (ImageView) viewFragment.findViewById(R.id.imgHelp);
        TextView tvHelp = (TextView) viewFragment.findViewById(R.id.tvHelp);
        layHelp.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        imgHelp.setOnClickListener(this);

        LinearLayout layTerm = (LinearLayout) viewFragment.findViewById(R.id.layTerm);
        ImageView imgTerm = (ImageView) viewFragment.findViewById(R.id.imgTerm);
        TextView tvTerm = (TextView) viewFragment.findViewById(R.id.tvTerm);
        layTerm.setOnClickListener(this);
        tvTerm.setOnClickListener(this);
        imgTerm.setOnClickListener(this);

        LinearLayout laySet = (LinearLayout) viewFragment.findViewById(R.id.laySet);
        ImageView imgSet = (ImageView) viewFragment.findViewById(R.id.imgSet);
        TextView tvSet = (TextView) viewFragment.findViewById(R.id.tvSet);
        View shadowSet = viewFragment.findViewById(R.id.shadowSet);
        laySet.setOnClickListener(this);
        tvSet.setOnClickListener(this);
        imgSet.setOnClickListener(this);
        shadowSet.setOnClickListener(this);

        LinearLayout layCrd = (LinearLayout) viewFragment.findViewById(R.id.layCrd);
        ImageView imgCrd = (ImageView) viewFragment.findViewById(R.id.imgCrd);
        TextView tvCrd = (TextView) viewFragment.findViewById(R.id.tvCrd);
        View shadowCrd = viewFragment.findViewById(R.id.shadowCrd);
        layCrd.setOnClickListener(this);
        tvCrd.setOnClickListener(this);
        imgCrd.setOnClickListener(this);
        shadowCrd.setOnClickListener(this);

        LinearLayout laySer = (LinearLayout) viewFragment.findViewById(R.id.laySer);
        ImageView imgSer = (ImageView) viewFragment.findViewById(R.id.imgSer);
        TextView tvSer = (TextView) viewFragment.findViewById(R.id.tvSer);
        View shadowSer = viewFragment.findViewById(R.id.shadowSer);
        laySer.setOnClickListener(this);
        tvSer.setOnClickListener(this);
        imgSer.setOnClickListener(this);
        shadowSer.setOnClickListener(this);

        LinearLayout layImg = (LinearLayout) viewFragment.findViewById(R.id.layImg);
        ImageView imgImg = (ImageView) viewFragment.findViewById(R.id.imgImg);
        TextView tvImg = (TextView) viewFragment.findViewById(R.id.tvImg);
        View shadowImg = viewFragment.findViewById(R.id.shadowImg);
        layImg.setOnClickListener(this);
        tvImg.setOnClickListener(this);
        imgImg.setOnClickListener(this);
        shadowImg.setOnClickListener(this);

        LinearLayout laymRev = (LinearLayout) viewFragment.findViewById(R.id.laymRev);
        ImageView imgmRev = (ImageView) viewFragment.findViewById(R.id.imgmRev);
        TextView tvmRev = (TextView) viewFragment.findViewById(R.id.tvmRev);
        View shadowmRev = viewFragment.findViewById(R.id.shadowmRev);
        laymRev.setOnClickListener(this);
        tvmRev.setOnClickListener(this);
        imgmRev.setOnClickListener(this);
        shadowmRev.setOnClickListener(this);

        // Only logged-in users get these listeners. Each of the nine views opens its activity with
        // the same slide-in transition used by onClick.
        if (session.isLoggedIn()) {
            LinearLayout layInbox = (LinearLayout) viewFragment.findViewById(R.id.layInbox);
            layInbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, InboxActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            ImageView imgInbox = (ImageView) viewFragment.findViewById(R.id.imgInbox);
            imgInbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, InboxActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            TextView tvInbox = (TextView) viewFragment.findViewById(R.id.tvInbox);
            tvInbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, InboxActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            LinearLayout layAppt = (LinearLayout) viewFragment.findViewById(R.id.layAppt);
            layAppt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AppointmentActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            ImageView imgAppt = (ImageView) viewFragment.findViewById(R.id.imgAppt);
            imgAppt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AppointmentActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            TextView tvAppt = (TextView) viewFragment.findViewById(R.id.tvAppt);
            tvAppt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AppointmentActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            LinearLayout layNoti = (LinearLayout) viewFragment.findViewById(R.id.layNoti);
            layNoti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NotificationActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            ImageView imgNoti = (ImageView) viewFragment.findViewById(R.id.imgNoti);
            imgNoti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NotificationActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            TextView tvNoti = (TextView) viewFragment.findViewById(R.id.tvNoti);
            tvNoti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NotificationActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        } else {
            // Guests get no listeners here. The inbox, appointment and notification views are
            // hidden instead, together with layTop.
            LinearLayout layInbox = (LinearLayout) viewFragment.findViewById(R.id.layInbox);
            layInbox.setVisibility(View.GONE);

            ImageView imgInbox = (ImageView) viewFragment.findViewById(R.id.imgInbox);
            imgInbox.setVisibility(View.GONE);

            TextView tvInbox = (TextView) viewFragment.findViewById(R.id.tvInbox);
            tvInbox.setVisibility(View.GONE);

            LinearLayout layAppt = (LinearLayout) viewFragment.findViewById(R.id.layAppt);
            layAppt.setVisibility(View.GONE);

            ImageView imgAppt = (ImageView) viewFragment.findViewById(R.id.imgAppt);
            imgAppt.setVisibility(View.GONE);

            TextView tvAppt = (TextView) viewFragment.findViewById(R.id.tvAppt);
            tvAppt.setVisibility(View.GONE);

            LinearLayout layNoti = (LinearLayout) viewFragment.findViewById(R.id.layNoti);
            layNoti.setVisibility(View.GONE);

            ImageView imgNoti = (ImageView) viewFragment.findViewById(R.id.imgNoti);
            imgNoti.setVisibility(View.GONE);

            TextView tvNoti = (TextView) viewFragment.findViewById(R.id.tvNoti);
            tvNoti.setVisibility(View.GONE);

            LinearLayout layTop = (LinearLayout) viewFragment.findViewById(R.id.layTop);
            layTop.setVisibility(View.GONE);
        }

        // Type "2" hides credit and signup but keeps services, images and reviews. Other logged-in
        // types show credit and hide signup, services, images and reviews. Guests keep signup,
        // help and terms and lose credit, settings, logout, services, images and reviews.
        if (session.isLoggedIn()) {
            if (session.getType().equals("2")) {
                layCrd.setVisibility(View.GONE);
                imgCrd.setVisibility(View.GONE);
                tvCrd.setVisibility(View.GONE);
                shadowCrd.setVisibility(View.GONE);
                laySignup.setVisibility(View.GONE);
                imgSignup.setVisibility(View.GONE);
                tvSignup.setVisibility(View.GONE);
                shadowSignup.setVisibility(View.GONE);
            } else {
                layCrd.setVisibility(View.VISIBLE);
                imgCrd.setVisibility(View.VISIBLE);
                tvCrd.setVisibility(View.VISIBLE);
                shadowCrd.setVisibility(View.VISIBLE);
                laySignup.setVisibility(View.GONE);
                imgSignup.setVisibility(View.GONE);
                tvSignup.setVisibility(View.GONE);
                shadowSignup.setVisibility(View.GONE);
                laySer.setVisibility(View.GONE);
                imgSer.setVisibility(View.GONE);
                tvSer.setVisibility(View.GONE);
                shadowSer.setVisibility(View.GONE);
                layImg.setVisibility(View.GONE);
                imgImg.setVisibility(View.GONE);
                tvImg.setVisibility(View.GONE);
                shadowImg.setVisibility(View.GONE);
                laymRev.setVisibility(View.GONE);
                imgmRev.setVisibility(View.GONE);
                tvmRev.setVisibility(View.GONE);
                shadowmRev.setVisibility(View.GONE);
            }
        } else {
            layCrd.setVisibility(View.GONE);
            imgCrd.setVisibility(View.GONE);
            tvCrd.setVisibility(View.GONE);
            shadowCrd.setVisibility(View.GONE);
            laySet.setVisibility(View.GONE);
            imgSet.setVisibility(View.GONE);
            tvSet.setVisibility(View.GONE);
            shadowSet.setVisibility(View.GONE);
            layLogout.setVisibility(View.GONE);
            imgLogout.setVisibility(View.GONE);
            tvLogout.setVisibility(View.GONE);
            shadowLogout.setVisibility(View.GONE);
            laySer.setVisibility(View.GONE);
            imgSer.setVisibility(View.GONE);
            tvSer.setVisibility(View.GONE);
            shadowSer.setVisibility(View.GONE);
            layImg.setVisibility(View.GONE);
            imgImg.setVisibility(View.GONE);
            tvImg.setVisibility(View.GONE);
            shadowImg.setVisibility(View.GONE);
            laymRev.setVisibility(View.GONE);
            imgmRev.setVisibility(View.GONE);
            tvmRev.setVisibility(View.GONE);
            shadowmRev.setVisibility(View.GONE);
        }

        // Only logged-in users trigger network requests here. Type "2" fetches both the gallery
        // image and the badges, other types fetch only the badges and show the default icon, and
        // guests see the default icon with the label "GUEST".
        if (session.isLoggedIn()) {
            if (session.getType().equals("2")) {
                getImage(memberID);
                getBadge();
                // First and last names are uppercased and joined by one space, so "jo" and "smith"
                // are shown as "JO SMITH".
                username.setText(session.getFname().toUpperCase() + " " + session.getLname().toUpperCase());
            } else {
                getBadge();
                Glide.with(context.getApplicationContext()).load(R.drawable.ic_new_icon).into(profPhoto);
                username.setText(session.getFname().toUpperCase() + " " + session.getLname().toUpperCase());
            }
        } else {
            Glide.with(context.getApplicationContext()).load(R.drawable.ic_new_icon).into(profPhoto);
            username.setText("GUEST");
        }
    }

    @Override
    public void onClick(View view) {
        // The text and image of a row share one case, so either view opens the same activity. Each
        // case ends with the same slide-in and slide-out animation pair.
        switch (view.getId()) {
            case R.id.tvTerm:
            case R.id.imgTerm:
                Intent termIntent = new Intent(context, TermActivity.class);
                startActivity(termIntent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.tvCrd:
            case R.id.imgCrd:
                Intent creditIntent = new Intent(context, CreditActivity.class);
                startActivity(creditIntent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.tvSer:
            case R.id.imgSer:
                Intent serviceIntent = new Intent(context, ServiceActivity.class);
                startActivity(serviceIntent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.tvImg:
            case R.id.imgImg:
                Intent imageIntent = new Intent(context, ImageActivity.class);
                startActivity(imageIntent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.tvmRev:
            case R.id.imgmRev:
                Intent reviewIntent = new Intent(context, MyReviewActivity.class);
                startActivity(reviewIntent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.tvSet:
            case R.id.imgSet:
                Intent profileIntent = new Intent(context, ProfileActivity.class);
                startActivity(profileIntent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.tvSignup:
            case R.id.imgSignup:
                Intent loginIntent = new Intent(context, Login.class);
                startActivity(loginIntent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.tvHelp:
            case R.id.imgHelp:
                Intent intent = new Intent(context, HelpActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.tvLogout:
            case R.id.imgLogout:
                // The dialog is not cancelable, so it closes only through OK or CANCEL. Only the
                // positive button starts sign-out, and CANCEL leaves the session untouched.
                new MaterialDialog.Builder(context)
                        .title("Logout")
                        .cancelable(false)
                        .content("Are you sure you want to logout?")
                        .positiveText("OK")
                        .negativeText("CANCEL")
                        .positiveColor(ContextCompat.getColor(context, R.color.red_pale))
                        .negativeColor(ContextCompat.getColor(context, R.color.hint))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                disconnectFromFacebook();
                            }
                        }).show();
                break;

        }
    }

    public void disconnectFromFacebook() {
        // progress(true, 0) makes this an indeterminate spinner. Because it cannot be cancelled,
        // the user cannot interact until one of the paths below dismisses it.
        pDialog = new MaterialDialog.Builder(context)
                .cancelable(false)
                .content("Signing out...")
                .progress(true, 0).show();

        // Without a Facebook access token there is nothing to revoke. The session is cleared and
        // the app restarts right away, and the return skips the Graph call.
        if (AccessToken.getCurrentAccessToken() == null) {
            session.logoutUser();
            // The app's own launch intent is flagged CLEAR_TOP and started after finishing the
            // current activity, so the user comes back through the entry screen with the cleared
            // session.
            Intent i = activity.getBaseContext().getPackageManager().
                    getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.finish();
            startActivity(i);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            pDialog.dismiss();
            return; // already logged out
        }

        // A DELETE on /me/permissions revokes the app's Facebook permissions. The callback does
        // not inspect graphResponse, so the steps below run whether the request succeeded or
        // returned an error.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null,
                HttpMethod.DELETE, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {

                session.logoutUser();

                // Runs after the Graph request completes. LoginManager.logOut clears the SDK's
                // cached token, so a later AccessToken.getCurrentAccessToken() returns null and
                // takes the early path above.
                LoginManager.getInstance().logOut();

                Intent i = activity.getBaseContext().getPackageManager().
                        getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                activity.finish();
                startActivity(i);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                pDialog.dismiss();
            }
        }).executeAsync();
    }

    /**
     * The framework re-creates fragments through this no-argument constructor when restoring
     * state. Any data a fragment needs therefore has to come from the session or from later calls,
     * not from constructor parameters.
     */
    public FragmentAccount() {
        // Required empty public constructor
    }

    /**
     * Does nothing except show a toast when func.isOnline() is false. When online, it requests the
     * gallery image for ID, stores ID for later events, and refreshes the badges, which use
     * memberID rather than ID.
     */
    public void loadData(String ID) {
        if (func.isOnline()) {
            getImage(ID);
            galleryMerchantID = ID;
            getBadge();
        } else {
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends the three values from func.request() as the PublicKey, Timestamp and Hash query
     * parameters. Each ImageURL in the Content array is then loaded into profPhoto with Glide. A
     * later load into the same view replaces an earlier one, so with two entries the second image
     * is the one that stays.
     */
    public void getImage(String ID) {
        String[] data = func.request();

        String url = getString(R.string.mainurl) + "service/indexgallery?MerchantID=" + ID + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];


        profPhoto.setImageURI(Uri.parse(url));
        Log.d("URL", url);

        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, final Header[] headers, final String response, Throwable throwable) {
                // When the server sends a body, the body is logged and its "Message" field is
                // parsed, and a malformed body only prints a stack trace. A null body shows a
                // network-error toast instead.
                if (response != null) {
                    String msg = "";
                    Log.e("RESPONSE", response);

                    try {
                        JSONObject jObject = new JSONObject(response);
                        msg = jObject.getString("Message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Only a 200 status is processed. Any other success code, or a null body, leaves
                // the photo unchanged.
                if (statusCode == 200) {
                    if (response != null) {
                        Log.e("ServiceListOK:", response);

                        try {
                            JSONObject jObject = new JSONObject(response);
                            // getJSONArray throws if "Content" is missing or is not an array. The
                            // catch below then skips the loop entirely.
                            JSONArray jArray = jObject.getJSONArray("Content");


                            listService = new ArrayList<ServiceModel>();

                            for (int c = 0; c < jArray.length(); c++) {
                                JSONObject obj = jArray.getJSONObject(c);
                                String id = obj.getString("ID");
                                String image = obj.getString("ImageURL");

                                // The view can be null when the response arrives, so the load is
                                // skipped in that case instead of throwing.
                                if (profPhoto != null) {
                                    Glide.with(context.getApplicationContext()).load(image).into(profPhoto);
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

    /**
     * Both branches build the same overview URL for memberID and differ only in the Sender value.
     * It reads session.getType() without a login check, so the callers run it only when logged in.
     */
    public void getBadge() {
        String[] data = func.request();
        String url = "";

        if (session.getType().equals("2")) {
            sender = "merchant";
            url = getString(R.string.mainurl) + "member/overview?id=" + memberID + "&Sender=" + sender + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        } else {
            sender = "member";
            url = getString(R.string.mainurl) + "member/overview?id=" + memberID + "&Sender=" + sender + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        }

        Log.d("URL", url);

        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, final Header[] headers, final String response, Throwable throwable) {
                if (response != null) {
                    String msg = "";
                    Log.e("RESPONSE", response);

                    try {
                        JSONObject jObject = new JSONObject(response);
                        msg = jObject.getString("Message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // As in getImage, only a 200 with a non-null body is parsed. Any other case leaves
                // the badges showing their previous values.
                if (statusCode == 200) {
                    if (response != null) {
                        Log.e("ServiceListOK:", response);

                        try {
                            JSONObject jObject = new JSONObject(response);
                            JSONArray jArray = jObject.getJSONArray("Content");

                            listBadge = new ArrayList<BadgeModel>();

                            // The counts are compared as strings, so only the exact text "0"
                            // clears a badge. For example, ConversationCount "3" with
                            // AppointmentCount "0" shows "3" on the inbox badge and clears the
                            // appointment badge. With several entries, each one overwrites the
                            // badges and the last entry wins.
                            for (int c = 0; c < jArray.length(); c++) {
                                JSONObject obj = jArray.getJSONObject(c);
                                // getString throws a JSONException if any of the three counts is
                                // missing, which abandons the rest of the array.
                                String inbox = obj.getString("ConversationCount");
                                String appointment = obj.getString("AppointmentCount");
                                String notification = obj.getString("NotificationCount");

                                Log.d("onSuccess: ", inbox + appointment);

                                BadgeModel bm = new BadgeModel();
                                bm.setAppointmentCount(appointment);
                                bm.setConversationCount(inbox);
                                bm.setNotificationCount(notification);

                                listBadge.add(bm);

                                if (bm.getAppointmentCount().equals("0")) {
                                    badgeAppt.clear();
                                } else {
                                    badgeAppt.setText(bm.getAppointmentCount());
                                }
                                if (bm.getConversationCount().equals("0")) {
                                    badgeInbox.clear();
                                } else {
                                    badgeInbox.setText(bm.getConversationCount());
                                }
                                if (bm.getNotificationCount().equals("0")) {
                                    badgeNoti.clear();
                                } else {
                                    badgeNoti.setText(bm.getNotificationCount());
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

    /**
     * Reloads the gallery image and badges for galleryMerchantID whenever an UpdateArtist event is
     * posted to the default bus.
     */
    @Subscribe
    public void onEvent(UpdateArtist event) {
        loadData(galleryMerchantID);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers only when not already subscribed. This covers resumes after unregistering
        // without triggering the duplicate-registration exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before tearing down so no more events are delivered. cancelAllRequests(true)
        // cancels pending requests and interrupts running ones.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        client.cancelAllRequests(true);
    }

    /**
     * Looks up the named package's signing signatures, hashes each with MessageDigest "SHA"
     * (SHA-1), and logs the Base64 digest under the "KeyHash: " tag. A missing package or
     * algorithm is caught and ignored, so nothing is logged in either case.
     */
    public void printhashkey() {
        try {
            PackageInfo info;
            info = activity.getPackageManager().getPackageInfo("com.solsalio.app", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash: ", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e1) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Responds only for logged-in users of type "2". For everyone else, tapping the photo does
     * nothing.
     */
    @OnClick(R.id.user_profile_photo)
    public void viewProf() {
        if (session.isLoggedIn()) {
            if (session.getType().equals("2")) {
                String[] data = func.request();

                // The URL is built the same way as in getImage, always for memberID, but the
                // response is used to open viewers instead of setting the photo.
                String url = getString(R.string.mainurl) + "service/indexgallery?MerchantID=" + memberID + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];


                profPhoto.setImageURI(Uri.parse(url));
                Log.d("URL", url);

                client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, final Header[] headers, final String response, Throwable throwable) {
                        if (response != null) {
                            String msg = "";
                            Log.e("RESPONSE", response);

                            try {
                                JSONObject jObject = new JSONObject(response);
                                msg = jObject.getString("Message");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        if (statusCode == 200) {
                            if (response != null) {
                                Log.e("ServiceListOK:", response);

                                try {
                                    JSONObject jObject = new JSONObject(response);
                                    JSONArray jArray = jObject.getJSONArray("Content");


                                    listService = new ArrayList<ServiceModel>();

                                    for (int c = 0; c < jArray.length(); c++) {
                                        JSONObject obj = jArray.getJSONObject(c);
                                        String id = obj.getString("ID");
                                        String image = obj.getString("ImageURL");

                                        // Each Content entry gets its own one-image list, so one
                                        // ImageViewer is built and shown for each entry.
                                        // Swipe-to-dismiss is enabled so the user can close it.
                                        ArrayList<String> imageList = new ArrayList<>();
                                        imageList.add(image);

                                        new ImageViewer.Builder<>(context, imageList)
                                                .allowSwipeToDismiss(true)
                                                .show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                // This call runs right after the viewer request is started, not inside its
                // callback. The two gallery requests are in flight at the same time, and this one
                // reloads profPhoto.
                getImage(memberID);
            }
        }

    }
}
