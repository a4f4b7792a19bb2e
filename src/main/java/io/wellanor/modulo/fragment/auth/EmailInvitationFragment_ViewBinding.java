/*
 * Connects an EmailInvitationFragment to its email input, send button and contacts button under a
 * source view. The email field and the send button are stored in the fragment. Each of the three
 * views is also kept here so that unbind can remove the listener set on it.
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

public final class EmailInvitationFragment_ViewBinding implements Unbinder {
  private EmailInvitationFragment target;

  private View view7f0900d7;

  private View view7f090077;

  private View view7f09006b;

  public EmailInvitationFragment_ViewBinding(final EmailInvitationFragment target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the handler, so a lookup failure points at both.
    view = Utils.findRequiredView(source, R.id.et_email, "field 'emailInput' and method 'onSubmitEmailClick'");
    target.emailInput = Utils.castView(view, R.id.et_email, "field 'emailInput'", EditText.class);
    view7f0900d7 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Pressing the keyboard action on the email field runs the same submit path regardless of
        // action code. The fragment's boolean decides whether the event is consumed.
        return target.onSubmitEmailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send_invite, "field 'sendInviteButton' and method 'onSendInvitationButtonClick'");
    target.sendInviteButton = Utils.castView(view, R.id.btn_send_invite, "field 'sendInviteButton'", ProgressButton.class);
    view7f090077 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendInvitationButtonClick();
      }
    });
    // The contacts button gets only a click handler and no fragment field, so the fragment never
    // sees this view directly.
    view = Utils.findRequiredView(source, R.id.btn_contacts, "method 'onContactsButtonClick'");
    view7f09006b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactsButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    EmailInvitationFragment target = this.target;
    // After the first unbind, target is null, so calling it again throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailInput = null;
    target.sendInviteButton = null;

    ((TextView) view7f0900d7).setOnEditorActionListener(null);
    view7f0900d7 = null;
    view7f090077.setOnClickListener(null);
    view7f090077 = null;
    view7f09006b.setOnClickListener(null);
    view7f09006b = null;
  }
}
