/*
 * Makes AlertSettingsFragment injectable: its own subcomponent injects the fragment, and the
 * subcomponent's factory is placed in the map keyed by the fragment's class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.settings.group.AlertSettingsFragment;

@Module(subcomponents = SessionFragmentModule_ContributeAlertSettingsFragment.AlertSettingsFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeAlertSettingsFragment {
  private SessionFragmentModule_ContributeAlertSettingsFragment() {}

  @Binds
  @IntoMap
  @ClassKey(AlertSettingsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(AlertSettingsFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface AlertSettingsFragmentSubcomponent extends AndroidInjector<AlertSettingsFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<AlertSettingsFragment> {}
  }
}
