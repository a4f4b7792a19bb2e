/*
 * Connects a PhoneVerificationFragment to its code input, confirm button and timer label using
 * Butter Knife. The constructor looks up each view by id, stores it in the fragment's fields, and
 * attaches listeners that forward editor actions, text changes and clicks to the fragment's
 * handler methods. The views that carry listeners are also kept here so unbind can detach those
 * listeners later. unbind must follow the constructor and may run only once; a second call throws.
 */
package io.wellanor.modulo.fragment.auth;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.wellanor.modulo.R;
import io.wellanor.modulo.view.widget.ProgressButton;

public final class PhoneVerificationFragment_ViewBinding implements Unbinder {
  private PhoneVerificationFragment target;

  private View codeInputView;

  /**
   * Held so unbind can pass this exact instance to removeTextChangedListener, which removes only a
   * watcher it was given before.
   */
  private TextWatcher codeTextWatcher;

  private View submitButtonView;

  public PhoneVerificationFragment_ViewBinding(final PhoneVerificationFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the description string names
    // the field and methods in that error message.
    view = Utils.findRequiredView(source, R.id.et_code, "field 'codeInput', method 'onSubmitVerificationCodeClick', and method 'onCodeTextChanged'");
    target.codeInput = Utils.castView(view, R.id.et_code, "field 'codeInput'", EditText.class);
    codeInputView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The fragment's boolean is returned as is, so true marks the editor action as handled.
        return target.onSubmitVerificationCodeClick();
      }
    });
    codeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // castParam casts the changed text to Editable for the handler; only onTextChanged
        // forwards anything, and the other two callbacks do nothing.
        target.onCodeTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onCodeTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(codeTextWatcher);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'submitButton' and method 'onSubmitButtonClick'");
    target.submitButton = Utils.castView(view, R.id.btn_confirm, "field 'submitButton'", ProgressButton.class);
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitButtonClick();
      }
    });
    target.timerView = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'timerView'", TextView.class);
  }

  @Override
  public void unbind() {
    PhoneVerificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.codeInput = null;
    target.submitButton = null;
    target.timerView = null;

    ((TextView) codeInputView).setOnEditorActionListener(null);
    ((TextView) codeInputView).removeTextChangedListener(codeTextWatcher);
    codeTextWatcher = null;
    codeInputView = null;
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
