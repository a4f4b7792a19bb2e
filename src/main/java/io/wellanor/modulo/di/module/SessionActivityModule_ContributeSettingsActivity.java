/*
 * Contributes SettingsActivity to Dagger's Android injection by declaring a subcomponent that
 * injects the activity and binding its factory into the injector map under the activity's class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.activity.settings.SettingsActivity;

@Module(subcomponents = SessionActivityModule_ContributeSettingsActivity.SettingsActivitySubcomponent.class)
public abstract class SessionActivityModule_ContributeSettingsActivity {
  private SessionActivityModule_ContributeSettingsActivity() {}

  @Binds
  @IntoMap
  @ClassKey(SettingsActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(SettingsActivitySubcomponent.Factory builder);

  /**
   * This subcomponent has no modules of its own, so it can supply only what its parent component
   * binds for the activity's injected members.
   */
  @Subcomponent
  public interface SettingsActivitySubcomponent extends AndroidInjector<SettingsActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SettingsActivity> {}
  }
}
