/*
 * Connects PhoneVerificationFragment to dagger.android. A subcomponent is declared for it, and its
 * Factory is put into the injector-factory map with PhoneVerificationFragment.class as the key.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.auth.PhoneVerificationFragment;

@dagger.Module(
    subcomponents = AuthFragmentsModule_ContributePhoneVerificationFragment.PhoneVerificationFragmentSubcomponent.class
)
public abstract class AuthFragmentsModule_ContributePhoneVerificationFragment {
  private AuthFragmentsModule_ContributePhoneVerificationFragment() {}

  @Binds
  @IntoMap
  @ClassKey(PhoneVerificationFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PhoneVerificationFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface PhoneVerificationFragmentSubcomponent extends AndroidInjector<PhoneVerificationFragment> {
    /**
     * The Factory's create method takes the fragment to inject and returns this subcomponent,
     * whose inject method fills that fragment's injected members.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<PhoneVerificationFragment> {}
  }
}
