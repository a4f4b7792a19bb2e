/*
 * Wires ContactInvitationFragment into dagger.android injection through a dedicated subcomponent.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.auth.ContactInvitationFragment;

@dagger.Module(
    subcomponents = AuthFragmentsModule_ContributeContactInvitationFragment.ContactInvitationFragmentSubcomponent.class
)
public abstract class AuthFragmentsModule_ContributeContactInvitationFragment {
  private AuthFragmentsModule_ContributeContactInvitationFragment() {}

  /**
   * Places the subcomponent Factory into the injector-factory multibinding map under
   * ContactInvitationFragment.class. A second binding with the same class key would be a duplicate
   * map key and would fail the graph build.
   */
  @Binds
  @IntoMap
  @ClassKey(ContactInvitationFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ContactInvitationFragmentSubcomponent.Factory builder);

  /**
   * Extending AndroidInjector gives this subcomponent an inject method that fills the fragment's
   * injected members.
   */
  @Subcomponent
  public interface ContactInvitationFragmentSubcomponent extends AndroidInjector<ContactInvitationFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ContactInvitationFragment> {}
  }
}
