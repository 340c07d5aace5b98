/*
 * Binds FragmentMemberCredit to its inflated layout. The constructor finds the credit amount text
 * view and the statements button in the given source view, and sends button clicks to the
 * fragment's viewStatements method. unbind undoes both steps and may be called only once.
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

public class FragmentMemberCredit_ViewBinding implements Unbinder {
  private FragmentMemberCredit target;

  /**
   * Kept only so unbind can remove the click listener from this button.
   */
  private View btnStatements;

  @UiThread
  public FragmentMemberCredit_ViewBinding(final FragmentMemberCredit target, View source) {
    this.target = target;

    View view;
    target.tvCreditAmount = Utils.findRequiredViewAsType(source, R.id.tv_credit_amount, "field 'tvCreditAmount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_statements, "method 'viewStatements'");
    btnStatements = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewStatements();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentMemberCredit target = this.target;
    // A second unbind call throws here, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCreditAmount = null;

    btnStatements.setOnClickListener(null);
    btnStatements = null;
  }
}
