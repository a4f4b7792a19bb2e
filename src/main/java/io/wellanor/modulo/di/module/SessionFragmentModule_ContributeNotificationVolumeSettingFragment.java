/*
 * Wires NotificationVolumeSettingFragment into class-keyed injection: the declared subcomponent's
 * Factory is bound into the AndroidInjector.Factory map, and a dispatching injector picks that
 * entry by the fragment's class, creates the subcomponent and injects the fragment's fields.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.settings.individual.NotificationVolumeSettingFragment;

@dagger.Module(subcomponents = SessionFragmentModule_ContributeNotificationVolumeSettingFragment.NotificationVolumeSettingFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeNotificationVolumeSettingFragment {
  private SessionFragmentModule_ContributeNotificationVolumeSettingFragment() {}

  /**
   * A second map entry with this same class key would make the map binding fail to build.
   */
  @Binds
  @IntoMap
  @ClassKey(NotificationVolumeSettingFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      NotificationVolumeSettingFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface NotificationVolumeSettingFragmentSubcomponent extends AndroidInjector<NotificationVolumeSettingFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<NotificationVolumeSettingFragment> {}
  }
}
