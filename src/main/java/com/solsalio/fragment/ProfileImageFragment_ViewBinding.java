/*
 * Binds the image_pager view of the given root to the target's imageView field, and on unbind
 * clears that field and drops the target so a second unbind throws.
 */
package com.solsalio.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solsalio.R;

public class ProfileImageFragment_ViewBinding implements Unbinder {
  private ProfileImageFragment target;

  @UiThread
  public ProfileImageFragment_ViewBinding(ProfileImageFragment target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_pager, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileImageFragment target = this.target;
    // Nulling target first makes unbind one-shot: a repeat call finds null and throws instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
