/*
 * Runs as a sticky foreground service for the length of a signed-in session. If the WellaNorClient
 * session is active, onCreate installs the service as the client's connection, channel,
 * channel-user, message, user, recorder and player listener, and registers itself and five
 * managers on the default EventBus. It also hooks receivers for logout, headset, app state and
 * call state, and shows a notification under id 1000. Client callbacks travel outward as posts on
 * Client*Event classes. Local events and preference changes travel inward and drive audio focus,
 * media-button registration, location updates and notification redraws. onDestroy undoes the same
 * registrations, and logout and shutdown clear session state, rebuild the Dagger graph and call
 * stopSelf.
 */
package io.wellanor.modulo.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.android.AndroidInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.wellanor.modulo.activity.UpdateActivity;
import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.application.WellaNorApplication;
import io.wellanor.modulo.data.TeamRepository;
import io.wellanor.modulo.data.UserRepository;
import io.wellanor.modulo.event.ClientChannelEvent;
import io.wellanor.modulo.event.ClientChannelUserEvent;
import io.wellanor.modulo.event.ClientConnectionEvent;
import io.wellanor.modulo.event.ClientMessageEvent;
import io.wellanor.modulo.event.ClientMissedMessagesEvent;
import io.wellanor.modulo.event.ClientPlayerEvent;
import io.wellanor.modulo.event.ClientRecorderEvent;
import io.wellanor.modulo.event.ClientUserEvent;
import io.wellanor.modulo.event.LocalAudioFocusEvent;
import io.wellanor.modulo.event.LocalConversationEvent;
import io.wellanor.modulo.event.LocalConversationListEvent;
import io.wellanor.modulo.event.LocalConversationManagerEvent;
import io.wellanor.modulo.event.LocalPlayerEvent;
import io.wellanor.modulo.event.LocalRecorderEvent;
import io.wellanor.modulo.event.LocalStateEvent;
import io.wellanor.modulo.managers.AppNotificationManager;
import io.wellanor.modulo.managers.AudioFocusManager;
import io.wellanor.modulo.managers.BleController;
import io.wellanor.modulo.managers.BleScanner;
import io.wellanor.modulo.managers.BluetoothSCOManager;
import io.wellanor.modulo.managers.ConversationManager;
import io.wellanor.modulo.managers.ConversationStatusController;
import io.wellanor.modulo.managers.MessageManager;
import io.wellanor.modulo.managers.PlayerManager;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.managers.SoundManager;
import io.wellanor.modulo.managers.TextToSpeechManager;
import io.wellanor.modulo.managers.VersionSupportManager;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.model.UserConversation;
import io.wellanor.modulo.model.VersionResponse;
import io.wellanor.modulo.model.bluetooth.BleConnection;
import io.wellanor.modulo.model.bluetooth.BleDevice;
import io.wellanor.modulo.notifications.PersistentNotificationBuilder;
import io.wellanor.modulo.realm.MessageDataCache;
import io.wellanor.modulo.receivers.HeadsetReceiver;
import io.wellanor.modulo.receivers.MediaButtonReceiver;
import io.wellanor.modulo.utility.ExceptionUtility;
import io.wellanor.modulo.utility.PermissionUtility;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.modulo.utility.SessionUtility;
import io.wellanor.modulo.utility.collections.ConversationList;
import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorChannelUser;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorConnectionState;
import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.WellaNorRecorderEvent;
import io.wellanor.wellanorSdk.WellaNorUser;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.exceptions.WellaNorRecorderException;
import io.wellanor.wellanorSdk.interfaces.WellaNorChannelEventListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorChannelUsersEventListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorConnectionListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorMessageEventListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorPlayerEventListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorRecorderEventListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorUserEventListener;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Foreground service that holds the session-wide wiring. It forwards every WellaNorClient
 * callback to the EventBus as a Client*Event, and it reacts to local events, preference changes,
 * and headset, app-state and call-state broadcasts. It keeps one persistent notification up to
 * date and runs only while a user session is active.
 */
