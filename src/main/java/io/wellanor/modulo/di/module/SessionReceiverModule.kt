/*
 * Declares injectors for the five broadcast receivers, keyed by receiver class. Each receiver can
 * then have component singletons injected into its fields.
 */
package io.wellanor.modulo.di.module

import dagger.Module
import dagger.android.ContributesAndroidInjector

import io.wellanor.modulo.receivers.HeadsetReceiver
import io.wellanor.modulo.receivers.MediaButtonReceiver
import io.wellanor.modulo.receivers.NotificationReceiver
import io.wellanor.modulo.receivers.PushToTalkReceiver
import io.wellanor.modulo.receivers.SonimButtonReceiver

@Module
abstract class SessionReceiverModule {

    /**
     * As with the other entries, this subcomponent has no extra modules and sees only root
     * bindings.
     */
    @ContributesAndroidInjector()
    abstract fun contributeHeadsetReceiver(): HeadsetReceiver

    @ContributesAndroidInjector()
    abstract fun contributeNotificationReceiver(): NotificationReceiver

    @ContributesAndroidInjector()
    abstract fun contributePushToTalkReceiver(): PushToTalkReceiver

    @ContributesAndroidInjector()
    abstract fun contributeSonimButtonReceiver(): SonimButtonReceiver

    @ContributesAndroidInjector()
    abstract fun contributeMediaButtonReceiver(): MediaButtonReceiver
}
