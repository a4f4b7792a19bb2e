/*
 * Registers the conversation, navigation and settings fragments with dagger.android. Each entry
 * yields a subcomponent with no extra modules, so these fragments draw only on root bindings such
 * as the managers and repositories, and they all share the same singletons. Only the return type
 * of each method matters, which is why method names that differ from the class still work.
 */
package io.wellanor.modulo.di.module

import dagger.Module
import dagger.android.ContributesAndroidInjector

import io.wellanor.modulo.fragment.TeamListFragment
import io.wellanor.modulo.fragment.channel.ConversationListFragment
import io.wellanor.modulo.fragment.channel.ConversationsFragment
import io.wellanor.modulo.fragment.channel.MessagesFragment
import io.wellanor.modulo.fragment.misc.MessageBarFragment
import io.wellanor.modulo.fragment.nav.NavigationDrawerFragment
import io.wellanor.modulo.fragment.settings.group.AlertSettingsFragment
import io.wellanor.modulo.fragment.settings.group.ControlSettingsFragment
import io.wellanor.modulo.fragment.settings.group.LocationSettingsFragment
import io.wellanor.modulo.fragment.settings.individual.AutoPlaySettingFragment
import io.wellanor.modulo.fragment.settings.individual.BackgroundAudioSettingFragment
import io.wellanor.modulo.fragment.settings.individual.HeadsetControlSettingFragment
import io.wellanor.modulo.fragment.settings.individual.LocationSharingSettingFragment
import io.wellanor.modulo.fragment.settings.individual.MuteSpeakerSettingFragment
import io.wellanor.modulo.fragment.settings.individual.NotificationVolumeSettingFragment
import io.wellanor.modulo.fragment.settings.individual.PushToTalkSettingFragment

@Module
abstract class SessionFragmentModule {
    /**
     * Each settings fragment that injects a SettingsManager receives the one component-wide
     * instance; no fragment gets its own copy.
     */
    @ContributesAndroidInjector()
    abstract fun contributeAlertSettingsFragment(): AlertSettingsFragment

    @ContributesAndroidInjector()
    abstract fun contributeAutoPlaySettingFragment(): AutoPlaySettingFragment

    @ContributesAndroidInjector()
    abstract fun contributeBackgroundAudioSettingFragment(): BackgroundAudioSettingFragment

    /**
     * Keyed by ConversationListFragment. If the same return type appeared in any other
     * contributing module, the build would fail on a duplicate map key.
     */
    @ContributesAndroidInjector()
    abstract fun contributeChannelListFragment(): ConversationListFragment

    @ContributesAndroidInjector()
    abstract fun contributeChannelsFragment(): ConversationsFragment

    @ContributesAndroidInjector()
    abstract fun contributeControlSettingsFragment(): ControlSettingsFragment

    @ContributesAndroidInjector()
    abstract fun contributeHeadsetControlSettingFragment(): HeadsetControlSettingFragment

    @ContributesAndroidInjector()
    abstract fun contributeLocationSettingsFragment(): LocationSettingsFragment

    @ContributesAndroidInjector()
    abstract fun contributeLocationSharingSettingFragment(): LocationSharingSettingFragment

    /**
     * The injector is found by the returned class, so the spelling of this method name has no
     * effect.
     */
    @ContributesAndroidInjector()
    abstract fun contributeMessageBarFragmetn(): MessageBarFragment

    @ContributesAndroidInjector()
    abstract fun contributeMessagesFragment(): MessagesFragment

    @ContributesAndroidInjector()
    abstract fun contributeMuteSpeakerSettingFragment(): MuteSpeakerSettingFragment

    /**
     * Written without parentheses, this is the same annotation with default arguments, so the
     * subcomponent is built the same way as for the other entries.
     */
    @ContributesAndroidInjector
    abstract fun contributeNavigationDrawerFragment(): NavigationDrawerFragment

    @ContributesAndroidInjector()
    abstract fun contributeNotificationVolumeSettingFragment(): NotificationVolumeSettingFragment

    @ContributesAndroidInjector()
    abstract fun contributePushToTalkSettingFragment(): PushToTalkSettingFragment

    @ContributesAndroidInjector()
    abstract fun contributeTeamListFragment(): TeamListFragment
}
