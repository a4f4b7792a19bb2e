/*
 * Lets ConversationListFragment be injected through Dagger's Android support, via a subcomponent
 * for that fragment whose factory enters the injector map keyed by the fragment's class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.fragment.channel.ConversationListFragment;

@Module(subcomponents = SessionFragmentModule_ContributeChannelListFragment.ConversationListFragmentSubcomponent.class)
public abstract class SessionFragmentModule_ContributeChannelListFragment {
  private SessionFragmentModule_ContributeChannelListFragment() {}

  /**
   * Because the key is ConversationListFragment, this factory is used only for instances whose
   * class is exactly that fragment.
   */
  @Binds
  @IntoMap
  @ClassKey(ConversationListFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(ConversationListFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface ConversationListFragmentSubcomponent extends AndroidInjector<ConversationListFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ConversationListFragment> {}
  }
}
