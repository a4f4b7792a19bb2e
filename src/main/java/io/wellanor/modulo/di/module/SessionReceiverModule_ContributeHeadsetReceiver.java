/*
 * Lets HeadsetReceiver be member-injected by binding its subcomponent's factory into the
 * AndroidInjector.Factory map keyed by the receiver class; the dispatching injector uses that key
 * to pick this factory.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.receivers.HeadsetReceiver;

@dagger.Module(subcomponents = SessionReceiverModule_ContributeHeadsetReceiver.HeadsetReceiverSubcomponent.class)
public abstract class SessionReceiverModule_ContributeHeadsetReceiver {
  /**
   * Never instantiated; the module only declares bindings.
   */
  private SessionReceiverModule_ContributeHeadsetReceiver() {}

  @Binds
  @IntoMap
  @ClassKey(HeadsetReceiver.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      HeadsetReceiverSubcomponent.Factory builder);

  @Subcomponent
  public interface HeadsetReceiverSubcomponent extends AndroidInjector<HeadsetReceiver> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<HeadsetReceiver> {}
  }
}
