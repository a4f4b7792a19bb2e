/*
 * Lets ResetPasswordFragment be injected. The abstract binding below maps
 * ResetPasswordFragment.class to this module's subcomponent Factory, and calling create with the
 * fragment returns an injector for it.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.auth.ResetPasswordFragment;

@dagger.Module(
    subcomponents = AuthFragmentsModule_ContributeResetPasswordFragment.ResetPasswordFragmentSubcomponent.class
)
public abstract class AuthFragmentsModule_ContributeResetPasswordFragment {
  private AuthFragmentsModule_ContributeResetPasswordFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ResetPasswordFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ResetPasswordFragmentSubcomponent.Factory builder);

  /**
   * As a subcomponent it can use its parent's bindings, so the fragment can receive objects that
   * this module does not provide itself.
   */
  @Subcomponent
  public interface ResetPasswordFragmentSubcomponent extends AndroidInjector<ResetPasswordFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ResetPasswordFragment> {}
  }
}
