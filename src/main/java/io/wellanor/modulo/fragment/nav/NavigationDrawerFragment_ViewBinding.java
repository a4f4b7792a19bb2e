/*
 * Connects the fragment's annotated view fields and click handlers to views in the inflated
 * layout, and undoes that connection on unbind. The constructor looks up each required id in
 * source and casts it to the field's type. For the team and error text views it also installs
 * debouncing click listeners that call onTeamViewClick and onTeamsErrorClick. Those two views are
 * also held in their own fields so that unbind can remove their listeners after nulling the
 * fragment's view fields.
 */
package io.wellanor.modulo.fragment.nav;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.wellanor.modulo.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  private NavigationDrawerFragment target;

  private View view7f090246;

  private View view7f090257;

  @UiThread
  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the quoted field, when the id is absent from source or
    // the view has another type.
    target.mInitialsView = Utils.findRequiredViewAsType(source, R.id.tv_initials, "field 'mInitialsView'", TextView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameView'", TextView.class);
    // The team view is looked up once and used for both the field and the click handler, so the
    // message names both.
    view = Utils.findRequiredView(source, R.id.tv_team, "field 'mTeamView' and method 'onTeamViewClick'");
    target.mTeamView = Utils.castView(view, R.id.tv_team, "field 'mTeamView'", TextView.class);
    view7f090257 = view;
    // The debouncing listener filters out rapid repeated taps, so a quick double tap toggles the
    // list once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTeamViewClick();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_navigation, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_error, "field 'mErrorView' and method 'onTeamsErrorClick'");
    target.mErrorView = Utils.castView(view, R.id.tv_error, "field 'mErrorView'", TextView.class);
    view7f090246 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTeamsErrorClick();
      }
    });
    target.mIndicatorView = Utils.findRequiredViewAsType(source, R.id.iv_team_indicator, "field 'mIndicatorView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // A binding can be cleared only once; a second unbind throws because target was set to null on
    // the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInitialsView = null;
    target.mNameView = null;
    target.mTeamView = null;
    target.mRecyclerView = null;
    target.mProgress = null;
    target.mErrorView = null;
    target.mIndicatorView = null;

    // Removing the listeners drops the anonymous classes that hold target, so the views no longer
    // keep the fragment reachable.
    view7f090257.setOnClickListener(null);
    view7f090257 = null;
    view7f090246.setOnClickListener(null);
    view7f090246 = null;
  }
}
