/*
 * Makes InitializationFragment injectable. Its subcomponent Factory is stored under
 * InitializationFragment.class, and the subcomponent it creates injects a given fragment instance.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.auth.InitializationFragment;

@dagger.Module(
    subcomponents = AuthFragmentsModule_ContributeInitializationFragment.InitializationFragmentSubcomponent.class
)
public abstract class AuthFragmentsModule_ContributeInitializationFragment {
  private AuthFragmentsModule_ContributeInitializationFragment() {}

  @Binds
  @IntoMap
  @ClassKey(InitializationFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      InitializationFragmentSubcomponent.Factory builder);

  /**
   * Because the subcomponent is listed on the module, it becomes a child of whichever component
   * installs this module and can draw on that component's bindings.
   */
  @Subcomponent
  public interface InitializationFragmentSubcomponent extends AndroidInjector<InitializationFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<InitializationFragment> {}
  }
}
