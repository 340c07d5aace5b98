/*
 * Builds the account screen and shapes it to the session: guest, type "2" (sent to the server as
 * Sender=merchant), or another logged-in type. onCreate binds views, registers with EventBus, sets
 * up the bottom bar, sets which rows show and wires their listeners. It then starts getBadge and,
 * for type "2", getImage, both through the shared AsyncHttpClient. Row taps go through onClick to
 * other screens, and logout runs through a confirm dialog into disconnectFromFacebook. An
 * UpdateArtist event reloads the gallery photo while galleryMerchantID is set, and onDestroy
 * unregisters and cancels pending requests.
 */
package com.solsalio.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.solsalio.helper.BottomNavigationViewHelper;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.BadgeModel;
import com.solsalio.model.ServiceModel;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.login.LoginManager;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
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

public class AccountActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * One client serves getImage, getBadge and viewProf. Each request is tied to this activity as
     * its context, so the bottom bar listener and onDestroy can cancel them all at once.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    SessionManager session;
    /**
     * Its request() result supplies the PublicKey, Timestamp and Hash query values for every URL
     * built here. loadData replaces this instance before its isOnline check.
     */
    Functions func;
    /**
     * The three badges are bound by ButterKnife and are written only from getBadge's success
     * handler.
     */
    @BindView(R.id.badgeNoti)
    NotificationBadge badgeNoti;
    @BindView(R.id.badgeAppt)
    NotificationBadge badgeAppt;
    @BindView(R.id.badgeInbox)
    NotificationBadge badgeInbox;
    /**
     * Two bottom bars sit in the layout. setupBottomBar hides the one that does not match the
     * session type and configures the other.
     */
    @BindView(R.id.menu_bottom_navigation)
    BottomNavigationViewEx bottomNavigationView;
    @BindView(R.id.menu_bottom_navigation_merchant)
    BottomNavigationViewEx bottomNavigationViewM;
    @BindView(R.id.user_profile_photo)
    CircleImageView profPhoto;
    @BindView(R.id.username)
    TextView username;
    /**
     * memberID is copied from the session once in onCreate and goes into every server URL. sender
     * is filled by getBadge just before it builds its URL.
     */
    String memberID, type, sender = "";
    List<ServiceModel> listService;
    /**
     * Stays null for guests and for accounts other than type "2", so onEvent has nothing to reload
     * for them.
     */
    String galleryMerchantID;
    List<BadgeModel> listBadge;

    /**
     * Kept as a field so that the asynchronous Graph callback in disconnectFromFacebook can
     * dismiss the same progress dialog it opened.
     */
    MaterialDialog pDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Binding must happen before any use of the @BindView fields. setupBottomBar and the
        // username and profPhoto writes below depend on it.
        ButterKnife.bind(this);

        session = new SessionManager(this);
        // Read before the login checks, so a guest session's id value also lands here. Guests
        // never reach the calls that use it, because getImage and getBadge run only for logged-in
        // sessions.
        memberID = session.getId();
        func = new Functions(this);
        type = "Service";
        // Registered here and again in onResume only if not yet registered, which avoids a double
        // registration. EventBus throws on a second register, so the isRegistered guard in
        // onResume is needed.
        EventBus.getDefault().register(this);
        // Fresco has to be initialized before viewProf builds the frescoimageviewer ImageViewer,
        // which draws through Fresco.
        Fresco.initialize(this);
        // Must follow session creation, because setupBottomBar reads session state to pick which
        // bar to show.
        setupBottomBar();
        // Each row below is a layout, an icon, a label and usually a shadow view, and all of them
        // are registered with this. onClick has cases only for the label and icon ids, so a tap on
        // a row layout or shadow view reaches onClick and matches no case.
        LinearLayout layLogout = findViewById(R.id.layLogout);
        ImageView imgLogout = findViewById(R.id.imgLogout);
        TextView tvLogout = findViewById(R.id.tvLogout);
        View shadowLogout = findViewById(R.id.shadowLogout);
        layLogout.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        imgLogout.setOnClickListener(this);
        shadowLogout.setOnClickListener(this);
        LinearLayout laySignup = findViewById(R.id.laySignup);
        ImageView imgSignup = findViewById(R.id.imgSignup);
        TextView tvSignup = findViewById(R.id.tvSignup);
        View shadowSignup = findViewById(R.id.shadowSignup);
        laySignup.setOnClickListener(this);
        tvSignup.setOnClickListener(this);
        imgSignup.setOnClickListener(this);
        shadowSignup.setOnClickListener(this);
        // Help and Terms have no visibility branch below, so they show for every kind of session.
        LinearLayout layHelp = findViewById(R.id.layHelp);
        ImageView imgHelp = findViewById(R.id.imgHelp);
        TextView tvHelp = findViewById(R.id.tvHelp);
        layHelp.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        imgHelp.setOnClickListener(this);

        LinearLayout layTerm = findViewById(R.id.layTerm);
        ImageView imgTerm = findViewById(R.id.imgTerm);
        TextView tvTerm = findViewById(R.id.tvTerm);
        layTerm.setOnClickListener(this);
        tvTerm.setOnClickListener(this);
        imgTerm.setOnClickListener(this);

        LinearLayout laySet = findViewById(R.id.laySet);
        ImageView imgSet = findViewById(R.id.imgSet);
        TextView tvSet = findViewById(R.id.tvSet);
        View shadowSet = findViewById(R.id.shadowSet);
        laySet.setOnClickListener(this);
        tvSet.setOnClickListener(this);
        imgSet.setOnClickListener(this);
        shadowSet.setOnClickListener(this);

        LinearLayout layCrd = findViewById(R.id.layCrd);
        ImageView imgCrd = findViewById(R.id.imgCrd);
        TextView tvCrd = findViewById(R.id.tvCrd);
        View shadowCrd = findViewById(R.id.shadowCrd);
        layCrd.setOnClickListener(this);
        tvCrd.setOnClickListener(this);
        imgCrd.setOnClickListener(this);
        shadowCrd.setOnClickListener(this);

        LinearLayout laySer = findViewById(R.id.laySer);
        ImageView imgSer = findViewById(R.id.imgSer);
        TextView tvSer = findViewById(R.id.tvSer);
        View shadowSer = findViewById(R.id.shadowSer);
        laySer.setOnClickListener(this);
        tvSer.setOnClickListener(this);
        imgSer.setOnClickListener(this);
        shadowSer.setOnClickListener(this);

        LinearLayout layImg = findViewById(R.id.layImg);
        ImageView imgImg = findViewById(R.id.imgImg);
        TextView tvImg = findViewById(R.id.tvImg);
        View shadowImg = findViewById(R.id.shadowImg);
        layImg.setOnClickListener(this);
        tvImg.setOnClickListener(this);
        imgImg.setOnClickListener(this);
        shadowImg.setOnClickListener(this);

        LinearLayout laymRev = findViewById(R.id.laymRev);
        ImageView imgmRev = findViewById(R.id.imgmRev);
        TextView tvmRev = findViewById(R.id.tvmRev);
        View shadowmRev = findViewById(R.id.shadowmRev);
        laymRev.setOnClickListener(this);
        tvmRev.setOnClickListener(this);
        imgmRev.setOnClickListener(this);
        shadowmRev.setOnClickListener(this);

        // Inbox, appointment and notification rows get listeners only for a logged-in session. A
        // guest sees them hidden instead, along with layTop.
        if (session.isLoggedIn()) {
            LinearLayout layInbox = findViewById(R.id.layInbox);
            layInbox.setOnClickListener(new View.OnClickListener() {
                // The three listeners for each row are identical and open the same screen with the
                // same slide animation. A tap anywhere on the layout, icon or label behaves the
                // same.
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccountActivity.this, InboxActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            ImageView imgInbox = findViewById(R.id.imgInbox);
            imgInbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccountActivity.this, InboxActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            TextView tvInbox = findViewById(R.id.tvInbox);
            tvInbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccountActivity.this, InboxActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            LinearLayout layAppt = findViewById(R.id.layAppt);
            layAppt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccountActivity.this, AppointmentActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            ImageView imgAppt = findViewById(R.id.imgAppt);
            imgAppt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccountActivity.this, AppointmentActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            TextView tvAppt = findViewById(R.id.tvAppt);
            tvAppt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccountActivity.this, AppointmentActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            LinearLayout layNoti = findViewById(R.id.layNoti);
            layNoti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccountActivity.this, NotificationActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            ImageView imgNoti = findViewById(R.id.imgNoti);
            imgNoti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccountActivity.this, NotificationActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            TextView tvNoti = findViewById(R.id.tvNoti);
            tvNoti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccountActivity.this, NotificationActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        } else {
            // A guest has no id to show counts for, so these rows and their badges stay hidden.
            LinearLayout layInbox = findViewById(R.id.layInbox);
            layInbox.setVisibility(View.GONE);
            ImageView imgInbox = findViewById(R.id.imgInbox);
            imgInbox.setVisibility(View.GONE);
            TextView tvInbox = findViewById(R.id.tvInbox);
            tvInbox.setVisibility(View.GONE);

            LinearLayout layAppt = findViewById(R.id.layAppt);
            layAppt.setVisibility(View.GONE);
            ImageView imgAppt = findViewById(R.id.imgAppt);
            imgAppt.setVisibility(View.GONE);
            TextView tvAppt = findViewById(R.id.tvAppt);
            tvAppt.setVisibility(View.GONE);

            LinearLayout layNoti = findViewById(R.id.layNoti);
            layNoti.setVisibility(View.GONE);
            ImageView imgNoti = findViewById(R.id.imgNoti);
            imgNoti.setVisibility(View.GONE);
            TextView tvNoti = findViewById(R.id.tvNoti);
            tvNoti.setVisibility(View.GONE);

            LinearLayout layTop = findViewById(R.id.layTop);
            layTop.setVisibility(View.GONE);
        }

        // Visibility matrix. Type "2" hides credit and signup and keeps service, image and review
        // rows. Other logged-in types show credit and hide signup, service, image and review. A
        // guest hides credit, settings, logout, service, image and review, leaving signup, help
        // and terms.
        if (session.isLoggedIn()) {
            // getType() is called without a null check, so any logged-in session is expected to
            // carry a type string.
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

        // Type "2" loads its photo from the gallery request. Other types and guests get the
        // bundled logo. Only logged-in sessions request badge counts.
        if (session.isLoggedIn()) {
            if (session.getType().equals("2")) {
                getImage(memberID);
                // The gallery an UpdateArtist event reloads.
                galleryMerchantID = memberID;
                getBadge();
                // getFname and getLname are upper-cased directly, so both must be non-null for a
                // logged-in session.
                username.setText(session.getFname().toUpperCase() + " " + session.getLname().toUpperCase());
            } else {
                getBadge();
                Glide.with(getApplicationContext()).load(R.drawable.logo).into(profPhoto);
                username.setText(session.getFname().toUpperCase() + " " + session.getLname().toUpperCase());
            }
        } else {
            Glide.with(getApplicationContext()).load(R.drawable.logo).into(profPhoto);
            username.setText("GUEST");
        }
    }

    /**
     * Shows one of the two bars and checks item 0. It also clears the check on item 2 (merchant
     * bar) or item 3 (customer bar). A logged-in type other than "1" or "2" matches neither
     * branch, and both bars stay as the layout defines them with no listener attached.
     */
    public void setupBottomBar() {
        if (session.isLoggedIn()) {
            if (session.getType().equals("2")) {
                bottomNavigationView.setVisibility(View.GONE);

                // Reassigns the already-bound field with the same id lookup, so it refers to the
                // same view.
                bottomNavigationViewM = findViewById(R.id.menu_bottom_navigation_merchant);
                BottomNavigationViewHelper.disableShiftMode(bottomNavigationViewM);
                Menu menu = bottomNavigationViewM.getMenu();
                // Item positions are fixed by the menu resource. Changing the menu's order changes
                // which item shows as checked here.
                MenuItem menuItem = menu.getItem(0);
                menuItem.setChecked(true);
                MenuItem menuItemHome = menu.getItem(2);
                menuItemHome.setChecked(false);
                // These calls come from BottomNavigationViewEx and switch off the shifting
                // animation, so all items keep equal width with labels shown.
                bottomNavigationViewM.setIconSize(22f, 22f);
                bottomNavigationViewM.setTextSize(10f);
                bottomNavigationViewM.enableAnimation(false);
                bottomNavigationViewM.enableShiftingMode(false);
                bottomNavigationViewM.enableItemShiftingMode(false);
                bottomNavigationViewM
                        .setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                            @Override
                            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_appt:
                                        // Pending requests from this screen are cancelled before
                                        // leaving, so their handlers do not write into views while
                                        // another screen is shown.
                                        client.cancelRequests(AccountActivity.this, true);
                                        Intent intent3 = new Intent(AccountActivity.this, MainActivity.class);
                                        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of
                                        // the target screen and drops everything above it in the
                                        // stack, instead of stacking a new copy.
                                        intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent3);
                                        break;
                                    case R.id.action_inbox:
                                        client.cancelRequests(AccountActivity.this, true);
                                        Intent intent1 = new Intent(AccountActivity.this, InboxActivity.class);
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent1);
                                        break;
                                }
                                // Returning false tells BottomNavigationView not to mark the
                                // tapped item as selected. The bar keeps showing item 0 as checked
                                // while the new screen opens.
                                return false;
                            }
                        });

            } else if (session.getType().equals("1")) {
                bottomNavigationViewM.setVisibility(View.GONE);
                bottomNavigationView = findViewById(R.id.menu_bottom_navigation);
                BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
                Menu menu = bottomNavigationView.getMenu();
                MenuItem menuItem = menu.getItem(0);
                menuItem.setChecked(true);
                // On the customer bar the item whose check is cleared sits at index 3, one place
                // further than on the merchant bar, so the two menus differ in layout.
                MenuItem menuItemHome = menu.getItem(3);
                menuItemHome.setChecked(false);

                bottomNavigationView.setIconSize(22f, 22f);
                bottomNavigationView.setTextSize(10f);
                bottomNavigationView.enableAnimation(false);
                bottomNavigationView.enableShiftingMode(false);
                bottomNavigationView.enableItemShiftingMode(false);
                bottomNavigationView
                        .setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                            @Override
                            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_favourites:
                                        Intent intent2 = new Intent(AccountActivity.this, FavouritesActivity.class);
                                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent2);
                                        break;
                                    case R.id.action_home:
                                        Intent intent3 = new Intent(AccountActivity.this, MainActivity.class);
                                        intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent3);
                                        break;
                                    case R.id.action_search:
                                        Intent intent1 = new Intent(AccountActivity.this, SearchActivity.class);
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent1);
                                        break;
                                }
                                return false;
                            }
                        });

            }
        } else {

            // The guest branch reuses the customer bar. It unchecks item 2 before removing the
            // favourites item, so that index refers to the menu as it was before removal.
            bottomNavigationViewM.setVisibility(View.GONE);
            bottomNavigationView = findViewById(R.id.menu_bottom_navigation);
            BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
            Menu menu = bottomNavigationView.getMenu();
            MenuItem menuItem = menu.getItem(0);
            menuItem.setChecked(true);
            MenuItem menuItemHome = menu.getItem(2);
            menuItemHome.setChecked(false);
            // Favourites is removed for guests. The listener below still lists its case, but with
            // the item gone that case cannot be reached from this bar.
            bottomNavigationView.getMenu().removeItem(R.id.action_favourites);
            bottomNavigationView.setIconSize(22f, 22f);
            bottomNavigationView.setTextSize(10f);
            bottomNavigationView.enableAnimation(false);
            bottomNavigationView.enableShiftingMode(false);
            bottomNavigationView.enableItemShiftingMode(false);
            bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_favourites:
                            Intent intent2 = new Intent(AccountActivity.this, FavouritesActivity.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent2);
                            break;
                        case R.id.action_home:
                            Intent intent3 = new Intent(AccountActivity.this, MainActivity.class);
                            intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent3);
                            break;
                        case R.id.action_search:
                            Intent intent1 = new Intent(AccountActivity.this, SearchActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent1);
                            break;
                    }
                    return false;
                }
            });

        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvHelp:
                Intent intent2 = new Intent(AccountActivity.this, HelpActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.imgHelp:

                Intent intent = new Intent(AccountActivity.this, HelpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.tvSer:

                Intent intent14 = new Intent(AccountActivity.this, ServiceActivity.class);
                startActivity(intent14);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.imgSer:

                Intent intent13 = new Intent(AccountActivity.this, ServiceActivity.class);
                startActivity(intent13);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.tvImg:
                Intent intent16 = new Intent(AccountActivity.this, ImageActivity.class);
                startActivity(intent16);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.imgImg:

                Intent intent15 = new Intent(AccountActivity.this, ImageActivity.class);
                startActivity(intent15);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.tvmRev:

                Intent intent18 = new Intent(AccountActivity.this, MyReviewActivity.class);
                startActivity(intent18);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.imgmRev:

                Intent intent17 = new Intent(AccountActivity.this, MyReviewActivity.class);
                startActivity(intent17);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.tvTerm:

                Intent intent10 = new Intent(AccountActivity.this, TermActivity.class);
                startActivity(intent10);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.imgTerm:

                Intent intent9 = new Intent(AccountActivity.this, TermActivity.class);
                startActivity(intent9);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;


            case R.id.tvSet:

                Intent intent6 = new Intent(AccountActivity.this, ProfileActivity.class);
                startActivity(intent6);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.imgSet:

                Intent intent5 = new Intent(AccountActivity.this, ProfileActivity.class);
                startActivity(intent5);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;


            case R.id.tvCrd:

                Intent intent8 = new Intent(AccountActivity.this, CreditActivity.class);
                startActivity(intent8);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.imgCrd:

                Intent intent7 = new Intent(AccountActivity.this, CreditActivity.class);
                startActivity(intent7);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.tvLogout:

                // The dialog cannot be dismissed by tapping outside or pressing back (cancelable
                // false). The user has to choose OK, which starts disconnectFromFacebook, or
                // CANCEL, which only closes it.
                new MaterialDialog.Builder(this)
                        .title("Logout")
                        .cancelable(false)
                        .content("Are you sure you want to logout?")
                        .positiveText("OK")
                        .negativeText("CANCEL")
                        .positiveColor(ContextCompat.getColor(this, R.color.red_pale))
                        .negativeColor(ContextCompat.getColor(this, R.color.hint))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                disconnectFromFacebook();
                            }
                        })
                        .show();
                break;
            case R.id.imgLogout:
                new MaterialDialog.Builder(this)
                        .title("Logout")
                        .cancelable(false)
                        .content("Are you sure you want to logout?")
                        .positiveText("OK")
                        .negativeText("CANCEL")
                        .positiveColor(ContextCompat.getColor(this, R.color.red_pale))
                        .negativeColor(ContextCompat.getColor(this, R.color.hint))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                disconnectFromFacebook();
                            }
                        })
                        .show();
                break;
            case R.id.imgSignup:

                // Signup opens the Login screen. Its row is hidden for logged-in sessions, so this
                // path is reached only as a guest.
                Intent intent11 = new Intent(AccountActivity.this, Login.class);
                startActivity(intent11);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.tvSignup:

                Intent intent12 = new Intent(AccountActivity.this, Login.class);
                startActivity(intent12);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;


        }
    }


    /**
     * Clears the session and restarts the app from its launch intent. With a current Facebook
     * token it first sends a Graph API DELETE on /me/permissions/ and waits for its completion
     * callback. Without a token it goes straight to the local logout.
     */
    public void disconnectFromFacebook() {

        // The progress dialog cannot be cancelled, so it blocks the screen until one of the two
        // paths below dismisses it.
        pDialog = new MaterialDialog.Builder(this)
                .cancelable(false)
                .content("Signing out...")
                .progress(true, 0)
                .show();

        if (AccessToken.getCurrentAccessToken() == null) {
            session.logoutUser();
            // Uses the package's own launch intent with CLEAR_TOP so the app restarts from its
            // entry screen. finish() is called first so this screen leaves the back stack.
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            pDialog.dismiss();
            return; // no Facebook session to revoke
        }


        // The callback runs whether or not the Graph request succeeds, so local logout and
        // LoginManager logout still happen if revoking the permissions fails.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest
                .Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                session.logoutUser();
                // LoginManager.logOut clears the cached Facebook token. Without it,
                // getCurrentAccessToken would still return the old token on the next logout.
                LoginManager.getInstance().logOut();
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                pDialog.dismiss();

            }
        }).executeAsync();
    }


    /**
     * Ignores count. It only invalidates the options menu, which makes the framework call
     * onCreateOptionsMenu again when the menu is next needed.
     */
    private void updateNotificationsBadge(int count) {
        // force the ActionBar to relayout its MenuItems.
        // onCreateOptionsMenu(Menu) will be called again.
        invalidateOptionsMenu();
    }

    /**
     * doInBackground runs on a worker thread. onPostExecute runs on the main thread, which is why
     * the menu invalidation is done there and not in the background step.
     */
    class FetchCountTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // example count
            return 5;
        }

        @Override
        public void onPostExecute(Integer count) {
            updateNotificationsBadge(count);
        }
    }


    /**
     * The gallery is fetched, and galleryMerchantID updated, only while func.isOnline() is true.
     * When offline, galleryMerchantID keeps its previous value.
     */
    public void loadData(String id) {
        // A fresh Functions is built on each call before the online check.
        func = new Functions(this);
        if (func.isOnline()) {
            getImage(id);

            galleryMerchantID = id;
        }
    }

    /**
     * Sends the merchant's gallery request for id. On a 200 response with a body it reads the
     * Content array and loads each item's ImageURL into profPhoto through Glide. With several
     * items, each load replaces the previous one on the same view, so the last item's image
     * remains. On failure without a body it shows a network toast.
     */
    public void getImage(String id) {


        // The first three array entries fill PublicKey, Timestamp and Hash in that order, so
        // request() must return at least three values.
        String data[] = func.request();
        final String url = getString(R.string.mainurl) + "service/indexgallery?MerchantID=" + id + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];

        profPhoto.setImageURI(Uri.parse(url));
        Log.d("URL", url);

        client.get(this, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                // A failure that carries a body is only logged and parsed for its Message. The
                // user is told only when no body came back.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);

                    try {
                        JSONObject json = new JSONObject(responseString);
                        final String msg = json.getString("Message");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AccountActivity.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // onSuccess also checks the code and body. A 2xx other than 200, or a null body,
                // leaves the current photo in place.
                if (statusCode == 200 && responseString != null) {
                    Log.e("ServiceListOK:", responseString);


                    try {
                        JSONObject root = new JSONObject(responseString);
                        JSONArray content = root.getJSONArray("Content");
                        listService = new ArrayList<>();

                        for (int c = 0; c < content.length(); c++) {
                            JSONObject obj = content.getJSONObject(c);
                            String id = obj.getString("ID");
                            final String image = obj.getString("ImageURL");

                            // The null check covers a response arriving after the bound view is
                            // gone. An empty Content array loads nothing and keeps the photo
                            // already shown.
                            if (profPhoto != null) {
                                Glide.with(getApplicationContext()).load(image).into(profPhoto);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Requests the member overview counts and fills the three badges. The request names the caller
     * as "merchant" for type "2" and "member" otherwise; the URL is built the same way in both
     * cases.
     */
    public void getBadge() {


        String url;
        String data[] = func.request();
        if (session.getType().equals("2")) {
            sender = "merchant";
            url = getString(R.string.mainurl) + "member/overview?id=" + memberID + "&Sender=" + sender + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];

        } else {
            sender = "member";
            url = getString(R.string.mainurl) + "member/overview?id=" + memberID + "&Sender=" + sender + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];

        }

        // The logged URL includes the PublicKey, Timestamp and Hash values.
        Log.d("URL", url);

        client.get(this, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                if (responseString != null) {
                    Log.e("RESPONSE", responseString);

                    try {
                        JSONObject json = new JSONObject(responseString);
                        final String msg = json.getString("Message");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AccountActivity.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200 && responseString != null) {
                    Log.e("ServiceListOK:", responseString);


                    try {
                        JSONObject root = new JSONObject(responseString);
                        JSONArray content = root.getJSONArray("Content");
                        // listBadge is replaced on each success, so it holds one BadgeModel per
                        // Content element of the latest response only.
                        listBadge = new ArrayList<>();

                        for (int c = 0; c < content.length(); c++) {

                            JSONObject obj = content.getJSONObject(c);
                            // getString throws JSONException if any of the three keys is missing.
                            // The catch below then stops processing, and badges set from earlier
                            // elements stay as they are.
                            String inbox = obj.getString("ConversationCount");
                            String appointment = obj.getString("AppointmentCount");
                            String notification = obj.getString("NotificationCount");
                            Log.d("onSuccess: ", inbox + appointment);
                            BadgeModel bm = new BadgeModel();
                            bm.setAppointmentCount(appointment);
                            bm.setConversationCount(inbox);
                            bm.setNotificationCount(notification);
                            listBadge.add(bm);
                            // The counts are compared as strings. Exactly "0" clears the badge,
                            // and any other text, such as "3", is shown as-is. With several
                            // Content elements each one overwrites the badges, so the last
                            // element's counts remain.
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
        });
    }

    /**
     * Runs on the thread that posts the UpdateArtist event, because no threadMode is given.
     */
    @Subscribe
    public void onEvent(UpdateArtist event) {

        // Reloads with the merchant's own id, set in onCreate or by the last loadData call that
        // ran while online. Other accounts have no gallery photo to reload.
        if (galleryMerchantID != null) {
            // loadData first checks isOnline. While offline nothing is requested and
            // galleryMerchantID keeps its value, so a later event retries the same id.
            loadData(galleryMerchantID);
        }
    }

    @Override
    public void onResume() {
        // Re-registers only when not already registered. On a normal pass registration from
        // onCreate is still active, and the guard avoids EventBus's error on a second register.
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops onEvent from being delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Cancels every request of this client and interrupts those already running, so handlers
        // for getImage, getBadge and viewProf do not run into torn-down views.
        client.cancelAllRequests(true);
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen and then finishes this activity, instead of
        // returning to the previous screen in the stack.
        Intent exit = new Intent(Intent.ACTION_MAIN);
        exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        exit.addCategory(Intent.CATEGORY_HOME);
        exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(exit);
        finish();
    }

    /**
     * Hashes each signing certificate of the named package with SHA and logs the Base64 digest.
     * The two exceptions are caught and ignored, so a missing package or algorithm logs nothing.
     */
    public void printhashkey() {

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.solsalio.app",
                    PackageManager.GET_SIGNATURES);
            // GET_SIGNATURES fills info.signatures, and the loop logs one digest per signature
            // entry.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds a trailing line break to the encoded text that appears in
                // the log.
                Log.d("KeyHash: ", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Tapping the photo does something only for a logged-in type "2" session; guests and other
     * types get no action.
     */
    @OnClick(R.id.user_profile_photo)
    public void viewProf() {


        if(session.isLoggedIn()) {
            if (session.getType().equals("2")) {
                // The request is built the same way as in getImage, but always with memberID, not
                // with the id an UpdateArtist event passes through loadData.
                String data[] = func.request();
                final String url = getString(R.string.mainurl) + "service/indexgallery?MerchantID=" + memberID + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];

                profPhoto.setImageURI(Uri.parse(url));
                Log.d("URL", url);

                client.get(this, url, null, "application/json", new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                        if (responseString != null) {
                            Log.e("RESPONSE", responseString);

                            try {
                                JSONObject json = new JSONObject(responseString);
                                final String msg = json.getString("Message");


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(AccountActivity.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Each Content item opens its own ImageViewer with a one-image list, so a
                        // response with three items opens three viewers one after another.
                        if (statusCode == 200 && responseString != null) {
                            Log.e("ServiceListOK:", responseString);


                            try {
                                JSONObject root = new JSONObject(responseString);
                                JSONArray content = root.getJSONArray("Content");
                                listService = new ArrayList<>();

                                for (int c = 0; c < content.length(); c++) {
                                    JSONObject obj = content.getJSONObject(c);
                                    String id = obj.getString("ID");
                                    final String image = obj.getString("ImageURL");
                                    ArrayList<String> imageList = new ArrayList<>();
                                    imageList.add(image);

                                    // allowSwipeToDismiss lets the user close the full-screen
                                    // viewer with a swipe.
                                    new ImageViewer.Builder<>(AccountActivity.this, imageList)
                                            .allowSwipeToDismiss(true)
                                            .show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Called right after the viewer request is sent, not after its response, so both
                // gallery requests run at the same time on the shared client.
                getImage(memberID);
            }
        }
    }
}
