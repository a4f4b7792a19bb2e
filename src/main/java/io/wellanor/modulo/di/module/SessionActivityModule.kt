/*
 * Declares an injector for each of these activities. Dagger generates a subcomponent per entry and
 * registers its factory under the activity class in the map that AndroidSupportInjectionModule
 * gathers.
 */
package io.wellanor.modulo.di.module

import dagger.Module
import dagger.android.ContributesAndroidInjector

import io.wellanor.modulo.activity.CreateTeamActivity
import io.wellanor.modulo.activity.MainActivity
import io.wellanor.modulo.activity.bluetooth.BluetoothDevicesActivity
import io.wellanor.modulo.activity.channel.ConversationActivity
import io.wellanor.modulo.activity.entity.CreateEntityActivity
import io.wellanor.modulo.activity.settings.SettingsActivity

@Module
abstract class SessionActivityModule {
    @ContributesAndroidInjector
    abstract fun contributeBluetoothDevicesActivity(): BluetoothDevicesActivity

    /**
     * The injector is keyed by the return type, ConversationActivity, so the word in the method
     * name has no effect.
     */
    @ContributesAndroidInjector
    abstract fun contributeChannelActivity(): ConversationActivity

    @ContributesAndroidInjector
    abstract fun contributeCreateEntityActivity(): CreateEntityActivity

    @ContributesAndroidInjector
    abstract fun contributeCreateTeamActivity(): CreateTeamActivity

    @ContributesAndroidInjector
    abstract fun contributeMainActivity(): MainActivity

    @ContributesAndroidInjector
    abstract fun contributeSettingsActivity(): SettingsActivity
}
