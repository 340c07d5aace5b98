/*
 * Connects a FragmentHome to its inflated layout. The constructor looks up four views by id and
 * stores them in the fragment's fields, then attaches a debounced click listener to the filter
 * view that calls target.filter(). unbind sets those fields to null, detaches the listener, and
 * may be called only once.
 */
package com.solsalio.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solsalio.R;
import com.solsalio.helper.AutoSwitcherViewPager;

/**
 * Butter Knife Injections
 *
 */

public class FragmentHome_ViewBinding implements Unbinder {
  private FragmentHome target;

  /**
   * Kept so that unbind can remove the click listener set on it.
   */
  private View view7f0900b9;

  @UiThread
  public FragmentHome_ViewBinding(final FragmentHome target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a wrong view type fails here, instead of leaving a
    // null field.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", AutoSwitcherViewPager.class);
    target.serviceContainerL = Utils.findRequiredViewAsType(source, R.id.serviceContainerL,
        "field 'serviceContainerL'", LinearLayout.class);
    target.offer = Utils.findRequiredViewAsType(source, R.id.offer, "field 'offer'", LinearLayout.class);
    target.swipeHome = Utils.findRequiredViewAsType(source, R.id.swipeHome, "field 'swipeHome'",
        SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.filter, "method 'filter'");
    view7f0900b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filter();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentHome target = this.target;
    // A second call throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.serviceContainerL = null;
    target.offer = null;
    target.swipeHome = null;

    view7f0900b9.setOnClickListener(null);
    view7f0900b9 = null;
  }
}
