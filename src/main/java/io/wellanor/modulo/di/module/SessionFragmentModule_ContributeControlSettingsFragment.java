/*
 * Gives ControlSettingsFragment its own Dagger subcomponent for member injection and binds that
 * subcomponent's factory into the injector map under the fragment's class key.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.settings.group.ControlSettingsFragment;

@Module(subcomponents = SessionFragmentModule_ContributeControlSettingsFragment.ControlSettingsFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeControlSettingsFragment {
  private SessionFragmentModule_ContributeControlSettingsFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ControlSettingsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(ControlSettingsFragmentSubcomponent.Factory builder);

  /**
   * This subcomponent declares no modules, so it supplies only what its parent component provides,
   * and every dependency the fragment injects must be bound there.
   */
  @Subcomponent
  public interface ControlSettingsFragmentSubcomponent extends AndroidInjector<ControlSettingsFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ControlSettingsFragment> {}
  }
}
