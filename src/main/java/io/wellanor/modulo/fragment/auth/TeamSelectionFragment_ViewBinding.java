package io.wellanor.modulo.fragment.auth;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.wellanor.modulo.R;

public final class TeamSelectionFragment_ViewBinding implements Unbinder {
  private TeamSelectionFragment target;

  @UiThread
  public TeamSelectionFragment_ViewBinding(TeamSelectionFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_teams, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TeamSelectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
