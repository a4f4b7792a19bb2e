/*
 * Registers RegistrationFragment with dagger.android by binding a dedicated subcomponent's Factory
 * into the class-keyed injector map.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.auth.RegistrationFragment;

@dagger.Module(
    subcomponents = AuthFragmentsModule_ContributeRegistrationFragment.RegistrationFragmentSubcomponent.class
)
public abstract class AuthFragmentsModule_ContributeRegistrationFragment {
  /**
   * The private constructor and abstract class keep the module from being instantiated, so it is
   * used only through its annotations.
   */
  private AuthFragmentsModule_ContributeRegistrationFragment() {}

  @Binds
  @IntoMap
  @ClassKey(RegistrationFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      RegistrationFragmentSubcomponent.Factory builder);

  /**
   * This subcomponent injects only RegistrationFragment, the type fixed by its AndroidInjector
   * parameter.
   */
  @Subcomponent
  public interface RegistrationFragmentSubcomponent extends AndroidInjector<RegistrationFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<RegistrationFragment> {}
  }
}
