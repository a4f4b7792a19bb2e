/*
 * Registers AutoPlaySettingFragment with Dagger Android injection through a dedicated subcomponent
 * whose factory is bound into the map keyed by the fragment's class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.settings.individual.AutoPlaySettingFragment;

@Module(subcomponents = SessionFragmentModule_ContributeAutoPlaySettingFragment.AutoPlaySettingFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeAutoPlaySettingFragment {
  private SessionFragmentModule_ContributeAutoPlaySettingFragment() {}

  @Binds
  @IntoMap
  @ClassKey(AutoPlaySettingFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(AutoPlaySettingFragmentSubcomponent.Factory builder);

  /**
   * When the fragment is injected, its factory builds this subcomponent for that instance and
   * injects the fragment's members from it.
   */
  @Subcomponent
  public interface AutoPlaySettingFragmentSubcomponent extends AndroidInjector<AutoPlaySettingFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<AutoPlaySettingFragment> {}
  }
}
