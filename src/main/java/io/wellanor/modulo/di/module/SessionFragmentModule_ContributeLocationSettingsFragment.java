/*
 * Contributes LocationSettingsFragment to Dagger Android injection by declaring a subcomponent for
 * it and binding the subcomponent's factory into the class-keyed injector map.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.settings.group.LocationSettingsFragment;

@Module(subcomponents = SessionFragmentModule_ContributeLocationSettingsFragment.LocationSettingsFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeLocationSettingsFragment {
  private SessionFragmentModule_ContributeLocationSettingsFragment() {}

  @Binds
  @IntoMap
  @ClassKey(LocationSettingsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(LocationSettingsFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface LocationSettingsFragmentSubcomponent extends AndroidInjector<LocationSettingsFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<LocationSettingsFragment> {}
  }
}
