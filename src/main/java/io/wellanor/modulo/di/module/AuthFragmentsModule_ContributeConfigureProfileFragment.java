/*
 * Lets dagger.android inject ConfigureProfileFragment. A subcomponent for that fragment is
 * declared on the module, and its Factory is bound into a map under the fragment's class key,
 * where a class-keyed lookup finds it and calls create with the fragment.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.auth.ConfigureProfileFragment;

@dagger.Module(
    subcomponents = AuthFragmentsModule_ContributeConfigureProfileFragment.ConfigureProfileFragmentSubcomponent.class
)
public abstract class AuthFragmentsModule_ContributeConfigureProfileFragment {
  /**
   * The class is abstract with a private constructor, so it serves only as annotation data.
   */
  private AuthFragmentsModule_ContributeConfigureProfileFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ConfigureProfileFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ConfigureProfileFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface ConfigureProfileFragmentSubcomponent extends AndroidInjector<ConfigureProfileFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ConfigureProfileFragment> {}
  }
}
