/*
 * Supplies injection for TeamListFragment: the subcomponent below is declared on the module, and
 * its Factory is bound into the AndroidInjector.Factory map under the fragment class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.TeamListFragment;

@dagger.Module(subcomponents = SessionFragmentModule_ContributeTeamListFragment.TeamListFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeTeamListFragment {
  private SessionFragmentModule_ContributeTeamListFragment() {}

  @Binds
  @IntoMap
  @ClassKey(TeamListFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      TeamListFragmentSubcomponent.Factory builder);

  /**
   * Extending AndroidInjector gives this subcomponent an inject method that fills the fragment's
   * injectable members.
   */
  @Subcomponent
  public interface TeamListFragmentSubcomponent extends AndroidInjector<TeamListFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<TeamListFragment> {}
  }
}
