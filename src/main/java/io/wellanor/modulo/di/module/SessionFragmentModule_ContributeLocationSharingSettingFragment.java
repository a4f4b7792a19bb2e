/*
 * Registers LocationSharingSettingFragment for Dagger's Android injection: one subcomponent
 * injects the fragment, and the @Binds method places its factory in the map that the dispatching
 * injector searches by class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.settings.individual.LocationSharingSettingFragment;

@Module(subcomponents = SessionFragmentModule_ContributeLocationSharingSettingFragment.LocationSharingSettingFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeLocationSharingSettingFragment {
  private SessionFragmentModule_ContributeLocationSharingSettingFragment() {}

  @Binds
  @IntoMap
  @ClassKey(LocationSharingSettingFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(LocationSharingSettingFragmentSubcomponent.Factory builder);

  /**
   * Each injection of the fragment creates a fresh instance of this subcomponent through its
   * Factory and uses it to inject that one fragment.
   */
  @Subcomponent
  public interface LocationSharingSettingFragmentSubcomponent extends AndroidInjector<LocationSharingSettingFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<LocationSharingSettingFragment> {}
  }
}
