/*
 * Makes HeadsetControlSettingFragment injectable through Dagger's Android support, with a
 * subcomponent dedicated to the fragment and a map binding that publishes the subcomponent's
 * factory under the fragment's class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.settings.individual.HeadsetControlSettingFragment;

@Module(subcomponents = SessionFragmentModule_ContributeHeadsetControlSettingFragment.HeadsetControlSettingFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeHeadsetControlSettingFragment {
  private SessionFragmentModule_ContributeHeadsetControlSettingFragment() {}

  /**
   * If this entry is absent from the component, the dispatching injector has no factory for the
   * fragment, and injection fails at run time.
   */
  @Binds
  @IntoMap
  @ClassKey(HeadsetControlSettingFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(HeadsetControlSettingFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface HeadsetControlSettingFragmentSubcomponent extends AndroidInjector<HeadsetControlSettingFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<HeadsetControlSettingFragment> {}
  }
}
