/*
 * Attaches an EmailVerificationFragment to its team, email and password inputs, sign-in button and
 * reset-password button. Only views that get listeners are also stored here, so unbind has exactly
 * those three listeners to remove.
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

public final class EmailVerificationFragment_ViewBinding implements Unbinder {
  private EmailVerificationFragment target;

  private View view7f0900da;

  private View view7f090079;

  private View view7f090075;

  public EmailVerificationFragment_ViewBinding(final EmailVerificationFragment target,
      View source) {
    this.target = target;

    View view;
    // The team and email inputs get no listener. They are looked up and cast in one step and not
    // kept in this class.
    target.teamInput = Utils.findRequiredViewAsType(source, R.id.et_team, "field 'teamInput'", EditText.class);
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'emailInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.et_password, "field 'passwordInput' and method 'onSubmitAuthenticationFormClick'");
    target.passwordInput = Utils.castView(view, R.id.et_password, "field 'passwordInput'", EditText.class);
    view7f0900da = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The keyboard action on the password field submits the whole form, whatever action code
        // arrives.
        return target.onSubmitAuthenticationFormClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sign_in, "field 'signInButton' and method 'onSignInButtonClick'");
    target.signInButton = Utils.castView(view, R.id.btn_sign_in, "field 'signInButton'", ProgressButton.class);
    view7f090079 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // A separate click path for the sign-in button, debounced so fast repeat taps call
        // onSignInButtonClick only once.
        target.onSignInButtonClick();
      }
    });
    // Reset password is bound to a handler alone, so the fragment holds no reference to this
    // button.
    view = Utils.findRequiredView(source, R.id.btn_reset_password, "method 'onResetPasswordRequested'");
    view7f090075 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetPasswordRequested();
      }
    });
  }

  @Override
  public void unbind() {
    EmailVerificationFragment target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All four fragment fields are nulled, including the two inputs that had no listeners, so the
    // fragment keeps no views after unbinding.
    target.teamInput = null;
    target.emailInput = null;
    target.passwordInput = null;
    target.signInButton = null;

    ((TextView) view7f0900da).setOnEditorActionListener(null);
    view7f0900da = null;
    view7f090079.setOnClickListener(null);
    view7f090079 = null;
    view7f090075.setOnClickListener(null);
    view7f090075 = null;
  }
}
