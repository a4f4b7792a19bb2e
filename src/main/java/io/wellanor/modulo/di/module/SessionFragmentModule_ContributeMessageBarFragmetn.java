/*
 * Lets MessageBarFragment be injected by Dagger's Android support, through a subcomponent for the
 * fragment whose factory is bound into the map keyed by the fragment's class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.misc.MessageBarFragment;

@Module(subcomponents = SessionFragmentModule_ContributeMessageBarFragmetn.MessageBarFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeMessageBarFragmetn {
  private SessionFragmentModule_ContributeMessageBarFragmetn() {}

  @Binds
  @IntoMap
  @ClassKey(MessageBarFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(MessageBarFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface MessageBarFragmentSubcomponent extends AndroidInjector<MessageBarFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<MessageBarFragment> {}
  }
}
