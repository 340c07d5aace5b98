/*
 * Binds FragmentProfile to its inflated layout, in the same way as the merchant binding. It also
 * assigns the content ScrollView and the layEmail, changeEmail and changePassword FrameLayouts to
 * fields. Click listeners on the state, save, change-email and change-password views call the
 * matching fragment methods, and the views are kept so unbind can detach them. unbind works once,
 * since it clears target before anything else.
 */
package com.solsalio.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solsalio.R;

public class FragmentProfile_ViewBinding implements Unbinder {
  private FragmentProfile target;

  /**
   * Only views with listeners are kept here; field-only views such as content and layEmail need no
   * cleanup beyond nulling the fragment's field.
   */
  private View etStateView;

  private View saveView;

  private View changeEmailView;

  private View changePasswordView;

  private View etChangeEmailView;

  private View etChangePasswordView;

  /**
   * A lookup fails if an id is missing, and castView fails if the view's type does not match the
   * field's.
   */
  @UiThread
  public FragmentProfile_ViewBinding(final FragmentProfile target, View source) {
    this.target = target;

    View view;
    target.etFName = Utils.findRequiredViewAsType(source, R.id.etFName, "field 'etFName'", EditText.class);
    target.etLName = Utils.findRequiredViewAsType(source, R.id.etLName, "field 'etLName'", EditText.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    target.etAddress1 = Utils.findRequiredViewAsType(source, R.id.etAddress1, "field 'etAddress1'", EditText.class);
    target.etAddress2 = Utils.findRequiredViewAsType(source, R.id.etAddress2, "field 'etAddress2'", EditText.class);
    target.etCity = Utils.findRequiredViewAsType(source, R.id.etCity, "field 'etCity'", EditText.class);
    target.etPostcode = Utils.findRequiredViewAsType(source, R.id.etPostcode, "field 'etPostcode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.etState, "field 'etState' and method 'layState'");
    target.etState = Utils.castView(view, R.id.etState, "field 'etState'", EditText.class);
    etStateView = view;
    // Debounced so a rapid double tap on the state field triggers layState once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.layState();
      }
    });
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.save, "field 'save' and method 'save'");
    target.save = Utils.castView(view, R.id.save, "field 'save'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    // content is bound as a field only, with no listener attached.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ScrollView.class);
    // Unlike the merchant binding, changeEmail is also a field here, so the layout must declare it
    // as a FrameLayout.
    view = Utils.findRequiredView(source, R.id.changeEmail, "field 'changeEmail' and method 'changeEmail'");
    target.changeEmail = Utils.castView(view, R.id.changeEmail, "field 'changeEmail'", FrameLayout.class);
    changeEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeEmail();
      }
    });
    // changePassword follows the same field-plus-click pattern, and its view must be a
    // FrameLayout.
    view = Utils.findRequiredView(source, R.id.changePassword, "field 'changePassword' and method 'changePassword'");
    target.changePassword = Utils.castView(view, R.id.changePassword, "field 'changePassword'", FrameLayout.class);
    changePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
    target.layEmail = Utils.findRequiredViewAsType(source, R.id.layEmail, "field 'layEmail'", FrameLayout.class);
    // The inner change-email field routes to the same method as its row but is not stored on the
    // fragment.
    view = Utils.findRequiredView(source, R.id.etChangeEmail, "method 'changeEmail'");
    etChangeEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeEmail();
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

  @Override
  @CallSuper
  public void unbind() {
    FragmentProfile target = this.target;
    // A second unbind reaches this check with target already null and throws.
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
    target.save = null;
    // Field-only views are nulled here as well, so the fragment holds no views after unbinding.
    target.content = null;
    target.changeEmail = null;
    target.changePassword = null;
    target.layEmail = null;

    // Removing each listener leaves no view able to call a fragment method after unbind.
    etStateView.setOnClickListener(null);
    etStateView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    changeEmailView.setOnClickListener(null);
    changeEmailView = null;
    changePasswordView.setOnClickListener(null);
    changePasswordView = null;
    etChangeEmailView.setOnClickListener(null);
    etChangeEmailView = null;
    etChangePasswordView.setOnClickListener(null);
    etChangePasswordView = null;
  }
}
