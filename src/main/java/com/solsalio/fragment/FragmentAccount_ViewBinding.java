/*
 * Connects FragmentAccount's fields to the views in its layout and routes profile photo clicks to
 * viewProf. The constructor finds each required view by ID, failing when one is missing or of the
 * wrong type, and it keeps the photo view so its listener can be removed later. unbind nulls every
 * bound field and that listener, and it may succeed only once per binding.
 */
package com.solsalio.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solsalio.R;
import com.nex3z.notificationbadge.NotificationBadge;

import de.hdodenhof.circleimageview.CircleImageView;

public class FragmentAccount_ViewBinding implements Unbinder {
  private FragmentAccount target;

  private View userProfilePhotoView;

  @UiThread
  public FragmentAccount_ViewBinding(final FragmentAccount target, View source) {
    this.target = target;

    View view;
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.badgeInbox = Utils.findRequiredViewAsType(source, R.id.badgeInbox, "field 'badgeInbox'", NotificationBadge.class);
    target.badgeAppt = Utils.findRequiredViewAsType(source, R.id.badgeAppt, "field 'badgeAppt'", NotificationBadge.class);
    target.badgeNoti = Utils.findRequiredViewAsType(source, R.id.badgeNoti, "field 'badgeNoti'", NotificationBadge.class);
    // Looked up once and then cast, because this single view backs both the profPhoto field and
    // the click handler.
    view = Utils.findRequiredView(source, R.id.user_profile_photo, "field 'profPhoto' and method 'viewProf'");
    target.profPhoto = Utils.castView(view, R.id.user_profile_photo, "field 'profPhoto'", CircleImageView.class);
    userProfilePhotoView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so viewProf is not
    // triggered twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewProf();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentAccount target = this.target;
    // A second unbind finds target already null and throws, because the field is cleared on the
    // line below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.username = null;
    target.badgeInbox = null;
    target.badgeAppt = null;
    target.badgeNoti = null;
    target.profPhoto = null;

    // Removing the listener releases the anonymous class that still references target.
    userProfilePhotoView.setOnClickListener(null);
    userProfilePhotoView = null;
  }
}
