/*
 * Connects a RegistrationFragment to its team name, user name and email inputs and its sign-in
 * button with Butter Knife. The constructor finds each view by id, writes it into the fragment's
 * field, and wires the email input's editor action and the button's clicks to the fragment's
 * handlers. unbind reverses this once: it nulls the fragment fields and detaches both listeners,
 * and a second call throws.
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

public final class RegistrationFragment_ViewBinding implements Unbinder {
  private RegistrationFragment target;

  /**
   * Kept, along with signInButtonView, only so unbind can remove the listener attached here.
   */
  private View emailInputView;

  private View signInButtonView;

  public RegistrationFragment_ViewBinding(final RegistrationFragment target, View source) {
    this.target = target;

    View view;
    target.teamNameInput = Utils.findRequiredViewAsType(source, R.id.et_team_name, "field 'teamNameInput'", EditText.class);
    target.userNameInput = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'userNameInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.et_email, "field 'emailInput' and method 'onSubmitRegistrationClick'");
    target.emailInput = Utils.castView(view, R.id.et_email, "field 'emailInput'", EditText.class);
    emailInputView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onSubmitRegistrationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sign_in, "field 'signInButton' and method 'onSignInButtonClick'");
    target.signInButton = Utils.castView(view, R.id.btn_sign_in, "field 'signInButton'", ProgressButton.class);
    signInButtonView = view;
    // DebouncingOnClickListener suppresses rapid repeat taps, so they do not each reach
    // onSignInButtonClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    RegistrationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the check above.
    this.target = null;

    target.teamNameInput = null;
    target.userNameInput = null;
    target.emailInput = null;
    target.signInButton = null;

    ((TextView) emailInputView).setOnEditorActionListener(null);
    emailInputView = null;
    signInButtonView.setOnClickListener(null);
    signInButtonView = null;
  }
}
