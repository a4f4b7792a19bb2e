/*
 * Registers EmailVerificationFragment for dagger.android injection by binding its subcomponent
 * Factory into a map keyed by the fragment class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.auth.EmailVerificationFragment;

@dagger.Module(
    subcomponents = AuthFragmentsModule_ContributeEmailVerificationFragment.EmailVerificationFragmentSubcomponent.class
)
public abstract class AuthFragmentsModule_ContributeEmailVerificationFragment {
  private AuthFragmentsModule_ContributeEmailVerificationFragment() {}

  @Binds
  @IntoMap
  @ClassKey(EmailVerificationFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      EmailVerificationFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface EmailVerificationFragmentSubcomponent extends AndroidInjector<EmailVerificationFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<EmailVerificationFragment> {}
  }
}
