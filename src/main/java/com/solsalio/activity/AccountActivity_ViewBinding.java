/*
 * Connects an AccountActivity to the views in its layout and later disconnects it. The constructor
 * looks up each required view by resource ID and stores it in the activity's fields, failing if a
 * view is absent or of the wrong type. The profile photo also gets a debounced click listener that
 * calls viewProf(). unbind() must follow binding and may run only once: it clears the fields and
 * removes the listener so the activity and views can be released.
 */
package com.solsalio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solsalio.R;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.nex3z.notificationbadge.NotificationBadge;

import de.hdodenhof.circleimageview.CircleImageView;

public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity target;

  /**
   * Kept so unbind() can remove the click listener set on the profile photo.
   */
  private View view2131296869;

  @UiThread
  public AccountActivity_ViewBinding(AccountActivity target) {
    // With no source view given, the window's decor view is searched, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountActivity_ViewBinding(final AccountActivity target, View source) {
    this.target = target;

    View view;
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.badgeInbox = Utils.findRequiredViewAsType(source, R.id.badgeInbox, "field 'badgeInbox'", NotificationBadge.class);
    target.badgeAppt = Utils.findRequiredViewAsType(source, R.id.badgeAppt, "field 'badgeAppt'", NotificationBadge.class);
    target.badgeNoti = Utils.findRequiredViewAsType(source, R.id.badgeNoti, "field 'badgeNoti'", NotificationBadge.class);
    // Found untyped first because the same view is both cast into profPhoto and given the click
    // listener.
    view = Utils.findRequiredView(source, R.id.user_profile_photo, "field 'profPhoto' and method 'viewProf'");
    target.profPhoto = Utils.castView(view, R.id.user_profile_photo, "field 'profPhoto'", CircleImageView.class);
    view2131296869 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewProf();
      }
    });
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.menu_bottom_navigation, "field 'bottomNavigationView'", BottomNavigationViewEx.class);
    target.bottomNavigationViewM = Utils.findRequiredViewAsType(source, R.id.menu_bottom_navigation_merchant, "field 'bottomNavigationViewM'", BottomNavigationViewEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountActivity target = this.target;
    // A null target means unbind() already ran, and a second call is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.username = null;
    target.badgeInbox = null;
    target.badgeAppt = null;
    target.badgeNoti = null;
    target.profPhoto = null;
    target.bottomNavigationView = null;
    target.bottomNavigationViewM = null;

    view2131296869.setOnClickListener(null);
    view2131296869 = null;
  }
}
