/*
 * Provides the per-fragment injector for EmailInvitationFragment. The Factory below is bound by
 * class key and builds a subcomponent from a fragment instance, and that subcomponent injects the
 * same fragment.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.auth.EmailInvitationFragment;

@dagger.Module(
    subcomponents = AuthFragmentsModule_ContributeEmailInvitationFragment.EmailInvitationFragmentSubcomponent.class
)
public abstract class AuthFragmentsModule_ContributeEmailInvitationFragment {
  private AuthFragmentsModule_ContributeEmailInvitationFragment() {}

  @Binds
  @IntoMap
  @ClassKey(EmailInvitationFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      EmailInvitationFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface EmailInvitationFragmentSubcomponent extends AndroidInjector<EmailInvitationFragment> {
    /**
     * The Factory takes the fragment itself as its create argument, so that instance is available
     * inside the subcomponent's graph.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<EmailInvitationFragment> {}
  }
}
