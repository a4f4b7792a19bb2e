package io.wellanor.modulo.activity.auth;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.wellanor.modulo.R;

public final class InitializationActivity_ViewBinding implements Unbinder {
  private InitializationActivity target;

  @UiThread
  public InitializationActivity_ViewBinding(InitializationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InitializationActivity_ViewBinding(InitializationActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    InitializationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
