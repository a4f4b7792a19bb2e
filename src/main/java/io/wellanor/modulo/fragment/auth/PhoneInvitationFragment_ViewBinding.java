/*
 * Attaches a PhoneInvitationFragment to its country code and phone number inputs, send button and
 * contacts button under a source view. The constructor stores the inputs and the send button in
 * the fragment. It keeps the three views that receive listeners so that unbind can detach them.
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

public final class PhoneInvitationFragment_ViewBinding implements Unbinder {
  private PhoneInvitationFragment target;

  private View view7f0900db;

  private View view7f090077;

  private View view7f09006b;

  public PhoneInvitationFragment_ViewBinding(final PhoneInvitationFragment target, View source) {
    this.target = target;

    View view;
    // The country code input gets no listener, so it is looked up and cast in one step and not
    // tracked here.
    target.countryCodeInput = Utils.findRequiredViewAsType(source, R.id.et_country_code, "field 'countryCodeInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.et_phone_number, "field 'phoneNumberInput' and method 'onSubmitPhoneNumberClick'");
    target.phoneNumberInput = Utils.castView(view, R.id.et_phone_number, "field 'phoneNumberInput'", EditText.class);
    view7f0900db = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the phone number field submits on a keyboard action; the country code field has no
        // such handler. The action code is ignored.
        return target.onSubmitPhoneNumberClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send_invite, "field 'sendInviteButton' and method 'onSendInvitationButtonClick'");
    target.sendInviteButton = Utils.castView(view, R.id.btn_send_invite, "field 'sendInviteButton'", ProgressButton.class);
    view7f090077 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Debounced, so a fast double tap sends at most one invitation call.
        target.onSendInvitationButtonClick();
      }
    });
    // The contacts button is wired to a handler only and is not stored in the fragment.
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
    PhoneInvitationFragment target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.countryCodeInput = null;
    target.phoneNumberInput = null;
    target.sendInviteButton = null;

    ((TextView) view7f0900db).setOnEditorActionListener(null);
    view7f0900db = null;
    view7f090077.setOnClickListener(null);
    view7f090077 = null;
    view7f09006b.setOnClickListener(null);
    view7f09006b = null;
  }
}
