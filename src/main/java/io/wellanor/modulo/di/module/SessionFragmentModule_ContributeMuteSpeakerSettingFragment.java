/*
 * Registers MuteSpeakerSettingFragment for Dagger's Android injection: its own subcomponent
 * injects the fragment, and that subcomponent's factory is bound under the fragment's class in the
 * injector map.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.settings.individual.MuteSpeakerSettingFragment;

@Module(subcomponents = SessionFragmentModule_ContributeMuteSpeakerSettingFragment.MuteSpeakerSettingFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeMuteSpeakerSettingFragment {
  private SessionFragmentModule_ContributeMuteSpeakerSettingFragment() {}

  /**
   * The map key is the fragment's class, which matches how the dispatching injector looks up
   * factories, and it may appear only once across the component's modules.
   */
  @Binds
  @IntoMap
  @ClassKey(MuteSpeakerSettingFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(MuteSpeakerSettingFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface MuteSpeakerSettingFragmentSubcomponent extends AndroidInjector<MuteSpeakerSettingFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<MuteSpeakerSettingFragment> {}
  }
}
