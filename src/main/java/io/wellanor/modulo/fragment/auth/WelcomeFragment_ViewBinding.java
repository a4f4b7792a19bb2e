/*
 * Connects a WelcomeFragment to its terms label and two get-started buttons with Butter Knife.
 * Only the label is stored in a fragment field. The buttons are found just to attach debounced
 * click listeners that call the phone or email start handler, and they are kept here so unbind can
 * detach them. unbind works once, then throws.
 */
package io.wellanor.modulo.fragment.auth;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.wellanor.modulo.R;

public final class WelcomeFragment_ViewBinding implements Unbinder {
  private WelcomeFragment target;

  private View phoneButtonView;

  private View emailButtonView;

  public WelcomeFragment_ViewBinding(final WelcomeFragment target, View source) {
    this.target = target;

    View view;
    target.termsView = Utils.findRequiredViewAsType(source, R.id.tv_terms, "field 'termsView'", TextView.class);
    // No cast is done because the button is not stored in the fragment; only the click listener
    // needs it.
    view = Utils.findRequiredView(source, R.id.btn_get_started_phone, "method 'onGetStartedPhoneButtonClick'");
    phoneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetStartedPhoneButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_get_started_email, "method 'onGetStartedEmailButtonClick'");
    emailButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetStartedEmailButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.termsView = null;

    phoneButtonView.setOnClickListener(null);
    phoneButtonView = null;
    emailButtonView.setOnClickListener(null);
    emailButtonView = null;
  }
}
