package io.wellanor.wellanorSdk;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Firebase messaging service that registers new tokens with the server and hands the SDK's own
 * data messages to the client. Any other message goes to onFirebaseMessageReceived.
 */
public abstract class WellaNorNotificationService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        if (WellaNorClient.isUserSessionActive()) {
            WellaNorClient.getInstance().registerNotificationToken(new WellaNorNotificationToken(token), null);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (!WellaNorClient.NotifyReceivedRemoteMessage(remoteMessage)) {
            onFirebaseMessageReceived(remoteMessage);
        }
    }

    public abstract void onFirebaseMessageReceived(RemoteMessage remoteMessage);
}
