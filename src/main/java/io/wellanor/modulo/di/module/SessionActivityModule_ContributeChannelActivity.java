/*
 * Registers an injector for ConversationActivity: the nested subcomponent performs the injection,
 * and the @Binds method puts its factory into the class-keyed injector map.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.activity.channel.ConversationActivity;

@Module(subcomponents = SessionActivityModule_ContributeChannelActivity.ConversationActivitySubcomponent.class)
public abstract class SessionActivityModule_ContributeChannelActivity {
  private SessionActivityModule_ContributeChannelActivity() {}

  @Binds
  @IntoMap
  @ClassKey(ConversationActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(ConversationActivitySubcomponent.Factory builder);

  /**
   * Each time the activity is injected, the factory creates a new instance of this subcomponent
   * for that one activity and injects its members.
   */
  @Subcomponent
  public interface ConversationActivitySubcomponent extends AndroidInjector<ConversationActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ConversationActivity> {}
  }
}
