package io.wellanor.modulo.managers;

import android.content.Context;
import android.media.AudioManager;

import io.wellanor.modulo.event.LocalAudioFocusEvent;

/**
 * Requests and abandons the audio focus for playback and recording, and posts every focus
 * change as a {@link LocalAudioFocusEvent}.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private static AudioFocusManager sInstance;

    private final AudioManager mAudioManager;
    private boolean mHasFocus;
    private boolean mHasTransientFocus;
    private boolean mLostFocus;

    public static synchronized AudioFocusManager getInstance() {
        if (sInstance == null) {
            sInstance = new AudioFocusManager(ContextManager.getContext());
        }
        return sInstance;
    }

    private AudioFocusManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestAudioFocus() {
        mHasFocus = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (mHasFocus) {
            mHasTransientFocus = false;
            mLostFocus = false;
        }
        return mHasFocus;
    }

    public boolean requestAudioFocusTransient() {
        mHasTransientFocus = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (mHasTransientFocus) mLostFocus = false;
        return mHasTransientFocus;
    }

    /**
     * Gives up the focus held through this manager's listener, transient or lost.
     */
    public void abandonAudioFocusTransient() {
        mAudioManager.abandonAudioFocus(this);
        mHasTransientFocus = false;
        mHasFocus = false;
    }

    public boolean hasLostFocus() {
        return mLostFocus;
    }

    public boolean hasTransientFocus() {
        return mHasTransientFocus;
    }

    public void resetFocusLossTracking() {
        mLostFocus = false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mLostFocus = false;
                if (mHasTransientFocus) {
                    LocalAudioFocusEvent.postFocusGainedTransientEvent();
                } else {
                    mHasFocus = true;
                    LocalAudioFocusEvent.postFocusGainedEvent();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mLostFocus = true;
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    mHasFocus = false;
                    mHasTransientFocus = false;
                }
                LocalAudioFocusEvent.postFocusLostEvent();
                break;
        }
    }
}
