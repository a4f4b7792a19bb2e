/*
 * Hooks MessagesFragment into Dagger Android injection with a dedicated subcomponent and a binding
 * that maps the fragment's class to that subcomponent's factory.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.channel.MessagesFragment;

@Module(subcomponents = SessionFragmentModule_ContributeMessagesFragment.MessagesFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeMessagesFragment {
  private SessionFragmentModule_ContributeMessagesFragment() {}

  @Binds
  @IntoMap
  @ClassKey(MessagesFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(MessagesFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface MessagesFragmentSubcomponent extends AndroidInjector<MessagesFragment> {
    /**
     * The factory's create takes the MessagesFragment instance and builds the subcomponent, whose
     * inherited inject method fills the fragment's members.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<MessagesFragment> {}
  }
}
