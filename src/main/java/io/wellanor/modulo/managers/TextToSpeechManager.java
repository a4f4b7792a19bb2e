/*
 * Wraps Android's TextToSpeech as a lazily built singleton that acts as both its init listener and
 * its utterance progress listener. speak works only after onInit has reported success. Each
 * listener is stored under an utterance ID made from the text's hashCode and is called on the main
 * thread when the utterance ends, errors or is stopped. When the engine is not ready, the listener
 * is called at once on the caller's thread. release shuts the engine down and drops the instance,
 * so the next getInstance builds a fresh one.
 */
package io.wellanor.modulo.managers;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

public class TextToSpeechManager extends UtteranceProgressListener implements TextToSpeech.OnInitListener {

    private static TextToSpeechManager sInstance;

    private static final int TTS_STATE_CREATED = 0;
    private static final int TTS_STATE_READY = 1;
    private static final int TTS_STATE_ERROR = 2;
    private static final String TTS_ID = "TextToSpeechManager.id";

    private TextToSpeech mTextToSpeech;
    private Handler mHandler;
    private Map<String, ITextToSpeechListener> mListeners;
    private int mState = TTS_STATE_CREATED;
    private AudioManager mAudioManager;

    /**
     * Built on first use from ContextManager's context.
     */
    public static TextToSpeechManager getInstance() {
        if (sInstance == null)
            sInstance = new TextToSpeechManager(ContextManager.getContext());
        return sInstance;
    }

    public static void release() {
        if (sInstance != null)
            sInstance.mTextToSpeech.shutdown();
        sInstance = null;
    }

    private TextToSpeechManager(Context context) {
        mListeners = new ConcurrentHashMap<>();
        mTextToSpeech = new TextToSpeech(context, this);
        mTextToSpeech.setOnUtteranceProgressListener(this);
        // Uses the main looper, so listeners run on the main thread even though progress callbacks
        // may arrive on another thread.
        mHandler = new Handler(context.getMainLooper());
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Runs asynchronously after construction. Until it succeeds, speak finishes listeners
     * immediately, and after a failure it always does.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            mState = TTS_STATE_READY;
            mTextToSpeech.setLanguage(Locale.getDefault());
        } else {
            mState = TTS_STATE_ERROR;
            Timber.e("TextToSpeech initialization failed.");
        }
    }

    public void speak(String text) {
        speak(text, null);
    }

    public void speak(String text, ITextToSpeechListener listener) {

        if (mState == TTS_STATE_READY) {

            // During a call, speech goes to the voice-call stream; otherwise it goes to the music
            // stream.
            int streamType = (mAudioManager.getMode() == AudioManager.MODE_IN_CALL) ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;

            if (listener != null) {
                // The key is the text's hash, so speaking the same text again before it finishes
                // replaces the earlier listener.
                mListeners.put(String.valueOf(text.hashCode()), listener);
            }
            // Lollipop and later pass the stream and utterance ID through the Bundle API; older
            // versions use the HashMap form. QUEUE_FLUSH drops anything already queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Bundle bundle = new Bundle();
                bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType);
                mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, String.valueOf(text.hashCode()));
            } else {
                final HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(streamType));
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(text.hashCode()));
                mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
            }
        } else {
            // Callers are still told to continue even though nothing was spoken.
            if (listener != null) {
                listener.onTextToSpeechFinished();
            }
        }
    }

    @Override
    public void onDone(String utteranceId) {
        // remove ensures each registered listener fires at most once.
        final ITextToSpeechListener listener = mListeners.remove(utteranceId);
        if (listener != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTextToSpeechFinished();
                }
            });
    }

    @Override
    public void onError(String utteranceId) {
        final ITextToSpeechListener listener = mListeners.remove(utteranceId);
        if (listener != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTextToSpeechFinished();
                }
            });
    }

    @Override
    public void onStart(String utteranceId) {

    }

    /**
     * The interrupted flag is ignored.
     */
    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        // A flushed utterance is reported to the listener the same way as completion.
        onError(utteranceId);
    }

    /**
     * One callback covers completion, error, stop and an unavailable engine alike.
     */
    public interface ITextToSpeechListener {
        void onTextToSpeechFinished();
    }
}
