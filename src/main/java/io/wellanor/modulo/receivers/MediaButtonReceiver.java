/*
 * Turns media button broadcasts into key events for the injected dispatcher, and lets other
 * components re-send key events or whole intents to this receiver. onReceive injects first, pulls
 * a KeyEvent only from ACTION_MEDIA_BUTTON intents, hands it to the dispatcher, then aborts
 * ordered broadcasts so receivers later in the order never see them. The two forwarding helpers
 * build explicit intents aimed at this class and send them as ordered broadcasts, so they come
 * back through onReceive.
 */
package io.wellanor.modulo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import dagger.android.AndroidInjection;

import io.wellanor.modulo.managers.ContextManager;
import io.wellanor.modulo.managers.dispatchers.MediaButtonDispatcher;

import javax.inject.Inject;

public class MediaButtonReceiver extends BroadcastReceiver {

    @Inject MediaButtonDispatcher mMediaButtonDispatcher;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Inject the dependencies of this receiver.
        AndroidInjection.inject(this, context);

        // Null for any other action or a missing extra; nothing is dispatched then, but an ordered
        // broadcast is still aborted below.
        KeyEvent keyEvent = getKeyEvent(intent);
        if ( keyEvent != null ) {
            mMediaButtonDispatcher.onKeyEvent(keyEvent);
        }

        // If the broadcast is an ordered broadcast, abort it at this point.
        if ( isOrderedBroadcast() ) {
            abortBroadcast();
        }
    }

    private KeyEvent getKeyEvent(Intent intent) {
        KeyEvent keyEvent = null;
        if ( intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) ) {
            keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        }

        return keyEvent;
    }

    public static void ForwardMediaButtonEvent(Context originalContext, KeyEvent keyEvent) {
        Context context = ContextManager.getContext();
        Intent mediaButtonIntent = new Intent(context, MediaButtonReceiver.class);
        mediaButtonIntent.setAction(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        // The intent is built with the ContextManager context but sent through the caller's
        // context; being explicit, it reaches only this receiver.
        originalContext.sendOrderedBroadcast(mediaButtonIntent, null);
    }

    public static void ForwardMediaButtonIntent(Context originalContext, Intent originalIntent) {
        Context context = ContextManager.getContext();
        Intent mediaButtonIntent = new Intent(context, MediaButtonReceiver.class);
        mediaButtonIntent.setAction(originalIntent.getAction());
        // Every extra is copied, so the original EXTRA_KEY_EVENT carries over; if the original
        // action is not ACTION_MEDIA_BUTTON, onReceive dispatches nothing.
        mediaButtonIntent.putExtras(originalIntent);
        originalContext.sendOrderedBroadcast(mediaButtonIntent, null);
    }

    /**
     * Only headset hook, play/pause, play, next and previous count; a null event or any other key
     * code gives false.
     */
    public static boolean isMediaButtonEvent(KeyEvent keyEvent) {
        boolean isMediaButton = false;
        if ( keyEvent != null ) {
            int keyCode = keyEvent.getKeyCode();
            if ( keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_NEXT ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS ) {
                isMediaButton = true;
            }
        }

        return isMediaButton;
    }
}
