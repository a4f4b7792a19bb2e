// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging).
// Real delivery of tokens and messages needs Google Play services and Google's servers, which are not
// here: nothing calls these callbacks but code (or a test) that delivers a token or message itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** Called when the registration token changes. */
    public void onNewToken(String token) {
    }

    /** Called for every message received while the app runs. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
