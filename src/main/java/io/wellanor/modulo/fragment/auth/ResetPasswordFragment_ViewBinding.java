/*
 * Connects a ResetPasswordFragment to its team and email inputs and its reset button through
 * Butter Knife, storing each found view in a fragment field. The email input's editor action calls
 * onSubmitResetPasswordFormClick, and the button's clicks call onResetPasswordButtonClick. unbind,
 * allowed once, nulls the fields and detaches both listeners.
 */
package io.wellanor.modulo.fragment.auth;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.wellanor.modulo.R;
import io.wellanor.modulo.view.widget.ProgressButton;

public final class ResetPasswordFragment_ViewBinding implements Unbinder {
  private ResetPasswordFragment target;

  private View emailInputView;

  private View resetButtonView;

  public ResetPasswordFragment_ViewBinding(final ResetPasswordFragment target, View source) {
    this.target = target;

    View view;
    // A view needing no listener is looked up and cast in one call; a missing id or a wrong type
    // throws.
    target.teamInput = Utils.findRequiredViewAsType(source, R.id.et_team, "field 'teamInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.et_email, "field 'emailInput' and method 'onSubmitResetPasswordFormClick'");
    target.emailInput = Utils.castView(view, R.id.et_email, "field 'emailInput'", EditText.class);
    emailInputView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The handler's result decides whether the editor action counts as consumed.
        return target.onSubmitResetPasswordFormClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reset, "field 'resetButton' and method 'onResetPasswordButtonClick'");
    target.resetButton = Utils.castView(view, R.id.btn_reset, "field 'resetButton'", ProgressButton.class);
    resetButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetPasswordButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    ResetPasswordFragment target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.teamInput = null;
    target.emailInput = null;
    target.resetButton = null;

    ((TextView) emailInputView).setOnEditorActionListener(null);
    emailInputView = null;
    resetButtonView.setOnClickListener(null);
    resetButtonView = null;
  }
}
