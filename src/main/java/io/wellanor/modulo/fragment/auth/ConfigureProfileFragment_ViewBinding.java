/*
 * Attaches a ConfigureProfileFragment to its name input and submit button found under a source
 * view, and routes their events to fragment methods. The constructor looks up each required view,
 * casts it, stores it in the fragment and keeps its own reference to it. unbind then detaches
 * those listeners exactly once.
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

public final class ConfigureProfileFragment_ViewBinding implements Unbinder {
  private ConfigureProfileFragment target;

  private View view7f0900d9;

  private View view7f09007b;

  public ConfigureProfileFragment_ViewBinding(final ConfigureProfileFragment target, View source) {
    this.target = target;

    View view;
    // If et_name is absent or of the wrong type, the lookup fails at bind time with this
    // description. The failure comes here rather than at first use.
    view = Utils.findRequiredView(source, R.id.et_name, "field 'userNameInput' and method 'onConfigureProfileClick'");
    target.userNameInput = Utils.castView(view, R.id.et_name, "field 'userNameInput'", EditText.class);
    view7f0900d9 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Any editor action triggers submission because the action code is ignored. The fragment's
        // return value tells the TextView whether the action was consumed.
        return target.onConfigureProfileClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'submitButton' and method 'onSubmitButtonClick'");
    target.submitButton = Utils.castView(view, R.id.btn_submit, "field 'submitButton'", ProgressButton.class);
    view7f09007b = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    ConfigureProfileFragment target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userNameInput = null;
    target.submitButton = null;

    ((TextView) view7f0900d9).setOnEditorActionListener(null);
    view7f0900d9 = null;
    view7f09007b.setOnClickListener(null);
    view7f09007b = null;
  }
}
