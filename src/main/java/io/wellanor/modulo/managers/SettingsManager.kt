/*
 * Reads and writes user settings in the app's default SharedPreferences, each getter returning its
 * own fixed default when the key was never written.
 */
package io.wellanor.modulo.managers

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

class SettingsManager(context: Context) {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Defaults to true, so the alert counts as pending until setPttUsageAlertPending(false) is
     * stored.
     */
    fun isPttUsageAlertPending(): Boolean {
        return preferences.getBoolean("pref.wellanor.ptt.alert", true)
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following getter already sees the new value.
     */
    fun setPttUsageAlertPending(enabled: Boolean) {
        preferences.edit().putBoolean("pref.wellanor.ptt.alert", enabled).apply()
    }

    /**
     * Several keys end with a trailing dot; getter and setter must use the same exact string, or
     * writes would land under a different key and the getter would keep returning its default.
     */
    val isBackgroundAudioEnabled: Boolean
        get() = preferences.getBoolean(
            "pref.wellanor.playback.background.enabled.",
            true
        )

    fun setBackgroundAudioEnabled(enabled: Boolean) {
        preferences.edit().putBoolean("pref.wellanor.playback.background.enabled.", enabled).apply()
    }

    val isNotificationVolumeOverrideEnabled: Boolean
        get() = preferences.getBoolean(
            "pref.wellanor.notification.volume.enabled",
            false
        )

    fun setNotificationVolumeOverrideEnabled(enabled: Boolean) {
        preferences.edit().putBoolean("pref.wellanor.notification.volume.enabled", enabled).apply()
    }

    /**
     * Defaults to 50; the setter stores any Int as given, with no clamping to a range.
     */
    val notificationVolume: Int
        get() = preferences.getInt(
            "pref.wellanor.notification.volume.value",
            50
        )

    fun setNotificationVolume(value: Int) {
        preferences.edit().putInt("pref.wellanor.notification.volume.value", value).apply()
    }

    val isPhoneSpeakerMuted: Boolean
        get() = preferences.getBoolean(
            "pref.wellanor.speaker.mute",
            false
        )

    fun setPhoneSpeakerMuted(muted: Boolean) {
        preferences.edit().putBoolean("pref.wellanor.speaker.mute", muted).apply()
    }

    val isAutoPlayEnabled: Boolean
        get() = preferences.getBoolean("pref.wellanor.playback.auto.enabled.", false)

    fun setAutoPlayEnabled(enabled: Boolean) {
        preferences.edit().putBoolean("pref.wellanor.playback.auto.enabled.", enabled).apply()
    }

    /**
     * Headset control and push-to-talk use separate keys, ptt.enabled and ptt.control.enabled,
     * each defaulting to true.
     */
    val isHeadsetControlEnabled: Boolean
        get() = preferences.getBoolean("pref.wellanor.ptt.enabled", true)

    fun setHeadsetControlEnabled(enabled: Boolean) {
        preferences.edit().putBoolean("pref.wellanor.ptt.enabled", enabled).apply()
    }

    val isPushToTalkEnabled: Boolean
        get() = preferences.getBoolean(
            "pref.wellanor.ptt.control.enabled",
            true
        )

    // Changing push-to-talk also re-arms the usage alert.
    fun setPushToTalkEnabled(enabled: Boolean) {
        // Both values go into one editor and one apply(), so they are written together.
        preferences.edit().putBoolean("pref.wellanor.ptt.control.enabled", enabled)
            .putBoolean("pref.wellanor.ptt.alert", true).apply()
    }

    val isLocationSharingEnabled: Boolean
        get() = preferences.getBoolean("pref.wellanor.location_tracking.enabled.", false)

    fun setLocationSharingEnabled(enabled: Boolean) {
        preferences.edit().putBoolean("pref.wellanor.location_tracking.enabled.", enabled).apply()
    }
}
