/*
 * Provides app-wide managers as singletons that form a chain. SettingsManager feeds SoundManager,
 * SoundManager and the WellaNorClient feed RecorderManager, and RecorderManager feeds
 * ConversationStatusController. NetworkManager wraps the ConnectivityManager from AndroidModule,
 * and VersionSupportManager takes the VersionApi from NetworkModule. Dagger builds each dependency
 * before its dependents, whatever order the methods appear in.
 */
package io.wellanor.modulo.di.module

import android.app.Application
import android.media.AudioManager
import android.net.ConnectivityManager

import dagger.Module
import dagger.Provides

import io.wellanor.modulo.managers.ConversationStatusController
import io.wellanor.modulo.managers.NetworkManager
import io.wellanor.modulo.managers.RecorderManager
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.managers.SoundManager
import io.wellanor.modulo.managers.VersionSupportManager
import io.wellanor.modulo.managers.dispatchers.SonimButtonDispatcher
import io.wellanor.modulo.network.VersionApi
import io.wellanor.wellanorSdk.WellaNorClient

import javax.inject.Singleton

@Module
class AppManagerModule {

    @Singleton
    @Provides
    fun provideConversationStatusController(
            recorderManager: RecorderManager
    ): ConversationStatusController {
        // Receives the singleton RecorderManager, so it works with the same recorder as every
        // other injectee.
        return ConversationStatusController(
                recorderManager
        )
    }

    @Singleton
    @Provides
    fun provideNetworkManager(
            connectivityManager: ConnectivityManager
    ): NetworkManager {
        return NetworkManager(
                connectivityManager
        )
    }

    @Singleton
    @Provides
    fun provideSettingsManager(
            application: Application
    ): SettingsManager {
        return SettingsManager(
                application
        )
    }


    @Singleton
    @Provides
    fun provideSoundManager(
            application: Application,
            audioManager: AudioManager,
            settings: SettingsManager
    ): SoundManager {
        // The SettingsManager passed here is the same instance handed to the button dispatchers,
        // because it is scoped to the component.
        return SoundManager(
                application,
                audioManager,
                settings
        )
    }

    @Singleton
    @Provides
    fun provideRecorderManager(
            client: WellaNorClient,
            soundManager: SoundManager
    ): RecorderManager {
        return RecorderManager(
                client,
                soundManager
        )
    }

    @Singleton
    @Provides
    fun provideVersionManager(
            api: VersionApi
    ): VersionSupportManager {
        // Because this provider is @Singleton, it keeps the one VersionApi it receives, even
        // though NetworkModule builds a new API on each unscoped request.
        return VersionSupportManager(api)
    }

    @Singleton
    @Provides
    fun provideSonimButtonDispatcher(
            application: Application,
            settings: SettingsManager
    ): SonimButtonDispatcher {
        return SonimButtonDispatcher(application, settings)
    }
}
