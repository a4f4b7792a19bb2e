/*
 * Registers ConversationsFragment for Dagger Android injection: the nested subcomponent injects
 * it, and the @Binds method exposes that subcomponent's factory in the map keyed by fragment
 * class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.channel.ConversationsFragment;

@Module(subcomponents = SessionFragmentModule_ContributeChannelsFragment.ConversationsFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeChannelsFragment {
  private SessionFragmentModule_ContributeChannelsFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ConversationsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(ConversationsFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface ConversationsFragmentSubcomponent extends AndroidInjector<ConversationsFragment> {
    /**
     * The map stores this Factory; calling create with a ConversationsFragment yields the
     * subcomponent, whose inject method then fills the fragment's members.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ConversationsFragment> {}
  }
}
