/*
 * Contributes BackgroundAudioSettingFragment to Dagger's Android injection: a subcomponent injects
 * the fragment, and its factory is bound into the class-keyed map that the dispatching injector
 * consults.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.settings.individual.BackgroundAudioSettingFragment;

@Module(subcomponents = SessionFragmentModule_ContributeBackgroundAudioSettingFragment.BackgroundAudioSettingFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeBackgroundAudioSettingFragment {
  /**
   * The private constructor means nothing instantiates the module; Dagger reads the binding and
   * the subcomponent from its declarations alone.
   */
  private SessionFragmentModule_ContributeBackgroundAudioSettingFragment() {}

  @Binds
  @IntoMap
  @ClassKey(BackgroundAudioSettingFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(BackgroundAudioSettingFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface BackgroundAudioSettingFragmentSubcomponent extends AndroidInjector<BackgroundAudioSettingFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<BackgroundAudioSettingFragment> {}
  }
}
