/*
 * Registers member injection for PushToTalkSettingFragment by binding its subcomponent factory
 * into the class-keyed AndroidInjector.Factory map, where the entry is found by the fragment's
 * class when injection is requested.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.settings.individual.PushToTalkSettingFragment;

@dagger.Module(subcomponents = SessionFragmentModule_ContributePushToTalkSettingFragment.PushToTalkSettingFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributePushToTalkSettingFragment {
  private SessionFragmentModule_ContributePushToTalkSettingFragment() {}

  @Binds
  @IntoMap
  @ClassKey(PushToTalkSettingFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PushToTalkSettingFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface PushToTalkSettingFragmentSubcomponent extends AndroidInjector<PushToTalkSettingFragment> {
    /**
     * The factory takes no extra arguments, so the subcomponent receives only the fragment
     * instance passed to create.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<PushToTalkSettingFragment> {}
  }
}
