/*
 * Connects RegisterM to its layout: the constructor looks up seven text fields, the signup button
 * and three circle views into the activity's fields. It also attaches click listeners so that
 * tapping etType, signup, back or skip calls the method of the same name on the activity. Every
 * lookup is required, so a missing id fails at bind time rather than later. unbind() reverses this
 * once: it nulls every bound field, removes the four listeners and then refuses to run again.
 */
package com.solsalio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solsalio.R;
import com.solsalio.helper.CircularTextView;

public class RegisterM_ViewBinding implements Unbinder {
  /**
   * Null once unbind() has run; the check in unbind() relies on this to reject a second call.
   */
  private RegisterM target;

  /**
   * The four clickable views are kept only so their listeners can be removed in unbind().
   */
  private View etTypeView;
  private View signupView;
  private View backView;
  private View skipView;

  @UiThread
  public RegisterM_ViewBinding(RegisterM target) {
    // Falls back to the window's decor view, so ids anywhere in the activity's content are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterM_ViewBinding(final RegisterM target, View source) {
    this.target = target;

    View view;
    // etType is both a bound EditText and a click target, so one lookup serves both and the field
    // is cast from it.
    view = Utils.findRequiredView(source, R.id.etType, "field 'etType' and method 'etType'");
    target.etType = Utils.castView(view, R.id.etType, "field 'etType'", EditText.class);
    etTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.etType();
      }
    });
    // Plain fields with no listeners; they are only assigned here for the activity to use.
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    target.etCPassword = Utils.findRequiredViewAsType(source, R.id.etCPassword, "field 'etCPassword'", EditText.class);
    target.etFName = Utils.findRequiredViewAsType(source, R.id.etFName, "field 'etFName'", EditText.class);
    target.etLName = Utils.findRequiredViewAsType(source, R.id.etLName, "field 'etLName'", EditText.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    view = Utils.findRequiredView(source, R.id.signup, "field 'signup' and method 'signup'");
    target.signup = Utils.castView(view, R.id.signup, "field 'signup'", Button.class);
    signupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signup();
      }
    });
    // Step circles are bound as fields only, with no click handling.
    target.one = Utils.findRequiredViewAsType(source, R.id.one, "field 'one'", CircularTextView.class);
    target.two = Utils.findRequiredViewAsType(source, R.id.two, "field 'two'", CircularTextView.class);
    target.three = Utils.findRequiredViewAsType(source, R.id.three, "field 'three'", CircularTextView.class);
    // back and skip exist only as click targets and get no field.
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
    RegisterM target = this.target;
    // A second call fails loudly instead of touching already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field removes the activity's references to the bound views.
    target.etType = null;
    target.etEmail = null;
    target.etPassword = null;
    target.etCPassword = null;
    target.etFName = null;
    target.etLName = null;
    target.etMobile = null;
    target.signup = null;
    target.one = null;
    target.two = null;
    target.three = null;

    // Removing each listener drops the reference it holds to the activity, after which the view
    // references are cleared.
    etTypeView.setOnClickListener(null);
    etTypeView = null;
    signupView.setOnClickListener(null);
    signupView = null;
    backView.setOnClickListener(null);
    backView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
