/*
 * Provides member injection for NotificationReceiver: the module declares its subcomponent, and
 * the subcomponent's Factory is bound into the map of AndroidInjector factories under the
 * receiver's class key.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.receivers.NotificationReceiver;

@dagger.Module(subcomponents = SessionReceiverModule_ContributeNotificationReceiver.NotificationReceiverSubcomponent.class)
public abstract class SessionReceiverModule_ContributeNotificationReceiver {
  private SessionReceiverModule_ContributeNotificationReceiver() {}

  @Binds
  @IntoMap
  @ClassKey(NotificationReceiver.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      NotificationReceiverSubcomponent.Factory builder);

  /**
   * The injector created for each receiver instance fills that instance's injectable members when
   * inject is called.
   */
  @Subcomponent
  public interface NotificationReceiverSubcomponent extends AndroidInjector<NotificationReceiver> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<NotificationReceiver> {}
  }
}
