/*
 * Connects RegisterM3 to its layout: the constructor looks up the signup button and the three
 * circle views into the activity's fields and attaches click listeners that call signup(), back()
 * and skip(). unbind() nulls those fields, detaches the listeners and may run only once.
 */
package com.solsalio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solsalio.R;
import com.solsalio.helper.CircularTextView;

public class RegisterM3_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a second unbind is detected.
   */
  private RegisterM3 target;

  /**
   * Kept only so unbind() can remove their listeners.
   */
  private View signupView;
  private View backView;
  private View skipView;

  @UiThread
  public RegisterM3_ViewBinding(RegisterM3 target) {
    // Uses the window's decor view as the root, so any id in the activity's content is found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterM3_ViewBinding(final RegisterM3 target, View source) {
    this.target = target;

    View view;
    // Looked up once and used both as the signup field and as the click target; findRequiredView
    // throws if the id is absent.
    view = Utils.findRequiredView(source, R.id.signup, "field 'signup' and method 'signup'");
    target.signup = Utils.castView(view, R.id.signup, "field 'signup'", Button.class);
    signupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signup();
      }
    });
    target.one = Utils.findRequiredViewAsType(source, R.id.one, "field 'one'", CircularTextView.class);
    target.two = Utils.findRequiredViewAsType(source, R.id.two, "field 'two'", CircularTextView.class);
    target.three = Utils.findRequiredViewAsType(source, R.id.three, "field 'three'", CircularTextView.class);
    // Back and skip have no fields, so only their listeners are set.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip, "method 'skip'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterM3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signup = null;
    target.one = null;
    target.two = null;
    target.three = null;

    // Clearing each listener drops the anonymous listener's reference to the activity.
    signupView.setOnClickListener(null);
    signupView = null;
    backView.setOnClickListener(null);
    backView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
