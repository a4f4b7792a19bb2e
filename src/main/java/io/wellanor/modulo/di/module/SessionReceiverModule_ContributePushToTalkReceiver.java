/*
 * Wires PushToTalkReceiver into class-keyed member injection by placing its subcomponent factory
 * into the AndroidInjector.Factory map.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.receivers.PushToTalkReceiver;

@dagger.Module(subcomponents = SessionReceiverModule_ContributePushToTalkReceiver.PushToTalkReceiverSubcomponent.class)
public abstract class SessionReceiverModule_ContributePushToTalkReceiver {
  private SessionReceiverModule_ContributePushToTalkReceiver() {}

  /**
   * The key is the receiver class itself, so the dispatching injector finds this factory by the
   * class of the instance it is asked to inject.
   */
  @Binds
  @IntoMap
  @ClassKey(PushToTalkReceiver.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PushToTalkReceiverSubcomponent.Factory builder);

  @Subcomponent
  public interface PushToTalkReceiverSubcomponent extends AndroidInjector<PushToTalkReceiver> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<PushToTalkReceiver> {}
  }
}
