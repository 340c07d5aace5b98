/*
 * Connects MainActivity's view fields and tab click handlers to views found under a root view, and
 * later releases them. The constructor looks up each view by id, stores 24 of them in the
 * activity's fields, and attaches click listeners to ten tab views that call the matching
 * customer, merchant or guest method on the activity. Those ten views are kept here so that unbind
 * can detach their listeners. unbind is meant to run once after construction: it clears the
 * activity's fields and the listeners, and a second call throws.
 */
package com.solsalio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solsalio.R;
import com.solsalio.helper.NonSwipeableViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; a null value means the bindings were already cleared, which unbind checks
   * before doing anything.
   */
  private MainActivity target;

  /**
   * Views that only carry a click listener have no field on the activity, so they are held here
   * for unbind to detach.
   */
  private View customerHomeView;
  private View customerSearchView;
  private View customerFavView;
  private View customerAccView;
  private View merchantHomeView;
  private View merchantInboxView;
  private View merchantAccView;
  private View guestHomeView;
  private View guestSearchView;
  private View guestAccView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so ids anywhere in the activity's content are
    // found; the content view must already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Reused for each clickable view; its reference is copied into the matching field before the
    // next lookup overwrites it.
    View view;
    // findRequiredViewAsType fails with a message naming the field when the id is missing or the
    // view has another type, so a layout mismatch shows up at binding time rather than later as a
    // null or a cast error.
    target.main = Utils.findRequiredViewAsType(source, R.id.main, "field 'main'", NonSwipeableViewPager.class);
    target.imgCHome = Utils.findRequiredViewAsType(source, R.id.imgCHome, "field 'imgCHome'", ImageView.class);
    target.tvCHome = Utils.findRequiredViewAsType(source, R.id.tvCHome, "field 'tvCHome'", TextView.class);
    target.imgCSearch = Utils.findRequiredViewAsType(source, R.id.imgCSearch, "field 'imgCSearch'", ImageView.class);
    target.tvCSearch = Utils.findRequiredViewAsType(source, R.id.tvCSearch, "field 'tvCSearch'", TextView.class);
    target.imgCFav = Utils.findRequiredViewAsType(source, R.id.imgCFav, "field 'imgCFav'", ImageView.class);
    target.tvCFav = Utils.findRequiredViewAsType(source, R.id.tvCFav, "field 'tvCFav'", TextView.class);
    target.imgCAcc = Utils.findRequiredViewAsType(source, R.id.imgCAcc, "field 'imgCAcc'", ImageView.class);
    target.tvCAcc = Utils.findRequiredViewAsType(source, R.id.tvCAcc, "field 'tvCAcc'", TextView.class);
    target.imgGHome = Utils.findRequiredViewAsType(source, R.id.imgGHome, "field 'imgGHome'", ImageView.class);
    target.tvGHome = Utils.findRequiredViewAsType(source, R.id.tvGHome, "field 'tvGHome'", TextView.class);
    target.imgGSearch = Utils.findRequiredViewAsType(source, R.id.imgGSearch, "field 'imgGSearch'", ImageView.class);
    target.tvGSearch = Utils.findRequiredViewAsType(source, R.id.tvGSearch, "field 'tvGSearch'", TextView.class);
    target.imgGAcc = Utils.findRequiredViewAsType(source, R.id.imgGAcc, "field 'imgGAcc'", ImageView.class);
    target.tvGAcc = Utils.findRequiredViewAsType(source, R.id.tvGAcc, "field 'tvGAcc'", TextView.class);
    target.imgMHome = Utils.findRequiredViewAsType(source, R.id.imgMHome, "field 'imgMHome'", ImageView.class);
    target.tvMHome = Utils.findRequiredViewAsType(source, R.id.tvMHome, "field 'tvMHome'", TextView.class);
    target.imgMInbox = Utils.findRequiredViewAsType(source, R.id.imgMInbox, "field 'imgMInbox'", ImageView.class);
    target.tvMInbox = Utils.findRequiredViewAsType(source, R.id.tvMInbox, "field 'tvMInbox'", TextView.class);
    target.imgMAcc = Utils.findRequiredViewAsType(source, R.id.imgMAcc, "field 'imgMAcc'", ImageView.class);
    target.tvMAcc = Utils.findRequiredViewAsType(source, R.id.tvMAcc, "field 'tvMAcc'", TextView.class);
    target.customerBar = Utils.findRequiredViewAsType(source, R.id.customerBar, "field 'customerBar'", RelativeLayout.class);
    target.guestBar = Utils.findRequiredViewAsType(source, R.id.guestBar, "field 'guestBar'", RelativeLayout.class);
    target.merchantBar = Utils.findRequiredViewAsType(source, R.id.merchantBar, "field 'merchantBar'", RelativeLayout.class);
    // Only the view is needed here; the description string names the handler method so a missing
    // id reports which binding failed.
    view = Utils.findRequiredView(source, R.id.customerHome, "method 'customerHome'");
    customerHomeView = view;
    // The debouncing listener collapses rapid repeated taps, so a quick double tap does not run
    // customerHome twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.customerHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.customerSearch, "method 'customerSearch'");
    customerSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.customerSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.customerFav, "method 'customerFav'");
    customerFavView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.customerFav();
      }
    });
    view = Utils.findRequiredView(source, R.id.customerAcc, "method 'customerAcc'");
    customerAccView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.customerAcc();
      }
    });
    // Merchant tab views follow the same pattern as the customer tabs above.
    view = Utils.findRequiredView(source, R.id.merchantHome, "method 'merchantHome'");
    merchantHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.merchantHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.merchantInbox, "method 'merchantInbox'");
    merchantInboxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.merchantInbox();
      }
    });
    view = Utils.findRequiredView(source, R.id.merchantAcc, "method 'merchantAcc'");
    merchantAccView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.merchantAcc();
      }
    });
    // Guest tab views follow the same pattern as the customer tabs above.
    view = Utils.findRequiredView(source, R.id.guestHome, "method 'guestHome'");
    guestHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.guestHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.guestSearch, "method 'guestSearch'");
    guestSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.guestSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.guestAcc, "method 'guestAcc'");
    guestAccView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.guestAcc();
      }
    });
  }

  /**
   * CallSuper requires any subclass binding that overrides this to call it, so these fields are
   * still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the field be cleared at once while the activity's fields are still
    // reached through it.
    MainActivity target = this.target;
    // A repeated unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, code in the activity that reads these fields sees null, so it must not touch
    // views once unbind has run.
    target.main = null;
    target.imgCHome = null;
    target.tvCHome = null;
    target.imgCSearch = null;
    target.tvCSearch = null;
    target.imgCFav = null;
    target.tvCFav = null;
    target.imgCAcc = null;
    target.tvCAcc = null;
    target.imgGHome = null;
    target.tvGHome = null;
    target.imgGSearch = null;
    target.tvGSearch = null;
    target.imgGAcc = null;
    target.tvGAcc = null;
    target.imgMHome = null;
    target.tvMHome = null;
    target.imgMInbox = null;
    target.tvMInbox = null;
    target.imgMAcc = null;
    target.tvMAcc = null;
    target.customerBar = null;
    target.guestBar = null;
    target.merchantBar = null;

    // Removing each listener drops the anonymous handler's reference to the activity, so the views
    // no longer keep it reachable.
    customerHomeView.setOnClickListener(null);
    customerHomeView = null;
    customerSearchView.setOnClickListener(null);
    customerSearchView = null;
    customerFavView.setOnClickListener(null);
    customerFavView = null;
    customerAccView.setOnClickListener(null);
    customerAccView = null;
    merchantHomeView.setOnClickListener(null);
    merchantHomeView = null;
    merchantInboxView.setOnClickListener(null);
    merchantInboxView = null;
    merchantAccView.setOnClickListener(null);
    merchantAccView = null;
    guestHomeView.setOnClickListener(null);
    guestHomeView = null;
    guestSearchView.setOnClickListener(null);
    guestSearchView = null;
    guestAccView.setOnClickListener(null);
    guestAccView = null;
  }
}
