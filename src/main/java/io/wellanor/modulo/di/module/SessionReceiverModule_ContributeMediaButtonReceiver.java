/*
 * Registers MediaButtonReceiver for class-keyed member injection: its subcomponent factory enters
 * the AndroidInjector.Factory map, and each injection request creates a new subcomponent for the
 * given receiver instance.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.receivers.MediaButtonReceiver;

@dagger.Module(subcomponents = SessionReceiverModule_ContributeMediaButtonReceiver.MediaButtonReceiverSubcomponent.class)
public abstract class SessionReceiverModule_ContributeMediaButtonReceiver {
  private SessionReceiverModule_ContributeMediaButtonReceiver() {}

  @Binds
  @IntoMap
  @ClassKey(MediaButtonReceiver.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      MediaButtonReceiverSubcomponent.Factory builder);

  @Subcomponent
  public interface MediaButtonReceiverSubcomponent extends AndroidInjector<MediaButtonReceiver> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<MediaButtonReceiver> {}
  }
}
