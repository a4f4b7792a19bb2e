/*
 * Supplies dagger.android with an injector factory for PhoneInvitationFragment, keyed by that
 * class in the injector map.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.auth.PhoneInvitationFragment;

@dagger.Module(
    subcomponents = AuthFragmentsModule_ContributePhoneInvitationFragment.PhoneInvitationFragmentSubcomponent.class
)
public abstract class AuthFragmentsModule_ContributePhoneInvitationFragment {
  private AuthFragmentsModule_ContributePhoneInvitationFragment() {}

  /**
   * Binding the Factory interface leaves its implementation to Dagger, so the module itself
   * supplies no provider code.
   */
  @Binds
  @IntoMap
  @ClassKey(PhoneInvitationFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PhoneInvitationFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface PhoneInvitationFragmentSubcomponent extends AndroidInjector<PhoneInvitationFragment> {
    /**
     * Its create method receives the fragment being injected.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<PhoneInvitationFragment> {}
  }
}
