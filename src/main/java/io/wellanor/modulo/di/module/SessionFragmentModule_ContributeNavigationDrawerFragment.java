/*
 * Lets a NavigationDrawerFragment be member-injected: the module declares a subcomponent and puts
 * that subcomponent's factory into a map of AndroidInjector factories keyed by the fragment class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.nav.NavigationDrawerFragment;

@dagger.Module(subcomponents = SessionFragmentModule_ContributeNavigationDrawerFragment.NavigationDrawerFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeNavigationDrawerFragment {
  /**
   * Private so no instance is ever made; Dagger reads the abstract bindings without instantiating
   * this class.
   */
  private SessionFragmentModule_ContributeNavigationDrawerFragment() {}

  @Binds
  @IntoMap
  @ClassKey(NavigationDrawerFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      NavigationDrawerFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface NavigationDrawerFragmentSubcomponent extends AndroidInjector<NavigationDrawerFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<NavigationDrawerFragment> {}
  }
}
