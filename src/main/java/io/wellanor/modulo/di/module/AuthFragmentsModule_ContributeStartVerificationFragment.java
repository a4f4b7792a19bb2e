/*
 * Makes StartVerificationFragment injectable through Dagger's Android support: a subcomponent
 * injects the fragment, and that subcomponent's factory is bound into a map keyed by the
 * fragment's class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.auth.StartVerificationFragment;

@Module(subcomponents = AuthFragmentsModule_ContributeStartVerificationFragment.StartVerificationFragmentSubcomponent.class)
public abstract class AuthFragmentsModule_ContributeStartVerificationFragment {
  private AuthFragmentsModule_ContributeStartVerificationFragment() {}

  /**
   * The dispatching injector finds this factory by the class of the instance being injected, which
   * is why the entry is keyed by StartVerificationFragment.
   */
  @Binds
  @IntoMap
  @ClassKey(StartVerificationFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(StartVerificationFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface StartVerificationFragmentSubcomponent extends AndroidInjector<StartVerificationFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<StartVerificationFragment> {}
  }
}
