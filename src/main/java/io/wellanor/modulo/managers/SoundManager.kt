/*
 * Plays four short alert clips through a SoundPool bound to one audio stream, raising that
 * stream's volume for each alert and setting it back afterwards. Construction saves the stream's
 * current volume and loads every clip, and changing the stream rebuilds the pool and reloads them.
 * Each play sets the volume, starts the clip and posts a task timed to the clip's length. A shared
 * counter of pending restores lets overlapping alerts share one saved volume, which is written
 * back only when the last of those tasks runs.
 */
package io.wellanor.modulo.managers

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Handler
import io.wellanor.modulo.R
import kotlin.math.max

/**
 * Manages playback of audio notification alerts.
 */
class SoundManager(
    private val context: Context,
    private val audioManager: AudioManager,
    private val settings: SettingsManager
) {

    /**
     * Listener for clients interesting in knowing for when sound playback ends.
     */
    interface onSoundCompletedListener {
        fun onSoundCompleted()
    }

    /**
     * Null after release, and replaced whenever the stream changes.
     */
    private var pool: SoundPool? = null
    /**
     * Stream volume saved before the first of a run of overlapping alerts, and written back by
     * restoreStreamVolume.
     */
    private var volume: Int
    /**
     * Number of alerts whose delayed volume restore has not run yet.
     */
    private var pendingRestores = 0

    /**
     * Maps each alert key to a pair of its SoundPool sample id and the clip length in
     * milliseconds.
     */
    private val sounds = HashMap<String, Pair<Int, Int>>()
    /**
     * The delayed restore tasks run on the context's main looper.
     */
    private val handler: Handler = Handler(context.mainLooper)

    var stream: Int = DEFAULT_STREAM
        set(value) {
            // Rebuilding only on a real change avoids releasing and reloading every clip when the
            // same stream is assigned again.
            if (field != value) {
                field = value
                initSoundPool(value)
            }
        }

    init {
        this.volume = audioManager.getStreamVolume(stream)
        initSoundPool(stream)
    }

    private fun initSoundPool(stream: Int) {
        // Releasing the old pool invalidates its sample ids, which is why prepareSoundResources
        // clears and refills the map.
        this.pool?.release()
        // SOUND_POOL_MAX_STREAMS is 1, so the pool sounds one alert stream at a time.
        pool = SoundPool(SOUND_POOL_MAX_STREAMS, stream, SOUND_POOL_DEFAULT_QUALITY)
        prepareSoundResources()
    }

    private fun prepareSoundResources() {
        // The local copy lets the compiler smart-cast the nullable property.
        val pool = this.pool
        if (pool != null) {
            sounds.clear()
            // Each clip is loaded into the pool and also opened once with MediaPlayer to read its
            // duration.
            sounds[ALERT_MISSED_VOICE_MESSAGE] =
                Pair(
                    pool.load(context,
                    R.raw.alert_missed_voice_message,
                    SOUND_POOL_LOAD_PRIORITY),
                    getDuration(context, R.raw.alert_missed_voice_message)
                )
            sounds[ALERT_MISSED_MESSAGE] =
                Pair(
                    pool.load(context,
                    R.raw.alert_missed_message,
                    SOUND_POOL_LOAD_PRIORITY),
                    getDuration(context, R.raw.alert_missed_message)
                )
            sounds[ALERT_START_RECORDING] =
                Pair(
                    pool.load(context,
                    R.raw.alert_start_recording,
                    SOUND_POOL_LOAD_PRIORITY),
                    getDuration(context, R.raw.alert_start_recording)
                )
            sounds[ALERT_STOP_RECORDING] =
                Pair(
                    pool.load(context,
                    R.raw.alert_stop_recording,
                    SOUND_POOL_LOAD_PRIORITY),
                    getDuration(context, R.raw.alert_stop_recording)
                )
        }
    }

    /**
     * Afterwards sounds is empty, so every play call does nothing until the stream setter rebuilds
     * the pool.
     */
    fun release() {
        sounds.clear()
        pool?.release()
        pool = null
    }

    fun playNonPttSound(listener: onSoundCompletedListener?) {
        playSound(ALERT_MISSED_MESSAGE, listener)
    }

    fun playBackgroundPttSound(listener: onSoundCompletedListener?) {
        playSound(ALERT_MISSED_VOICE_MESSAGE, listener)
    }

    fun playRecordingStartSound(listener: onSoundCompletedListener?) {
        playSound(ALERT_START_RECORDING, listener)
    }

    fun playRecordingStopSound(listener: onSoundCompletedListener?) {
        playSound(ALERT_STOP_RECORDING, listener)
    }

    private fun playSound(sound: String, listener: onSoundCompletedListener?) {
        // An unknown key or a released manager plays nothing, leaves the volume alone and never
        // calls the listener.
        val soundPair = sounds[sound]
        if (soundPair != null) {
            // Configure the stream volume.
            configureStreamVolume()

            pool?.play(soundPair.first, 1f, 1f, 0, 0, 1f)
            // The task fires after the clip length plus LATENCY, so a 1000 ms clip restores after
            // 1150 ms.
            pendingRestores++
            // Restore the previous stream volume once the last overlapping sound has finished playing.
            handler.postDelayed({
                // With two overlapping alerts the count reaches 2, the first task drops it to 1
                // and keeps the raised level, and the second restores it. Each listener still
                // fires on its own timer.
                pendingRestores--
                if (pendingRestores == 0) {
                    restoreStreamVolume()
                }
                listener?.onSoundCompleted()
            }, soundPair.second + LATENCY.toLong())
        }
    }

    private fun configureStreamVolume() {
        // Half volume applies unless the settings override is on.
        var percent = 50
        if (settings.isNotificationVolumeOverrideEnabled) {
            percent = settings.notificationVolume
        }

        // Saving only when nothing is pending keeps an already-raised level from being saved as
        // the one to restore.
        if (pendingRestores == 0) {
            volume = audioManager.getStreamVolume(stream)
        }
        val max = audioManager.getStreamMaxVolume(stream)
        // With a maximum of 15 and 50 percent, 7.5 truncates to 7. A setting of 0 gives 0, which
        // max then lifts to 1.
        val index = (max * (0.01 * percent)).toInt()
        // Set volume to level using volume level from settings
        setStreamVolumeCompat(max(index, 1))
    }

    private fun restoreStreamVolume() {
        // Restore the stream volume saved before playback
        setStreamVolumeCompat(this.volume)
    }

    private fun setStreamVolumeCompat(level: Int) {
        try {
            // Any exception is swallowed, so a refused change leaves the volume as it was.
            audioManager.setStreamVolume(stream, level, 0)
        } catch (e: Exception) {
        }
    }

    private fun getDuration(context: Context, resource: Int): Int {
        // The player is used only to read the clip length in milliseconds and is released right
        // away.
        val mediaPlayer = MediaPlayer.create(context, resource)
        val duration = mediaPlayer.duration
        mediaPlayer.release()
        return duration
    }

    companion object {
        private const val DEFAULT_STREAM = AudioManager.STREAM_NOTIFICATION
        const val ALERT_MISSED_VOICE_MESSAGE = "alert_missed_voice_message"
        const val ALERT_MISSED_MESSAGE = "alert_missed_message"
        const val ALERT_START_RECORDING = "alert_start_recording"
        const val ALERT_STOP_RECORDING = "alert_stop_recording"
        private const val SOUND_POOL_MAX_STREAMS = 1
        private const val SOUND_POOL_DEFAULT_QUALITY = 0
        private const val SOUND_POOL_LOAD_PRIORITY = 1
        const val DEFAULT_NOTIFICATION_VOLUME = 50
        // Add some additional latency
        private const val LATENCY = 150
    }
}
