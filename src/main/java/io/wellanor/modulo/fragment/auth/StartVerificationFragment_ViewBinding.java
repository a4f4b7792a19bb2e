/*
 * Connects a StartVerificationFragment to its country code and phone number inputs and its next
 * button with Butter Knife. The constructor resolves each view by id into the fragment's fields.
 * An editor action on the phone number input calls onSubmitPhoneNumberClick, and button clicks
 * call onNextButtonClick. unbind nulls those fields and detaches the two listeners, and it throws
 * if the bindings are already cleared.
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

public final class StartVerificationFragment_ViewBinding implements Unbinder {
  private StartVerificationFragment target;

  private View phoneNumberInputView;

  private View nextButtonView;

  public StartVerificationFragment_ViewBinding(final StartVerificationFragment target,
      View source) {
    this.target = target;

    View view;
    // Only the phone number input and the next button get listeners, so only their views are also
    // kept in this object's fields.
    target.countryCodeInput = Utils.findRequiredViewAsType(source, R.id.et_country_code, "field 'countryCodeInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.et_phone_number, "field 'phoneNumberInput' and method 'onSubmitPhoneNumberClick'");
    target.phoneNumberInput = Utils.castView(view, R.id.et_phone_number, "field 'phoneNumberInput'", EditText.class);
    phoneNumberInputView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onSubmitPhoneNumberClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'nextButton' and method 'onNextButtonClick'");
    target.nextButton = Utils.castView(view, R.id.btn_next, "field 'nextButton'", ProgressButton.class);
    nextButtonView = view;
    // The debouncing listener filters quick repeat taps before doClick forwards them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    StartVerificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.countryCodeInput = null;
    target.phoneNumberInput = null;
    target.nextButton = null;

    ((TextView) phoneNumberInputView).setOnEditorActionListener(null);
    phoneNumberInputView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