public class WellaNorService extends Service
        implements WellaNorConnectionListener,
                   WellaNorUserEventListener,
                   WellaNorChannelUsersEventListener,
                   WellaNorChannelEventListener,
                   WellaNorMessageEventListener,
                   WellaNorPlayerEventListener,
                   WellaNorRecorderEventListener,
                   SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Action watched by the receiver from registerLogoutReceiver; only broadcasts sent through
     * LocalBroadcastManager in this process reach it, and each one starts logout towards
     * InitializationActivity.
     */
    public static final String ACTION_LOGOUT = "io.modulo.ptt.session.logout";

    /**
     * One binder is returned for every bind, and its getService hands back this instance, so bound
     * callers in the same process can call shutdown or the media-button methods directly.
     */
    private LocalBinder mBinder = new LocalBinder();

    /**
     * All injected fields are filled by AndroidInjection.inject at the top of onCreate and are
     * null before that call.
     */
    @Inject
    SoundManager mSoundManager;
    @Inject
    RecorderManager mRecorderManager;
    @Inject
    SettingsManager mSettingsManager;
    @Inject
    AppNotificationManager mNotificationManager;
    @Inject
    ConversationStatusController mConversationStatusController;
    @Inject
    BleController mBleController;
    @Inject
    BluetoothManager mBluetoothManager;
    @Inject
    BluetoothSCOManager mBluetoothSCOManager;
    @Inject
    SharedPreferences mPreferences;
    @Inject
    TeamRepository mTeamRepository;
    @Inject
    UserRepository mUserRepository;
    @Inject
    VersionSupportManager mSupportManager;
    @Inject
    BleScanner mBleScanner;

    /**
     * Null whenever no headset receiver is registered; the register and unregister helpers use
     * this as their flag.
     */
    private BroadcastReceiver mHeadsetReceiver;
    /**
     * Created lazily and kept, because the same object must be passed back with LISTEN_NONE in
     * onDestroy to stop call-state callbacks.
     */
    private PhoneStateListener mPhoneStateListener;

    /**
     * Non-null only while a stored BLE device is being looked up; doFinally resets it when the
     * lookup ends, and disconnectBleDeviceConnection disposes it early.
     */
    private Disposable mBleScanDisposable;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system recreate the service after killing it, and onCreate then
        // checks the session again before wiring anything.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // Injection must come first because the session branch below already uses
        // mSettingsManager, mPreferences and the other injected managers.
        AndroidInjection.inject(this);
        super.onCreate();

        // Without an active user session nothing is registered and the service asks to stop at
        // once.
        if (!WellaNorClient.isUserSessionActive()) {
            stopSelf();
            return;
        }

        TextToSpeechManager.getInstance(); // Starting the TTS engine
        // The seven listener setters here are matched by the same seven setters with null in
        // onDestroy.
        WellaNorClient client = WellaNorClient.getInstance();
        client.setConnectionListener(this);
        client.setChannelEventListener(this);
        client.setChannelUserEventListener(this);
        client.setMessageEventListener(this);
        client.setUserEventListener(this);
        client.getMessageRecorder().setRecorderEventListener(this);
        client.getMessagePlayer().setPlayerEventListener(this);
        // MessageManager is a singleton reached through getInstance, so the injected sound and
        // notification managers are handed to it here rather than injected.
        MessageManager.getInstance().setSoundManager(mSoundManager);
        MessageManager.getInstance().setNotificationManager(mNotificationManager);

        // Six subscribers are registered here, and each one is unregistered again in onDestroy.
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(mConversationStatusController);
        EventBus.getDefault().register(ConversationManager.getInstance());
        EventBus.getDefault().register(PlayerManager.getInstance());
        EventBus.getDefault().register(mRecorderManager);
        EventBus.getDefault().register(MessageManager.getInstance());

        registerLogoutReceiver();
        registerHeadsetReceiver();
        registerAppStateReceiver();

        // The media-button receiver is only registered when headset control is on; later changes
        // to the ptt preference toggle it through onPushToTalkSettingChanged.
        if (mSettingsManager.isHeadsetControlEnabled()) {
            registerForMediaButtonEvents();
        }

        if (mSettingsManager.isLocationSharingEnabled()) {
            startLocationTracking();
        }

        // The preference listener is attached after the initial checks above, so later changes are
        // handled one key at a time in onSharedPreferenceChanged.
        mPreferences.registerOnSharedPreferenceChangeListener(this);

        // Id 1000 is the same id updatePersistentNotification uses, so each redraw replaces this
        // foreground notification instead of adding a second one.
        startForeground(1000, buildPersistentNotification());

        // The BLE lookup and the call-state listener are started last, after the notification has
        // put the service in the foreground.
        restoreBleDeviceConnection();
        registerPhoneStateListener();
    }

    @Override
    public void onDestroy() {
        // BLE is torn down first so a pending device lookup cannot connect after the rest of the
        // service is unwired.
        disconnectBleDeviceConnection();
        if (mPhoneStateListener != null) {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
        // The team cache is invalidated so a later session does not see this session's cached
        // teams.
        mTeamRepository.invalidateCache();
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        unregisterAppStateReceiver();
        unregisterLogoutReceiver();
        unregisterHeadsetReceiver();
        unregisterForMediaButtonEvents();

        // These unregister calls mirror the six register calls in onCreate, in a different order.
        EventBus.getDefault().unregister(mConversationStatusController);
        EventBus.getDefault().unregister(PlayerManager.getInstance());
        EventBus.getDefault().unregister(mRecorderManager);
        EventBus.getDefault().unregister(MessageManager.getInstance());
        EventBus.getDefault().unregister(ConversationManager.getInstance());
        EventBus.getDefault().unregister(this);

        mNotificationManager.dismissAllNotifications();
        mSoundManager.release();
        TextToSpeechManager.release();

        // The client listeners are cleared so its callbacks stop reaching this destroyed instance.
        WellaNorClient client = WellaNorClient.getInstance();
        client.setConnectionListener(null);
        client.setChannelEventListener(null);
        client.setChannelUserEventListener(null);
        client.setMessageEventListener(null);
        client.setUserEventListener(null);
        client.getMessageRecorder().setRecorderEventListener(null);
        client.getMessagePlayer().setPlayerEventListener(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Most client callbacks from here down only repost their arguments through a static post
     * method on a Client*Event class; the real handling happens in EventBus subscribers.
     */
    @Override
    public void onConnectionStateChanged(WellaNorConnectionState wellaNorConnectionState) {
        ClientConnectionEvent.post(wellaNorConnectionState);
    }

    @Override
    public void onConnectionError(Exception e) {
        ClientConnectionEvent.post(e);
    }

    @Override
    public void onUserUpdated(WellaNorUser wellaNorUser) {
        ClientUserEvent.postUserUpdated(wellaNorUser);
    }

    @Override
    public void onUserJoinedChannel(WellaNorChannelUser wellaNorChannelUser,
                                    WellaNorChannel wellaNorChannel) {
        ClientChannelUserEvent.postJoinedChannel(wellaNorChannelUser, wellaNorChannel);
    }

    @Override
    public void onUserLeftChannel(WellaNorChannelUser wellaNorChannelUser,
                                  WellaNorChannel wellaNorChannel) {
        ClientChannelUserEvent.postLeftChannel(wellaNorChannelUser, wellaNorChannel);
    }

    @Override
    public void onUserInvitedToChannel(WellaNorChannelUser wellaNorChannelUser,
                                       WellaNorChannel wellaNorChannel) {
        ClientChannelUserEvent.postUserInvited(wellaNorChannelUser, wellaNorChannel);
    }

    @Override
    public void onUserRequestedToJoinChannel(WellaNorChannelUser wellaNorChannelUser,
                                             WellaNorChannel wellaNorChannel) {
        ClientChannelUserEvent.postUserRequestedInvite(wellaNorChannelUser, wellaNorChannel);
    }

    @Override
    public void onUserUpdatedInChannel(WellaNorChannelUser wellaNorChannelUser,
                                       WellaNorChannel wellaNorChannel) {
        ClientChannelUserEvent.postUserUpdated(wellaNorChannelUser, wellaNorChannel);
    }

    @Override
    public void onInvitationReceivedForChannel(WellaNorChannel wellaNorChannel) {
        ClientChannelEvent.postInvited(wellaNorChannel);
    }

    @Override
    public void onRequestedInvitationForChannel(WellaNorChannel wellaNorChannel) {
        ClientChannelEvent.postRequestedInvite(wellaNorChannel);
    }

    @Override
    public void onLeftChannel(WellaNorChannel wellaNorChannel) {
        ClientChannelEvent.postLeftChannel(wellaNorChannel);
    }

    @Override
    public void onJoinedChannel(WellaNorChannel wellaNorChannel) {
        ClientChannelEvent.postJoinedChannel(wellaNorChannel);
    }

    @Override
    public void onChannelUpdated(WellaNorChannel wellaNorChannel) {
        ClientChannelEvent.postChannelUpdated(wellaNorChannel);
    }

    @Override
    public void onMessagePosted(WellaNorMessage wellaNorUserMessage) {
        ClientMessageEvent.postMessagePosted(wellaNorUserMessage);
    }

    @Override
    public void onMessageUpdated(WellaNorMessage wellaNorUserMessage) {
        ClientMessageEvent.postMessageUpdated(wellaNorUserMessage);
    }

    @Override
    public void onMessageRemoved(String s, WellaNorChannel wellaNorChannel) {
        // The channel is wrapped in a GroupConversation here and the user in a UserConversation in
        // the overload below, so subscribers get a conversation object rather than the raw channel
        // or user.
        ClientMessageEvent.postMessageRemoved(s, new GroupConversation(wellaNorChannel));
    }

    @Override
    public void onMessageRemoved(String s, WellaNorUser wellaNorUser) {
        ClientMessageEvent.postMessageRemoved(s, new UserConversation(wellaNorUser));
    }

    @Override
    public void onMessageReuploaded(WellaNorMessage wellaNorUserMessage) {
        ClientMessageEvent.postMessageReUploaded(wellaNorUserMessage);
    }

    /**
     * The download and interruption callbacks have empty bodies, so no event is posted for them.
     */
    @Override
    public void onMessagePlaybackDownloadRequested(WellaNorMessage wellaNorUserMessage) {
    }

    @Override
    public void onMessagePlaybackDownloadStarted(WellaNorMessage wellaNorUserMessage) {
    }

    @Override
    public void onMessagePlaybackDownloadFinished(WellaNorMessage wellaNorUserMessage) {
    }

    @Override
    public void onMessagePlaybackInterrupted(WellaNorMessage wellaNorMessage) {

    }

    @Override
    public void onMessagePlaybackInterruptionEnded(WellaNorMessage wellaNorMessage) {

    }

    /**
     * The whole map of missed messages, keyed by String, is posted as one event rather than
     * message by message.
     */
    @Override
    public void onMissedMessagesRetrieved(Map<String, List<WellaNorMessage>> missedMessagesMap) {
        ClientMissedMessagesEvent.postMissedMessages(missedMessagesMap);
    }

    @Override
    public void onMessagePlaybackStarted(WellaNorMessage wellaNorUserMessage) {
        ClientPlayerEvent.postPlaybackStarted(wellaNorUserMessage);
    }

    @Override
    public void onMessagePlaybackPaused(WellaNorMessage wellaNorUserMessage) {
        ClientPlayerEvent.postPlaybackPaused(wellaNorUserMessage);
    }

    @Override
    public void onMessagePlaybackResumed(WellaNorMessage wellaNorUserMessage) {
        ClientPlayerEvent.postPlaybackResumed(wellaNorUserMessage);
    }

    @Override
    public void onMessagePlaybackFinished(WellaNorMessage wellaNorUserMessage) {
        ClientPlayerEvent.postPlaybackFinished(wellaNorUserMessage);
    }

    @Override
    public void onMessagePlaybackStopped(WellaNorMessage wellaNorUserMessage) {
        ClientPlayerEvent.postPlaybackStopped(wellaNorUserMessage);
    }

    @Override
    public void onMessagePlaybackFailed(WellaNorMessage wellaNorUserMessage,
                                        WellaNorException e) {
        // Playback failures are logged before being posted, so the failure is recorded even if no
        // subscriber handles it.
        ExceptionUtility.log(e, "Message playback failed.");
        ClientPlayerEvent.postPlaybackFailed(wellaNorUserMessage, e);
    }

    @Override
    public void onRecorderEvent(WellaNorRecorderEvent event, WellaNorMessage message) {
        // Only these four recorder events are forwarded; any value not listed leaves the switch
        // without posting.
        switch (event) {
            case START:
                ClientRecorderEvent.postRecordingStarted(message);
                break;
            case FINISH:
                ClientRecorderEvent.postRecordingFinished(message);
                break;
            case UPLOAD_START:
                ClientRecorderEvent.postUploadStarted(message);
                break;
            case UPLOAD_FINISH:
                ClientRecorderEvent.postUploadFinished(message);
                break;
        }
    }

    @Override
    public void onRecordingFailed(WellaNorRecorderException e,
                                  WellaNorMessage wellaNorUserMessage) {
        ExceptionUtility.log(e, "Message recording failed.");
        // Recording and upload failures go through the same event and differ only in the code
        // passed: EVENT_FAILED here, EVENT_UPLOAD_FAILED for uploads.
        ClientRecorderEvent.postRecordingFailed(ClientRecorderEvent.EVENT_FAILED,
                                                wellaNorUserMessage, e);
    }

    @Override
    public void onUploadFailed(WellaNorRecorderException e, WellaNorMessage message) {
        ExceptionUtility.log(e, "Message upload failed.");
        // Upload failures are logged and then posted with EVENT_UPLOAD_FAILED as the event code.
        ClientRecorderEvent.postRecordingFailed(ClientRecorderEvent.EVENT_UPLOAD_FAILED, message, e);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys not listed here are ignored. The favorites and mute sets default to an empty set
        // when the key is absent, so the controller never receives null.
        switch (key) {
            case "pref.wellanor.ptt.enabled":
                // The new ptt value is read through mSettingsManager rather than from
                // sharedPreferences.
                onPushToTalkSettingChanged(mSettingsManager.isHeadsetControlEnabled());
                break;
            case "pref.wellanor.location_tracking.enabled.":
                // A missing value reads as false, which stops location updates.
                onLocationTrackingPreferenceChanged(sharedPreferences.getBoolean(key, false));
                break;
            case "pref.wellanor.channel.favorites":
                mConversationStatusController.onFavoritesUpdated(
                        sharedPreferences.getStringSet(key, new HashSet<>()));
                break;
            case "pref.wellanor.channel.mute":
                mConversationStatusController.onMutedConversationsUpdated(
                        sharedPreferences.getStringSet(key, new HashSet<>()));
                break;
        }
    }

    private void onLocationTrackingPreferenceChanged(boolean enabled) {
        if (enabled) {
            startLocationTracking();
        } else {
            stopLocationTracking();
        }
    }

    /**
     * Without the location permissions, the sharing setting is switched off instead of starting
     * updates, so the stored setting matches what is actually running.
     */
    private void startLocationTracking() {
        if (!PermissionUtility.checkLocationSharingPermissions(this)) {
            mSettingsManager.setLocationSharingEnabled(false);
            return;
        }
        WellaNorClient.getInstance().getLocationManager().startLocationUpdates();
    }

    private void stopLocationTracking() {
        WellaNorClient.getInstance().getLocationManager().stopLocationUpdates();
    }

    /**
     * Both branches redraw the notification, because buildPersistentNotification includes the
     * headset-control flag.
     */
    private void onPushToTalkSettingChanged(boolean isHeadsetControlEnabled) {
        if (isHeadsetControlEnabled) {
            registerForMediaButtonEvents();
        } else {
            unregisterForMediaButtonEvents();
        }
        updatePersistentNotification();
    }

    /**
     * The setting is checked again here because this method is also called on audio-focus gain.
     * For example, EVENT_GAINED with headset control off registers nothing.
     */
    public void registerForMediaButtonEvents() {
        if (mSettingsManager.isHeadsetControlEnabled()) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // The ComponentName points at MediaButtonReceiver in this package, and the
                // unregister call below builds the same name so the two calls match.
                audioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(),
                        MediaButtonReceiver.class.getName()));
            }
        }
    }

    /**
     * Unregisters without checking the setting, so it also runs when headset control has just been
     * turned off.
     */
    public void unregisterForMediaButtonEvents() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(),
                    MediaButtonReceiver.class.getName()));
        }
    }

    private void registerHeadsetReceiver() {
        // The null check keeps repeated calls from registering a second HeadsetReceiver.
        if (mHeadsetReceiver == null) {
            mHeadsetReceiver = new HeadsetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            // The filter covers Bluetooth connection-state changes and wired headset plugs, so
            // both kinds of headset reach the same receiver.
            registerReceiver(mHeadsetReceiver, filter);
        }
    }

    private void unregisterHeadsetReceiver() {
        if (mHeadsetReceiver != null) {
            unregisterReceiver(mHeadsetReceiver);
            mHeadsetReceiver = null;
        }
    }

    /**
     * Registered through LocalBroadcastManager, so only in-process broadcasts of the two state
     * actions reach AppStateReceiver.
     */
    private void registerAppStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppStateReceiver.ACTION_APPLICATION_IN_FOREGROUND);
        filter.addAction(AppStateReceiver.ACTION_APPLICATION_IN_BACKGROUND);
        mStateReceiver = new AppStateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mStateReceiver, filter);
    }

    private void onActiveBleDeviceScanResult(BleDevice bleDevice) {
        // Runs on the main thread because of observeOn in restoreBleDeviceConnection, and connects
        // the device the lookup found.
        mBleController.connect(bleDevice);
    }

    /**
     * Errors from the lookup, including the timeout after 120 seconds, are dropped, and the
     * service keeps running without a BLE device.
     */
    private void onActiveBleDeviceScanError(Throwable throwable) {
        // Do nothing
    }

    /**
     * Tries to reconnect the stored BLE device. It returns early if the device has no BLE feature,
     * there is no adapter, the adapter is off, any of the three permissions is missing, or no
     * address is stored.
     */
    private void restoreBleDeviceConnection() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }

        if (mBluetoothManager.getAdapter() == null) {
            return;
        }

        if (!mBluetoothManager.getAdapter().isEnabled()) {
            return;
        }

        if (!isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                !isPermissionGranted(Manifest.permission.BLUETOOTH) ||
                !isPermissionGranted(Manifest.permission.BLUETOOTH_ADMIN)) {
            return;
        }

        String address = PreferenceUtility.getActiveBleDevice();
        if (address == null) {
            return;
        }

        // The lookup by stored address fails with a timeout after 120 seconds. Results arrive on
        // the main thread, and doFinally clears the field whether the lookup succeeds, fails or is
        // disposed.
        mBleScanDisposable =
                mBleScanner.fetchBluetoothLeDevice(address)
                        .timeout(120L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> mBleScanDisposable = null)
                        .subscribe(this::onActiveBleDeviceScanResult,
                                this::onActiveBleDeviceScanError);
    }

    private void disconnectBleDeviceConnection() {
        if (mBleScanDisposable != null) {
            // A pending lookup is disposed before disconnecting, so it cannot connect a device
            // after teardown.
            mBleScanDisposable.dispose();
            mBleScanDisposable = null;
        }
        mBleController.disconnect(false);
    }

    private boolean isPermissionGranted(String permission) {
        // Compares the runtime permission state with PERMISSION_GRANTED, so a denied or
        // never-requested permission both read as false.
        return ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Also cancels any version check still running, since that check is started by the receiver
     * being removed here.
     */
    private void unregisterAppStateReceiver() {
        if (mSupportDisposable != null) {
            mSupportDisposable.dispose();
            mSupportDisposable = null;
        }

        if (mStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mStateReceiver);
            mStateReceiver = null;
        }
    }

    private void onVersionSupportResponse(VersionResponse response) {
        // Only a Success response is inspected. If the current version is unsupported, the session
        // is logged out and UpdateActivity opens as the only activity in a new task.
        if (response instanceof VersionResponse.Success) {
            VersionResponse.Success success = (VersionResponse.Success) response;
            if (!success.getVersions().isCurrentVersionSupported()) {
                Intent updateVersionIntent = new Intent(WellaNorService.this, UpdateActivity.class);
                updateVersionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                logout(updateVersionIntent);
            }
        }
    }

    /**
     * A failed version check is ignored, and the session keeps running.
     */
    private void onVersionSupportResponseFailure(Throwable throwable) {
        // Do nothing
    }

    private void registerLogoutReceiver() {
        // Each broadcast on ACTION_LOGOUT logs out and then opens InitializationActivity in a new,
        // cleared task.
        mLogoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent loginIntent = new Intent(WellaNorService.this, InitializationActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                logout(loginIntent);
            }
        };
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mLogoutReceiver, new IntentFilter(ACTION_LOGOUT));
    }

    private void unregisterLogoutReceiver() {
        // The field is nulled after unregistering, so the receiver object is not kept after
        // teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogoutReceiver);
        mLogoutReceiver = null;
    }

    /**
     * Unregisters the notification token and resets the ConversationManager right away. The rest
     * runs only inside the callback passed to WellaNorClient.logout, and irrelevantDestination is
     * started there before the service stops.
     */
    void logout(Intent irrelevantDestination) {
        WellaNorClient.getInstance().unregisterNotificationToken(null);
        PreferenceUtility.setFirebaseTokenRefreshed(true);
        ConversationManager.getInstance().reset();
        // The rest waits for the server's answer: the logout request is sent with the session's
        // token, which SessionUtility.logout clears.
        WellaNorClient.getInstance().logout(exception -> {
            // The callback's exception is not inspected, so the local cleanup runs whether the
            // server logout succeeded or failed.
            WellaNorClient.getInstance().setSubDomain(null);
            SessionUtility.logout();
            MessageDataCache.getInstance().removeCachedMessageData(null);
            ((WellaNorApplication) getApplication()).initDagger();
            // The caller's intent already carries FLAG_ACTIVITY_NEW_TASK, which Android requires
            // when a service starts an activity.
            startActivity(irrelevantDestination);
            stopForeground(true);
            stopSelf();
        });
    }

    /**
     * Unlike logout, this does not call WellaNorClient.logout and starts no activity. It clears
     * the stored session through PreferenceUtility.clearSession instead of SessionUtility.logout.
     */
    public void shutdown() {
        // Runs the same local cleanup as logout, synchronously and in the same order up to
        // initDagger, and then drops the foreground notification before stopping.
        WellaNorClient.getInstance().unregisterNotificationToken(null);
        PreferenceUtility.setFirebaseTokenRefreshed(true);
        ConversationManager.getInstance().reset();
        PreferenceUtility.clearSession();
        MessageDataCache.getInstance().removeCachedMessageData(null);
        ((WellaNorApplication) getApplication()).initDagger();
        stopForeground(true);
        stopSelf();
    }

    // Local Events
    @Subscribe
    public void onEvent(LocalConversationManagerEvent event) {
        // Selecting a conversation or a list requests audio focus and redraws the notification,
        // since the notification is built from the selected list.
        switch (event.event) {
            case LocalConversationManagerEvent.EVENT_CONVERSATION_SELECTED:
            case LocalConversationManagerEvent.EVENT_CONVERSATION_LIST_SELECTED:
                AudioFocusManager.getInstance().requestAudioFocus();
                updatePersistentNotification();
                break;
        }
    }

    @Subscribe
    public void onEvent(LocalConversationListEvent event) {
        // Any list event redraws the notification, whatever its type.
        updatePersistentNotification();
    }

    @Subscribe
    public void onEvent(LocalRecorderEvent event) {
        // Every recorder event redraws the notification so its recording flag follows
        // mRecorderManager.isRecording.
        updatePersistentNotification();
    }

    @Subscribe
    public void onEvent(LocalAudioFocusEvent event) {
        // Playback resumes only when no recording is in progress. Losing focus with EVENT_LOST pauses
        // playback.
        switch (event.event) {
            // Full focus gain registers the media-button receiver again, which still depends on
            // the headset-control setting.
            case LocalAudioFocusEvent.EVENT_GAINED:
                registerForMediaButtonEvents();
                // falls through to resume playback
            case LocalAudioFocusEvent.EVENT_GAINED_TRANSIENT:
                if (!mRecorderManager.isRecording()) {
                    PlayerManager.getInstance().resume();
                }
                break;
            case LocalAudioFocusEvent.EVENT_LOST:
                PlayerManager.getInstance().pause();
                break;
        }
    }

    @Subscribe
    public void onEvent(LocalStateEvent event) {
        // Only leaving the foreground is handled; the transient focus is given up and focus-loss
        // tracking starts fresh.
        if (event.event == LocalStateEvent.EVENT_EXITED_FOREGROUND) {
            AudioFocusManager.getInstance().abandonAudioFocusTransient();
            AudioFocusManager.getInstance().resetFocusLossTracking();
        }
    }

    /**
     * Priority 1 makes EventBus deliver this event here before subscribers of default priority in
     * the same thread mode, and the same holds for the player handler below.
     */
    @Subscribe(priority = 1)
    public void onEvent(LocalConversationEvent event) {
        switch (event.event) {
            case LocalConversationEvent.EVENT_ENTER:
                // Entering a conversation dismisses its passive notifications; other conversation
                // events are ignored here.
                mNotificationManager.dismissPassiveNotifications(event.conversation);
                break;
        }
    }

    @Subscribe(priority = 1)
    public void onEvent(LocalPlayerEvent event) {
        // Stopped, finished and failed playback all count as an end, while pause and resume are
        // not handled here.
        switch (event.state) {
            case LocalPlayerEvent.STOPPED:
            case LocalPlayerEvent.FINISHED:
            case LocalPlayerEvent.FAILED:
                onPlaybackEnded(event.message);
                break;
        }
    }

    /**
     * dismissActiveNotification always runs first, and the player is stopped only if it returned
     * true and the message is still the active one. For example, a finished message with no active
     * notification leaves the player alone.
     */
    private void onPlaybackEnded(WellaNorMessage message) {
        PlayerManager playerManager = PlayerManager.getInstance();
        if (mNotificationManager.dismissActiveNotification(message) &&
                playerManager.isActiveMessage(message)) {
            playerManager.stop();
        }
    }

    // Persistent notifications
    private Notification buildPersistentNotification() {
        // Rebuilt from scratch on every call using the selected list, the current recording state
        // and the headset-control setting.
        ConversationList list = ConversationManager.getInstance().getSelectedList();
        return new PersistentNotificationBuilder(this, list)
                .recording(mRecorderManager.isRecording())
                .headsetControls(PreferenceUtility.isHeadsetControlEnabled())
                .build();
    }

    /**
     * notify with id 1000 replaces the foreground notification in place, and nothing is posted if
     * the system service is unavailable.
     */
    private void updatePersistentNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(1000,
                                       buildPersistentNotification());
        }
    }

    /**
     * An inner, non-static class, so it can set mSupportDisposable and call the service's
     * version-response handlers.
     */
    private class AppStateReceiver extends BroadcastReceiver {
        static final String ACTION_APPLICATION_IN_FOREGROUND =
                "io.modulo.ptt.state.foreground";
        static final String ACTION_APPLICATION_IN_BACKGROUND =
                "io.modulo.ptt.state.background";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check comes first because a switch on a null String throws a
            // NullPointerException.
            if (intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case ACTION_APPLICATION_IN_FOREGROUND:
                    onApplicationEnteredForeground();
                    break;
                case ACTION_APPLICATION_IN_BACKGROUND:
                    onApplicationEnteredBackground();
                    break;
            }
        }

        private void onApplicationEnteredForeground() {
            // Each move to the foreground starts a new version check, and its handlers may log out
            // the session.
            mSupportDisposable =
                    mSupportManager.checkVersionSupport().subscribe(
                            WellaNorService.this::onVersionSupportResponse,
                            WellaNorService.this::onVersionSupportResponseFailure);
        }

        private void onApplicationEnteredBackground() {
            // Going to the background cancels a check that is still pending, so no update screen
            // appears while the app is hidden.
            if (mSupportDisposable != null) {
                mSupportDisposable.dispose();
                mSupportDisposable = null;
            }
        }
    }

    /**
     * Returns the enclosing service instance itself, which only works for callers in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public WellaNorService getService() {
            return WellaNorService.this;
        }
    }

    /**
     * Holds the pending version check. AppStateReceiver sets and clears it, and
     * unregisterAppStateReceiver disposes it during onDestroy.
     */
    private Disposable mSupportDisposable;

    /**
     * Both receivers are registered with LocalBroadcastManager, and each is null whenever it is
     * not registered.
     */
    private BroadcastReceiver mStateReceiver;
    private BroadcastReceiver mLogoutReceiver;

    /**
     * Disconnects the connected BLE device while a call is off-hook and reconnects that same
     * device once the call goes idle. It is static and holds only the controller, not the service.
     */
    private static class BluetoothPhoneStateListener extends PhoneStateListener {

        private BleDevice mInterruptedDevice;
        private BleController mBluetoothController;
        /**
         * Starting at -1 matches no call state, so an initial IDLE callback cannot be mistaken for
         * the end of a call.
         */
        private int mPreviousState;

        BluetoothPhoneStateListener(BleController controller) {
            mBluetoothController = controller;
            mPreviousState = -1;
            mInterruptedDevice = null;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // A call goes RINGING, then OFFHOOK, then IDLE: the disconnect happens at OFFHOOK and
            // the reconnect at IDLE. A missed call goes RINGING then IDLE and does neither.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                onCallStarted();
            } else if (state == TelephonyManager.CALL_STATE_IDLE && mPreviousState ==
                    TelephonyManager.CALL_STATE_OFFHOOK) {
                onCallFinished();
            }
            mPreviousState = state;
        }

        private void onCallStarted() {
            BleConnection connection = mBluetoothController.getConnection();
            if (connection == null) {
                return;
            }
            // The device is stored before disconnecting, so onCallFinished knows which device to
            // reconnect.
            mInterruptedDevice = connection.getDevice();
            mBluetoothController.disconnect(false);
        }

        private void onCallFinished() {
            if (mInterruptedDevice == null) {
                return;
            }
            mBluetoothController.connect(mInterruptedDevice);
            // Cleared after reconnecting, so a later IDLE without a new call does not connect
            // again.
            mInterruptedDevice = null;
        }
    }

    private void registerPhoneStateListener() {
        // The listener is created only once, so onDestroy can stop the same object that was
        // registered.
        if (mPhoneStateListener == null) {
            mPhoneStateListener = new WellaNorService.BluetoothPhoneStateListener(mBleController);
        }

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // Only call-state changes are requested, which is all BluetoothPhoneStateListener
            // overrides.
            manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
