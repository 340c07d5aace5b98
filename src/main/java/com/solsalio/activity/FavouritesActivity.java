/*
 * Shows the member's favourites below a bottom navigation bar. onCreate initialises Fresco and
 * styles the bar. It removes the favourites entry for users who are not logged in or whose session
 * type is "2", and sends the home and search entries to their activities. It then places a
 * FragmentFavourite in the frag container. Back takes the user to the device home screen and
 * closes this activity.
 */
package com.solsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.fragment.FragmentFavourite;
import com.solsalio.helper.BottomNavigationViewHelper;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.loopj.android.http.AsyncHttpClient;

public class FavouritesActivity extends AppCompatActivity {
    AsyncHttpClient client = new AsyncHttpClient();
    SessionManager session;
    MaterialDialog pDialog;
    Functions func;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);

        // Fresco is initialised here, before the fragment is attached at the end of this method.
        Fresco.initialize(this);
        session = new SessionManager(this);
        func = new Functions(this);

        BottomNavigationViewEx bottomNavigationView = (BottomNavigationViewEx) findViewById(R.id.menu_bottom_navigation);

        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        Menu menu = bottomNavigationView.getMenu();
        // The items are addressed by position, not ID, so these check states depend on the menu's
        // order. They are set before the favourites entry is removed below.
        menu.getItem(0).setChecked(true);
        MenuItem menuItemHome = menu.getItem(2);
        menuItemHome.setChecked(false);

        bottomNavigationView.setIconSize(22, 22);
        bottomNavigationView.setTextSize(10);
        bottomNavigationView.enableAnimation(false);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);

        if (session.isLoggedIn()) {
            // Logged-in users of type "2" and logged-out users lose the favourites entry, so only
            // other logged-in users see it.
            if (session.getType().equals("2")) {
                bottomNavigationView.getMenu().removeItem(R.id.action_favourites);
            }
        } else {
            bottomNavigationView.getMenu().removeItem(R.id.action_favourites);
        }

        bottomNavigationView.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Only home and search are handled; selecting any other item does nothing
                        // here.
                        switch (item.getItemId()) {
                            case R.id.action_home:
                                Intent homeIntent = new Intent(FavouritesActivity.this, MainActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the
                                // task and drops the activities above it, instead of stacking a
                                // new copy.
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(homeIntent);
                                break;
                            case R.id.action_search:
                                Intent searchIntent = new Intent(FavouritesActivity.this, SearchActivity.class);
                                searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(searchIntent);
                                break;
                        }
                        // Returning false tells the bar not to mark the tapped item as selected.
                        return false;
                    }
                });

        FragmentFavourite fragmentFavourite = new FragmentFavourite();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frag, fragmentFavourite);
        // onBackPressed below does not call super, so pressing back never pops this entry.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // Back starts the launcher through the home category and then finishes this activity,
        // instead of returning to the previous screen.
        Intent exit = new Intent(Intent.ACTION_MAIN);
        exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        exit.addCategory(Intent.CATEGORY_HOME);
        exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(exit);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
