/*
 * Registers SonimButtonReceiver for member injection: the declared subcomponent's factory goes
 * into the AndroidInjector.Factory map under the receiver class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.receivers.SonimButtonReceiver;

@dagger.Module(subcomponents = SessionReceiverModule_ContributeSonimButtonReceiver.SonimButtonReceiverSubcomponent.class)
public abstract class SessionReceiverModule_ContributeSonimButtonReceiver {
  private SessionReceiverModule_ContributeSonimButtonReceiver() {}

  @Binds
  @IntoMap
  @ClassKey(SonimButtonReceiver.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      SonimButtonReceiverSubcomponent.Factory builder);

  /**
   * As a child of the component that installs this module, the subcomponent can use that
   * component's bindings when injecting the receiver.
   */
  @Subcomponent
  public interface SonimButtonReceiverSubcomponent extends AndroidInjector<SonimButtonReceiver> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SonimButtonReceiver> {}
  }
}
