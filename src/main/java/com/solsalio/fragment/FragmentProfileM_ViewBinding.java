/*
 * Binds FragmentProfileM to its inflated layout. The constructor finds each required view by id,
 * assigns it to the fragment's field, and attaches debounced click listeners that call layState,
 * save, changeEmail or changePassword. The clicked views are kept so unbind can detach their
 * listeners after nulling the fragment's fields. unbind works once: it clears target first, so a
 * second call throws.
 */
package com.solsalio.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solsalio.R;

public class FragmentProfileM_ViewBinding implements Unbinder {
  private FragmentProfileM target;

  /**
   * Views are kept here only so unbind can remove their listeners. The change-email and
   * change-password views have no field on the fragment.
   */
  private View etStateView;

  private View saveView;

  private View changeEmailView;

  private View etChangeEmailView;

  private View changePasswordView;

  private View etChangePasswordView;

  /**
   * Each findRequired call fails if the id is absent from the layout, so every bound id must exist
   * in it.
   */
  @UiThread
  public FragmentProfileM_ViewBinding(final FragmentProfileM target, View source) {
    this.target = target;

    View view;
    target.etFName = Utils.findRequiredViewAsType(source, R.id.etFName, "field 'etFName'", EditText.class);
    target.etLName = Utils.findRequiredViewAsType(source, R.id.etLName, "field 'etLName'", EditText.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    target.etAddress1 = Utils.findRequiredViewAsType(source, R.id.etAddress1, "field 'etAddress1'", EditText.class);
    target.etAddress2 = Utils.findRequiredViewAsType(source, R.id.etAddress2, "field 'etAddress2'", EditText.class);
    target.etCity = Utils.findRequiredViewAsType(source, R.id.etCity, "field 'etCity'", EditText.class);
    target.etPostcode = Utils.findRequiredViewAsType(source, R.id.etPostcode, "field 'etPostcode'", EditText.class);
    // etState is both a field and a click target, so it is looked up once, cast for the field and
    // kept for the listener.
    view = Utils.findRequiredView(source, R.id.etState, "field 'etState' and method 'layState'");
    target.etState = Utils.castView(view, R.id.etState, "field 'etState'", EditText.class);
    etStateView = view;
    // The debouncing listener drops extra clicks that arrive before the first one is handled,
    // which keeps a double tap from opening two pickers or sending two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.layState();
      }
    });
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etService = Utils.findRequiredViewAsType(source, R.id.etService, "field 'etService'", EditText.class);
    target.etShop = Utils.findRequiredViewAsType(source, R.id.etShop, "field 'etShop'", EditText.class);
    target.etAbout = Utils.findRequiredViewAsType(source, R.id.etAbout, "field 'etAbout'", EditText.class);
    target.etExp = Utils.findRequiredViewAsType(source, R.id.etExp, "field 'etExp'", EditText.class);
    target.etFB = Utils.findRequiredViewAsType(source, R.id.etFB, "field 'etFB'", EditText.class);
    target.etInsta = Utils.findRequiredViewAsType(source, R.id.etInsta, "field 'etInsta'", EditText.class);
    view = Utils.findRequiredView(source, R.id.save, "field 'save' and method 'save'");
    target.save = Utils.castView(view, R.id.save, "field 'save'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    // changeEmail and etChangeEmail both route to the same method, and neither is stored on the
    // fragment.
    view = Utils.findRequiredView(source, R.id.changeEmail, "method 'changeEmail'");
    changeEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.etChangeEmail, "method 'changeEmail'");
    etChangeEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.changePassword, "method 'changePassword'");
    changePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.etChangePassword, "method 'changePassword'");
    etChangePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
  }

  /**
   * target is cleared before any other step, so a repeat call hits the null check and throws
   * instead of detaching twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    FragmentProfileM target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etFName = null;
    target.etLName = null;
    target.etMobile = null;
    target.etAddress1 = null;
    target.etAddress2 = null;
    target.etCity = null;
    target.etPostcode = null;
    target.etState = null;
    target.etEmail = null;
    target.etService = null;
    target.etShop = null;
    target.etAbout = null;
    target.etExp = null;
    target.etFB = null;
    target.etInsta = null;
    target.save = null;

    // Detaching the listeners stops these views from calling into the fragment once its fields are
    // null.
    etStateView.setOnClickListener(null);
    etStateView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    changeEmailView.setOnClickListener(null);
    changeEmailView = null;
    etChangeEmailView.setOnClickListener(null);
    etChangeEmailView = null;
    changePasswordView.setOnClickListener(null);
    changePasswordView = null;
    etChangePasswordView.setOnClickListener(null);
    etChangePasswordView = null;
  }
}
