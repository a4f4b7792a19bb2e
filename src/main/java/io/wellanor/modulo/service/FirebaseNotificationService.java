/*
 * Receives push token refreshes and messages, passing each to the superclass first; a new token is
 * also saved through PreferenceUtility so other code can read it later.
 */
package io.wellanor.modulo.service;

import com.google.firebase.messaging.RemoteMessage;

import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.wellanorSdk.WellaNorNotificationService;

public class FirebaseNotificationService extends WellaNorNotificationService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PreferenceUtility.setFirebaseToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    @Override public void onFirebaseMessageReceived(RemoteMessage remoteMessage) {

    }
}
