/*
 * Exposes platform services taken from the bound Application, each created once per component.
 * Because Context is the Application itself, any injected Context is application-wide rather than
 * tied to an activity.
 */
package io.wellanor.modulo.di.module

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.net.ConnectivityManager

import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AndroidModule {

    /**
     * This provider is unscoped, but it always returns the same Application object, so scoping it
     * would change nothing.
     */
    @Provides
    fun provideContext(application: Application): Context = application

    @Singleton
    @Provides
    fun provideAudioManager(application: Application): AudioManager {
        return application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    @Singleton
    @Provides
    fun provideConnectivityManager(application: Application): ConnectivityManager {
        return application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    @Singleton
    @Provides
    fun provideSharedPreferences(application: Application): SharedPreferences {
        // Returns the package's default preferences file, which is the file that androidx
        // preference screens write to unless they are told otherwise.
        return PreferenceManager.getDefaultSharedPreferences(application)
    }

    @Singleton
    @Provides
    fun provideNotificationManagerCompat(application: Application): NotificationManagerCompat {
        return NotificationManagerCompat.from(application)
    }
}
