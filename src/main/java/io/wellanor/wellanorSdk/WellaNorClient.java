/*
 * Acts as a process-wide singleton that turns app calls into REST and GraphQL requests, tracks the
 * signed-in user and session token, and relays callbacks from the native audio, upload and
 * receiver code to Java listeners on the main thread. Initialize builds the DependencyContainer
 * and the instance, then restores any cached session; getInstance throws until that has happened.
 * Most operations come in pairs: a blocking form built on execute or executeRaw that throws
 * WellaNorException, and a callback form that enqueues the same Retrofit call and passes the
 * result through a private handler, which often updates the SessionCache before notifying the
 * caller. The token and API handle are guarded by mTokenLock and the current user by mUserLock.
 * runOnMainThread drops work whenever no user session is active.
 */
package io.wellanor.wellanorSdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import io.wellanor.wellanorSdk.exceptions.WellaNorApiException;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.interfaces.WellaNorChannelEventListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorChannelInvitationCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorChannelRequestCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorChannelSubscriptionCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorChannelUsersEventListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorConnectionListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorCreateCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorCreateTeamCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorFetchCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorInvitationCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorJoinChannelCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorLoginCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorLogoutCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorMessageEventListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorNotificationRegistrationCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorPasswordResetCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorRegistrationCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorRemoveCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorTeamsRequestCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorUpdateCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorUpdatePermissionsCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorUserEventListener;
import io.wellanor.wellanorSdk.interfaces.WellaNorVerificationCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorVerificationRequestCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorVerifiedRegistrationCallback;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.chromium.base.ContextUtils;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * This class is used for interacting with the WellaNor API, such as creating messages, channels, registering users, and
 * connecting. Please see {@link WellaNorClient#Initialize(Context, WellaNorConfiguration)} for initiation instructions, passing a
 * {@link WellaNorConfiguration}. Once initialized, you can then use {@link WellaNorClient#getInstance()} to access the
 * instance.
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue", "unused", "UnusedReturnValue", "SameReturnValue"})
public class WellaNorClient {

  // Preference key that holds the newest message time in epoch milliseconds; it is written only by
  // cacheMessageTimestamp(long) and read by getCachedMessageTimestamp.
  private static final String PREF_KEY_LAST_MESSAGE = "last_message_received";
  // Name of the private SharedPreferences file that stores the last-message timestamp, kept apart
  // from the SessionStore.
  private static final String PREFS_MESSAGE_CACHE = "io.wellanor.pusher";

  // States the SCO broadcast receiver moves between. The receiver switches playback back to the
  // music stream only when leaving CONNECTED, so a disconnect broadcast that arrives while the
  // state is INVALID or DISCONNECTED changes nothing.
  private static final int BLUETOOTH_SCO_STATE_DISCONNECTED = 3;
  private static final int BLUETOOTH_SCO_STATE_CONNECTED = 2;
  // Initial state before any SCO broadcast has been seen; it is never assigned again after the
  // first broadcast.
  private static final int BLUETOOTH_SCO_STATE_INVALID = 1;

  // Declared before the static block so that a successful library load is not overwritten.
  private static WellaNorClient sInstance = null;
  // Becomes true only when all four loadLibrary calls succeed. startPingingQuic and
  // stopPingingQuic check it, so under a test VM those native calls are skipped instead of
  // failing.
  private static Boolean sIsNativeLibraryLoaded = false;

  static {
    // Each library is loaded in turn. If one fails, the ones after it are not attempted and the
    // flag stays false.
    try {
      System.loadLibrary("c++_shared");
      System.loadLibrary("stellite_http_client");
      System.loadLibrary("opus");
      System.loadLibrary("voicelayersdk");
      sIsNativeLibraryLoaded = true;
    } catch (UnsatisfiedLinkError linkError) {
      // On an Android runtime a missing library is rethrown. The class then fails to initialize
      // and WellaNorClient is unusable.
      if (!isRobolectricTest()) {
        // On a non-Dalvik VM the error is swallowed instead, so the class still loads there and
        // its native methods remain unbound.
        throw linkError;
      }
    }
  }

  // Guards mSessionToken and every use of mApiRequestManager, so a token or subdomain change and a
  // getApi call never interleave.
  private final Object                  mTokenLock               = new Object();
  // Guards writes and synchronized reads of mCurrentUser. isUserSessionActive and the equals
  // checks in the user-update paths read the field without taking it.
  private final Object                  mUserLock                = new Object();
  private       WellaNorExceptionFactory       mApiExceptionFactory;
  private       ApiClient               mApiRequestManager;
  private       SessionStore                     mCache;
  private       WellaNorUser               mCurrentUser;
  private       WellaNorComponent             mDependencyContainer;
  private       EventDispatcher         mEventManager;
  private       WellaNorConfiguration         mConfiguration;
  // Written only from the SCO BroadcastReceiver's onReceive and read there to decide whether a
  // disconnect must restore the music stream.
  private       int                     mBluetoothScoState       = BLUETOOTH_SCO_STATE_INVALID;
  private       Context                 mContext;
  private       OptimisticReceiverManager     mOptimisticReceiverManager;
  private       WellaNorMessagePlayer         mPlaybackManager;
  private       WellaNorSocketListener         mPusherManager;
  private       WellaNorMessageRecorder       mRecorderManager;

  // Non-null only while a receiver is registered. unregisterBluetoothScoStateListener uses null to
  // mean nothing is registered and resets it after unregistering.
  private BroadcastReceiver     mBluetoothScoStateReceiver;
  private WellaNorLocationManager     mLocationManager;
  private QuicSupportManager    mProtocolManager;
  // Kept together with the ApiClient's copy through setSessionToken; null means no session.
  private String                mSessionToken;
  private Tls12SocketFactory    mSocketFactory;
  private X509TrustManager      mTrustManager;

  // Every collaborator comes from the container, which is cast to DependencyContainer, so any
  // other WellaNorComponent implementation fails here with ClassCastException. The presence
  // manager is created before the device-state manager because that manager is given it. Each
  // factory receives this while the constructor is still running, so the managers get a client
  // whose later fields are not yet set.
  WellaNorClient(WellaNorComponent dependencyContainer) {
    mDependencyContainer = dependencyContainer;
    mApiExceptionFactory = new WellaNorExceptionFactory();
    final DependencyContainer container = (DependencyContainer)dependencyContainer;
    mCache = container.getPreferenceStore();
    mConfiguration = container.getConfiguration();
    mContext = container.getContext();
    mApiRequestManager = container.getNetworkManager(this);
    mEventManager = container.getReconnectManager(this);
    mPusherManager = container.getTypingManager(this);
    mOptimisticReceiverManager = container.getPresenceManager(this);
    mLocationManager = container.getLocationManager(this);
    mProtocolManager = container.getDeviceStateManager(this, mOptimisticReceiverManager);
    mRecorderManager = container.getMessageRecorder(this);
    mPlaybackManager = container.getMessagePlayer(this);
  }

  // Native entry points bound through JNI to the libraries loaded in the static block. Calling one
  // of them while those libraries are not loaded throws UnsatisfiedLinkError.
  static native void cancelUpload(String messageId);

  static native void connectNativeOptimisticReceiver();

  static native void didReceiveOptimisticMessageData(String messageId, byte[] data, int length);

  static native void didFinishReceivingOptimisticMessageData(String messageId);

  static native void didStartReceivingOptimisticMessageData(String messageId);

  static native void disableNativeQuicSupport();

  static native void discardFailedMessage(String messageId);

  static native void disconnectNativeOptimisticReceiver();

  static native void enableNativeQuicSupport(String url);

  static native boolean isUploadingMessage(String messageId);

  static native void pausePlay();

  static native void resetRecorder();

  static native void resumePlay();

  static native void sendOptimisticReceiverCommand(String command);

  static native void setAudioPlaybackStream(int streamType);

  static native void setMaximumDownloadAttempts(int numberOfAttempts);

  static native void setMaximumUploadAttempts(int numberOfAttempts);

  static native void startPlay(String messageId, String messageDataPath);

  static native void startRecord(String messageId, String messageDataPath);

  static native void stopPlay();

  static native float stopRecord();

  static native void uploadFailedMessage(String messageId, String filepath);

  // Approves a pending join request of user for channel and returns the resulting channel user.
  // CHANNEL_ACCESS_MANAGE is passed so that mApiExceptionFactory builds the error for a non-2xx
  // reply in that context.
  WellaNorChannelUser acceptUserRequestForChannel(final WellaNorChannel channel, final WellaNorUser user) throws
          WellaNorException {
    return execute(EventType.CHANNEL_ACCESS_MANAGE, getApi().acceptChannelRequest(channel.id, user.id));
  }

  void acceptUserRequestForChannel(final WellaNorChannel channel, final WellaNorUser user, final WellaNorChannelRequestCallback callback) {
    final Call<WellaNorChannelUser> call = getApi().acceptChannelRequest(channel.id, user.id);

    // Asynchronous form of the request above. Both a transport failure and a server error arrive
    // as the exception argument, and the callback may be null.
    execute(EventType.CHANNEL_ACCESS_MANAGE, call, (result, exception) -> {
      handleChannelRequestResult(callback, result, exception);
    });
  }

  // Turns message.createdAt into epoch milliseconds with a UTC pattern of six fraction digits and
  // stores it if it is newer. When parsing fails or yields null, milliseconds stays 0, and
  // cacheMessageTimestamp(0) then returns at once because 0 is never above the stored value, whose
  // default is 0.
  void cacheMessageTimestamp(WellaNorMessage message) {
    final String timestamp = message.createdAt;

    long milliseconds = 0;
    final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.getDefault());
    format.setTimeZone(TimeZone.getTimeZone("UTC"));

    try {
      final Date date = format.parse(timestamp);
      milliseconds = date != null ? date.getTime() : 0;
    } catch (ParseException e) {
    }

    cacheMessageTimestamp(milliseconds);
  }

  // Sends a GraphQL mutation through submitQuery. A non-2xx reply makes execute throw, while a 2xx
  // reply that carries GraphQL errors is turned into the exception from getApiException. data is
  // returned only when the error list is empty.
  public WellaNorCreateTeamResponse createTeam(final String teamName) throws WellaNorException {
    final String query = MutationBuilder.buildCreateTeamMutation(teamName);
    final JsonObject response = execute(getApi().submitQuery(query));
    final GraphQLResponse<WellaNorCreateTeamResponse> parsedResponse = WellaNorCreateTeamResponse.parse(response);

    if (!parsedResponse.errors.isEmpty()) {
      throw parsedResponse.getApiException();
    }

    return parsedResponse.data;
  }

  // The raw JsonObject is parsed in handleCreateTeamResponse, which splits transport, HTTP and
  // GraphQL failures the same way as the blocking form.
  public void createTeam(final String teamName, final WellaNorCreateTeamCallback callback) {
    final String query = MutationBuilder.buildCreateTeamMutation(teamName);

    execute(getApi().submitQuery(query), (response, exception) -> {
      handleCreateTeamResponse(callback, response, exception);
    });
  }

  /**
   * Add users to a certain channel.
   */
  List<WellaNorChannelUser> inviteUsersToChannel(final List<WellaNorUser> users, final WellaNorChannel channel)
          throws WellaNorException {
    // Builds the body {"users":[{"id":...},...]} in the order of users. For example, users with
    // ids a and b give {"users":[{"id":"a"},{"id":"b"}]}. An empty list still sends a request,
    // with "users":[].
    final List<Map<String, String>> userList = new ArrayList<>();

    for (final WellaNorUser user : users) {
      Map<String, String> userMap = new HashMap<>();
      userMap.put("id", user.id);
      userList.add(userMap);
    }

    Map<String, Object> requestParams = new HashMap<>();
    requestParams.put("users", userList);

    return execute(EventType.CHANNEL_ACCESS_MANAGE, getApi().inviteUsersToChannel(channel.id, requestParams));
  }

  void inviteUsersToChannel(final List<WellaNorUser> users, final WellaNorChannel channel, final WellaNorChannelInvitationCallback callback) {
    // Builds the same users body as the blocking overload before enqueuing the call.
    final List<Map<String, String>> userList = new ArrayList<>();

    for (final WellaNorUser user : users) {
      Map<String, String> userMap = new HashMap<>();
      userMap.put("id", user.id);
      userList.add(userMap);
    }

    Map<String, Object> requestParams = new HashMap<>();
    requestParams.put("users", userList);

    final Call<List<WellaNorChannelUser>> call = getApi().inviteUsersToChannel(channel.id, requestParams);

    execute(EventType.CHANNEL_ACCESS_MANAGE, call, (result, exception) -> {
      handleChannelInvitationResult(callback, result, exception);
    });
  }

  PaginatedResponse<List<WellaNorChannelUser>> getChannelInvitations(final WellaNorChannel channel, int page, int paginationLimit)
          throws WellaNorException {
    // executeRaw is used instead of execute so that the whole Retrofit Response, not only its
    // body, reaches the PaginatedResponse constructor.
    final Call<List<WellaNorChannelUser>> call = getApi().getChannelInvitations(channel.id, page, paginationLimit);
    final Response<List<WellaNorChannelUser>> response = executeRaw(EventType.CHANNEL_ACCESS, call);

    return new PaginatedResponse<>(response);
  }

  void getChannelInvitations(final WellaNorChannel channel, int page, int paginationLimit, final WellaNorFetchCallback<PaginatedResponse<List<WellaNorChannelUser>>> callback) {
    // The page is wrapped in handleUsersPage only when there is no exception; on failure the
    // callback receives a null page.
    final Call<List<WellaNorChannelUser>> call = getApi().getChannelInvitations(channel.id, page, paginationLimit);

    executeRaw(EventType.CHANNEL_ACCESS, call, (result, exception) -> {
      handleUsersPage(callback, result, exception);
    });
  }

  // Lists the channels the current user has been invited to. Unlike getChannels, the results are
  // not written to the SessionCache.
  public PaginatedResponse<List<WellaNorChannel>> getInvitedChannels(int page, int paginationLimit) throws WellaNorException {
    final Call<List<WellaNorChannel>> call = getApi().getInvitedChannels(page, paginationLimit);
    final Response<List<WellaNorChannel>> response = executeRaw(EventType.CHANNEL, call);

    return new PaginatedResponse<>(response);
  }

  public void getInvitedChannels(int page, int paginationLimit, final WellaNorFetchCallback<PaginatedResponse<List<WellaNorChannel>>> callback) {
    final Call<List<WellaNorChannel>> call = getApi().getInvitedChannels(page, paginationLimit);

    executeRaw(EventType.CHANNEL, call, (result, exception) -> {
      handleInvitedChannelsPage(callback, result, exception);
    });
  }

  // GraphQL mutation for team-level invitations, separate from the REST channel invitations above.
  // GraphQL errors in a 2xx reply are thrown as the API exception.
  public WellaNorInvitationResponse inviteUsers(final List<WellaNorInvitation> invitations) throws WellaNorException {
    final String query = MutationBuilder.buildInviteUsersMutation(invitations);
    final JsonObject response = execute(getApi().submitQuery(query));
    final GraphQLResponse<WellaNorInvitationResponse> parsedResponse = WellaNorInvitationResponse.parse(response);

    if (!parsedResponse.errors.isEmpty()) {
      throw parsedResponse.getApiException();
    }

    return parsedResponse.data;
  }

  public void inviteUsers(final List<WellaNorInvitation> invitations, final WellaNorInvitationCallback callback) {
    final String query = MutationBuilder.buildInviteUsersMutation(invitations);

    execute(getApi().submitQuery(query), (response, exception) -> {
      handleInvitationsResponse(callback, response, exception);
    });
  }

  // After a successful mutation, a returned session replaces whatever session exists:
  // configureUserSession clears the old user, applies the app's subdomain when it is not empty,
  // and connects as the new user. Without a session in the reply, the registration data is
  // returned and the current session is left as it was.
  public WellaNorRegistrationResponse registerVerifiedUser(final String name, final String email, final String password,
                                                         final String verificationToken) throws WellaNorException {
    final String query = MutationBuilder.buildRegisterMutation(name, email, password, verificationToken);
    final JsonObject response = execute(getApi().submitQuery(query));
    final GraphQLResponse<WellaNorRegistrationResponse> parsedResponse = WellaNorRegistrationResponse.parse(response);

    if (!parsedResponse.errors.isEmpty()) {
      throw parsedResponse.getApiException();
    }

    WellaNorSession session = parsedResponse.data.session;

    if (session != null) {
      configureUserSession(session.user, session.token, session.app.subdomain);
    }

    return parsedResponse.data;
  }

  // The query is a fixed string. Its aliases rename fields in the reply, so it carries keys such
  // as app_admin, avatar_url, external_id and id in place of admin, avatarUrl, externalId and
  // rawId.
  public WellaNorTeamsResponse requestUserTeams() throws WellaNorException {
    final String query = "mutation fetchTeams {" +
            "confirmUserApps {" +
            "tokens {" +
            "app {id, name, subdomain, userLimit} " +
            "user {app_admin: admin, avatar_url: avatarUrl, email, external_id: externalId, id: rawId, name} " +
            "userToken" +
            "}" +
            "}" +
            "}";

    // Transport and HTTP failures are thrown by execute; GraphQL errors in a 2xx reply are thrown
    // below.
    final JsonObject response = execute(getApi().submitQuery(query));
    final GraphQLResponse<WellaNorTeamsResponse> parsedResponse = WellaNorTeamsResponse.parse(response);

    if (!parsedResponse.errors.isEmpty()) {
      throw parsedResponse.getApiException();
    }

    return parsedResponse.data;
  }

  // Starts phone verification by mutation; the code itself is checked later by
  // submitVerificationCode with the same phone number.
  public WellaNorVerificationRequestResponse requestVerificationCode(final WellaNorPhoneNumber phoneNumber) throws WellaNorException {
    final String query = MutationBuilder.buildStartVerificationMutation(phoneNumber);
    final JsonObject response = execute(getApi().submitQuery(query));
    final GraphQLResponse<WellaNorVerificationRequestResponse> parsedResponse = WellaNorVerificationRequestResponse.parse(response);

    if (!parsedResponse.errors.isEmpty()) {
      throw parsedResponse.getApiException();
    }

    return parsedResponse.data;
  }

  // Checks the code for phoneNumber. As with the other GraphQL calls, a 2xx reply with errors
  // becomes an exception rather than a result.
  public WellaNorVerificationResponse submitVerificationCode(final WellaNorPhoneNumber phoneNumber, final String code) throws
          WellaNorException {
    final String query = MutationBuilder.buildVerifyCodeMutation(phoneNumber, code);
    final JsonObject response = execute(getApi().submitQuery(query));
    final GraphQLResponse<WellaNorVerificationResponse> parsedResponse = WellaNorVerificationResponse.parse(response);

    if (!parsedResponse.errors.isEmpty()) {
      throw parsedResponse.getApiException();
    }

    return parsedResponse.data;
  }

  private void cacheSession(final WellaNorUser user, final String token) {
    // With noPersistentSession set, nothing is written to the store, so the session lives only in
    // memory and restoreCachedSession will not find it after a restart.
    if (mConfiguration.noPersistentSession) return;
    ((SessionCache) mCache).setCurrentUser(user);
    ((SessionCache) mCache).setToken(token);
  }

  // Runs whatever noPersistentSession says, so a session cached under an earlier configuration is
  // still removed.
  private void clearCachedSession() {
    ((SessionCache) mCache).clear();
  }

  private static Map<String, Object> getCreateChannelParams(final String name, final EnumSet<WellaNorChannel.WellaNorChannelTrait> traits) {
    // Maps the trait set to request fields. For example, {PUBLIC, BROADCAST} gives public=true,
    // managed=false, type="broadcast", and an empty set gives public=false, managed=false,
    // type="communication". BROADCAST is the only trait that decides type.
    Map<String, Object> requestParams = new HashMap<>();
    requestParams.put("name", name);
    requestParams.put("public", traits.contains(WellaNorChannel.WellaNorChannelTrait.PUBLIC));
    requestParams.put("managed", traits.contains(WellaNorChannel.WellaNorChannelTrait.MANAGED));
    requestParams.put("type", traits.contains(WellaNorChannel.WellaNorChannelTrait.BROADCAST) ? "broadcast" : "communication");

    return requestParams;
  }

  /**
   * Gets the instance of WellaNorClient. {@link WellaNorClient#Initialize(Context, WellaNorConfiguration)} must be
   * called first, otherwise a RuntimeException is thrown.
   *
   * @return returns instance of WellaNorClient
   */
  public static WellaNorClient getInstance() {
    // Fails fast with an unchecked exception, so every static helper that calls this (the notify
    // and dispatch methods, signJwt) throws before Initialize or after Reset unless it checks
    // isInitialized first.
    if (sInstance == null) {
      throw new RuntimeException("WellaNorClient must be initialized before use by calling WellaNorClient.Initialize.");
    }

    return sInstance;
  }

  private static Map<String, String> getRegistrationParams(final String name, final String emailAddress, final String password) {
    // password_confirmation always repeats password, so the two fields sent can never differ.
    Map<String, String> requestParams = new HashMap<>();
    requestParams.put("name", name);
    requestParams.put("email", emailAddress);
    requestParams.put("password", password);
    requestParams.put("password_confirmation", password);

    return requestParams;
  }

  // Called once from Initialize, and only on Dalvik, with the package name, cache directory,
  // server URL, app credentials and the SSL verification flag.
  private static native void init(String packageName, String cacheDirectory, String serverUrl,
                                  String appId, String appKey, String appSecret, boolean verifySslCertificates);

  private static boolean isRobolectricTest() {
    // Android runtimes report "Dalvik" for java.vm.name, so any other VM, such as a desktop JVM
    // running unit tests, is treated as a test and the native steps are skipped.
    return !"Dalvik".equals(System.getProperty("java.vm.name"));
  }

  private void initUserSession(final WellaNorUser user, final String token) {
    // The in-memory user and the token, which setSessionToken also passes to the ApiClient, are
    // set before anything is persisted or connected, so connect runs with the new credentials in
    // place. The user is written both as the session user and into the cache's user entries.
    setCurrentUser(user);
    setSessionToken(token);

    cacheSession(user, token);

    ((SessionCache) mCache).putUser(user);

    connect();
  }

  public static boolean isInitialized() {
    // Reads sInstance without synchronization; Initialize and Reset are the only writers.
    return sInstance != null;
  }

  static boolean isNetworkAvailable(final Context context) {
    // A null active network means offline and gives false; a network that is still connecting
    // counts as available.
    final ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

    return networkInfo != null && networkInfo.isConnectedOrConnecting();
  }

  /**
   * @return true if the client is initialized and a user is logged in, false otherwise
   */
  public static boolean isUserSessionActive() {
    // The && short-circuit keeps sInstance from being dereferenced before initialization.
    // mCurrentUser is read here without mUserLock.
    return isInitialized() && sInstance.mCurrentUser != null;
  }

  public static boolean isWellaNorMessage(final RemoteMessage message) {
    final Map<String, String> data = message.getData();

    // A push counts as this SDK's only when its data map has both an event and a data key;
    // priority is optional and read later.
    return data.containsKey("event") && data.containsKey("data");
  }

  WellaNorChannel joinChannel(final WellaNorChannel channel) throws WellaNorException {
    // Joining is done by accepting the channel's invitation. The channel the server returns is put
    // into the cache, and it is the returned object, not the argument, that the caller gets.
    final Call<WellaNorChannel> call = getApi().acceptChannelInvitation(channel.id);
    final WellaNorChannel result = execute(EventType.CHANNEL_JOIN, call);

    ((SessionCache) mCache).putChannel(result);

    return result;
  }

  void joinChannel(final WellaNorChannel channel, final WellaNorJoinChannelCallback callback) {
    // onChannelJoined caches the channel on success and passes only the exception to the callback.
    execute(EventType.CHANNEL_JOIN, getApi().acceptChannelInvitation(channel.id), (result, exception) -> {
      onChannelJoined(callback, result, exception);
    });
  }

  public WellaNorChannel createChannel(final String name, final EnumSet<WellaNorChannel.WellaNorChannelTrait> traits)
          throws WellaNorException {
    final Call<WellaNorChannel> call = getApi().createChannel(getCreateChannelParams(name, traits));
    final WellaNorChannel channel = execute(EventType.CHANNEL_CREATE, call);

    ((SessionCache) mCache).putChannel(channel);

    return channel;
  }

  public void createChannel(final String name, final EnumSet<WellaNorChannel.WellaNorChannelTrait> traits,
                            final WellaNorCreateCallback<WellaNorChannel> callback) {
    // The request map comes from getCreateChannelParams, so the traits map to fields exactly as in
    // the blocking form.
    final Call<WellaNorChannel> call = getApi().createChannel(getCreateChannelParams(name, traits));

    execute(EventType.CHANNEL_CREATE, call, (result, exception) -> {
      onChannelCreated(callback, result, exception);
    });
  }

  // Opens or creates a one-to-one channel with user; the returned channel is cached like any
  // other.
  public WellaNorChannel createDirectChannel(final WellaNorUser user) throws WellaNorException {
    final Call<WellaNorChannel> call = getApi().createDirectChannel(user.id);
    final WellaNorChannel channel = execute(EventType.DIRECT_CHANNEL_CREATE, call);

    ((SessionCache) mCache).putChannel(channel);

    return channel;
  }

  public void createDirectChannel(final WellaNorUser user, final WellaNorCreateCallback<WellaNorChannel> callback) {
    // onChannelCreateResult caches the channel on success before notifying the callback.
    execute(EventType.DIRECT_CHANNEL_CREATE, getApi().createDirectChannel(user.id), (result, exception) -> {
      onChannelCreateResult(callback, result, exception);
    });
  }

  // Uses the DEFAULT event type, unlike most channel calls. Each successful fetch replaces the
  // cached entry, which is how fulfillChannelMessage and MessagesFetchTask fill the cache.
  public WellaNorChannel getChannel(final String channelId) throws WellaNorException {
    final Call<WellaNorChannel> call = getApi().getChannel(channelId);
    final WellaNorChannel channel = execute(call);

    ((SessionCache) mCache).putChannel(channel);

    return channel;
  }

  public void getChannel(final String channelId, final WellaNorFetchCallback<WellaNorChannel> callback) {
    execute(getApi().getChannel(channelId), (result, exception) -> {
      onChannelFetched(callback, result, exception);
    });
  }

  // Attachments of one channel, page by page; not cached.
  PaginatedResponse<List<WellaNorAttachment>> getChannelAttachments(int page, int paginationLimit, final WellaNorChannel channel)
          throws WellaNorException {
    final Call<List<WellaNorAttachment>> call = getApi().getChannelAttachments(channel.id, page, paginationLimit);
    final Response<List<WellaNorAttachment>> response = executeRaw(EventType.CHANNEL, call);

    return new PaginatedResponse<>(response);
  }

  void getChannelAttachments(int page, int paginationLimit, final WellaNorChannel channel,
                             final WellaNorFetchCallback<PaginatedResponse<List<WellaNorAttachment>>> callback) {
    final Call<List<WellaNorAttachment>> call = getApi().getChannelAttachments(channel.id, page, paginationLimit);

    executeRaw(EventType.CHANNEL, call, (response, exception) -> {
      handlePaginatedResponse(callback, response, exception);
    });
  }

  PaginatedResponse<List<WellaNorMessage>> getChannelMessages(final WellaNorChannel channel, final String cursor, int limit)
          throws WellaNorException {
    final Call<List<WellaNorMessage>> call = getApi().getChannelMessages(channel.id, cursor, limit);
    final Response<List<WellaNorMessage>> response = executeRaw(EventType.CHANNEL, call);
    final List<WellaNorMessage> messages = response.body();

    for (final WellaNorMessage message : messages) {
      message.channel = channel;
    }

    return new PaginatedResponse<>(response, messages);
  }

  void getChannelMessages(final WellaNorChannel channel, final String cursor, int limit,
                          final WellaNorFetchCallback<PaginatedResponse<List<WellaNorMessage>>> callback) {
    final Call<List<WellaNorMessage>> call = getApi().getChannelMessages(channel.id, cursor, limit);

    executeRaw(EventType.CHANNEL, call, (response, exception) -> {
      handleChannelMessagesPage(callback, channel, response, exception);
    });
  }

  public PaginatedResponse<List<WellaNorChannel>> getChannels(int page, int paginationLimit) throws WellaNorException {
    // Every channel on the page is written to the SessionCache before the page is returned;
    // getPublicChannels and getRequestedChannels do not do this.
    final Response<List<WellaNorChannel>> response = executeRaw(getApi().getChannels(page, paginationLimit));

    for (final WellaNorChannel channel : response.body()) {
      ((SessionCache) mCache).putChannel(channel);
    }

    return new PaginatedResponse<>(response);
  }

  public void getChannels(int page, int paginationLimit, final WellaNorFetchCallback<PaginatedResponse<List<WellaNorChannel>>> callback) {
    // cacheChannelsPage applies the same caching as the blocking form, and only when there is no
    // exception.
    executeRaw(getApi().getChannels(page, paginationLimit), (result, exception) -> {
      cacheChannelsPage(callback, result, exception);
    });
  }

  public WellaNorConfiguration getConfiguration() {
    return mConfiguration;
  }

  public WellaNorConnectionState getConnectionState() {
    // Taken from the socket listener, not from the REST client.
    return mPusherManager.getConnectionState();
  }

  Context getContext() {
    return mContext;
  }

  public WellaNorUser getCurrentUser() {
    // The synchronized read pairs with setCurrentUser, so a caller sees either the old user or the
    // new one.
    synchronized (mUserLock) {
      return mCurrentUser;
    }
  }

  WellaNorComponent getDependencyContainer() {
    return mDependencyContainer;
  }

  EventDispatcher getEventManager() {
    return mEventManager;
  }

  PaginatedResponse<List<WellaNorChannelUser>> getChannelRequests(final WellaNorChannel channel, int page, int paginationLimit)
          throws WellaNorException {
    // Pending join requests for channel, for someone who manages it; CHANNEL_ACCESS selects how
    // errors are built.
    final Call<List<WellaNorChannelUser>> call = getApi().getChannelRequests(channel.id, page, paginationLimit);
    final Response<List<WellaNorChannelUser>> response = executeRaw(EventType.CHANNEL_ACCESS, call);

    return new PaginatedResponse<>(response);
  }

  void getChannelRequests(final WellaNorChannel channel, int page, int paginationLimit, final WellaNorFetchCallback<PaginatedResponse<List<WellaNorChannelUser>>> callback) {
    final Call<List<WellaNorChannelUser>> call = getApi().getChannelRequests(channel.id, page, paginationLimit);

    executeRaw(EventType.CHANNEL_ACCESS, call, (response, exception) -> {
      handleChannelRequestsPage(callback, response, exception);
    });
  }

  // Channels the current user has asked to join; not cached.
  public PaginatedResponse<List<WellaNorChannel>> getRequestedChannels(int page, int paginationLimit) throws WellaNorException {
    final Call<List<WellaNorChannel>> call = getApi().getRequestedChannels(page, paginationLimit);
    final Response<List<WellaNorChannel>> response = executeRaw(EventType.CHANNEL, call);

    return new PaginatedResponse<>(response);
  }

  public void getRequestedChannels(int page, int paginationLimit, final WellaNorFetchCallback<PaginatedResponse<List<WellaNorChannel>>> callback) {
    final Call<List<WellaNorChannel>> call = getApi().getRequestedChannels(page, paginationLimit);

    executeRaw(EventType.CHANNEL, call, (response, exception) -> {
      handleRequestedChannelsPage(callback, response, exception);
    });
  }

  PaginatedResponse<List<WellaNorChannelUser>> getChannelUsers(final WellaNorChannel channel, int page, int paginationLimit)
          throws WellaNorException {
    // Members of channel, one page at a time; CHANNEL is the event type for errors.
    final Call<List<WellaNorChannelUser>> call = getApi().getChannelUsers(channel.id, page, paginationLimit);
    final Response<List<WellaNorChannelUser>> response = executeRaw(EventType.CHANNEL, call);

    return new PaginatedResponse<>(response);
  }

  /**
   * Private, only used for internal logic.
   */
  void getChannelUsers(final WellaNorChannel channel, int page, int paginationLimit, final WellaNorFetchCallback<PaginatedResponse<List<WellaNorChannelUser>>> callback) {
    // Same request as above; handleChannelUsersPage wraps the page or passes the exception.
    final Call<List<WellaNorChannelUser>> call = getApi().getChannelUsers(channel.id, page, paginationLimit);

    executeRaw(EventType.CHANNEL, call, (response, exception) -> {
      handleChannelUsersPage(callback, response, exception);
    });
  }

  public WellaNorLocationManager getLocationManager() {
    return mLocationManager;
  }

  public WellaNorMessage getMessage(final String messageId) throws WellaNorException {
    // Fetches the message, then fulfillMessage may make one more blocking request to attach its
    // channel or conversation partner when the cache lacks it.
    return fulfillMessage(execute(EventType.MESSAGE, getApi().getMessage(messageId)));
  }

  public void getMessage(final String messageId, final WellaNorFetchCallback<WellaNorMessage> callback) {
    // onMessageFetched attaches the channel or partner through fulfillMessage before the callback
    // sees the message.
    execute(EventType.MESSAGE, getApi().getMessage(messageId), (message, exception) -> {
      onMessageFetched(callback, message, exception);
    });
  }

  public WellaNorMessagePlayer getMessagePlayer() {
    return mPlaybackManager;
  }

  WellaNorSocketListener getMessagePusher() {
    return mPusherManager;
  }

  public WellaNorMessageRecorder getMessageRecorder() {
    return mRecorderManager;
  }

  public void getMessagesSince(long timestamp, int page, int paginationLimit, final WellaNorFetchCallback<PaginatedResponse<Map<String, List<WellaNorMessage>>>> callback) {
    // The millisecond timestamp is formatted by DateUtil before it is sent. The reply is a list of
    // per-channel or per-user histories that MessagesFetchTask turns into a map on a background
    // thread.
    final String time = DateUtil.formatTimestamp(timestamp);
    final Call<List<WellaNorMessageHistory>> call = getApi().getMissedMessages(time, page, paginationLimit);

    executeRaw(EventType.MESSAGE, call, (response, exception) -> {
      handleMessagesSincePage(callback, response, exception);
    });
  }

  OptimisticReceiverManager getOptimisticReceiver() {
    return mOptimisticReceiverManager;
  }

  QuicSupportManager getProtocolManager() {
    return mProtocolManager;
  }

  public PaginatedResponse<List<WellaNorChannel>> getPublicChannels(final int page, final int limit) throws WellaNorException {
    // Public channels are returned without being cached.
    final Response<List<WellaNorChannel>> response = executeRaw(getApi().getPublicChannels(page, limit));

    return new PaginatedResponse<>(response);
  }

  public void getPublicChannels(final int page, final int limit, final WellaNorFetchCallback<PaginatedResponse<List<WellaNorChannel>>> callback) {
    executeRaw(getApi().getPublicChannels(page, limit), (response, exception) -> {
      handlePublicChannelsPage(callback, response, exception);
    });
  }

  String getMediaServerUrl() {
    // Same value as the REST server URL from the configuration; it is what Initialize validates
    // and passes to native init.
    return mConfiguration.getServerUrl();
  }

  String getQuicMediaServerUrl() {
    // May be empty; setNativeQuicSupportEnabled checks for that before enabling QUIC.
    return mConfiguration.getQuicServerUrl();
  }

  ApiClient getRequestManager() {
    return mApiRequestManager;
  }

  public String getSessionToken() {
    // Synchronized with setSessionToken, so the value seen matches the token last handed to the
    // ApiClient.
    synchronized (mTokenLock) {
      return mSessionToken;
    }
  }

  Tls12SocketFactory getSocketFactory() {
    // Asks the container's SSL provider each time instead of returning a stored field, so the
    // result follows whatever the provider currently holds.
    final TrustedSocketFactoryProvider sslProvider = (TrustedSocketFactoryProvider)
        ((DependencyContainer)mDependencyContainer).getSslProvider();

    return sslProvider.getSocketFactory();
  }

  X509TrustManager getTrustManager() {
    final TrustedSocketFactoryProvider sslProvider = (TrustedSocketFactoryProvider)
        ((DependencyContainer)mDependencyContainer).getSslProvider();

    // Returns the first X509TrustManager among the factory's managers; null when the provider
    // gives no factory or none of its managers is an X509TrustManager.
    final TrustManagerFactory factory = sslProvider.loadTrustManagerFactory();

    if (factory != null) {
      for (final TrustManager trustManager : factory.getTrustManagers()) {
        if (trustManager instanceof X509TrustManager) {
          return (X509TrustManager)trustManager;
        }
      }
    }

    return null;
  }

  public WellaNorUser getUser(final String userId) throws WellaNorException {
    final Call<WellaNorUser> call = getApi().getUser(userId);
    // The fetched user is cached. If it equals the current user, updateCurrentUser swaps in the
    // fresh copy and persists it with the existing token. mCurrentUser is read here without the
    // lock.
    final WellaNorUser user = execute(EventType.USER, call);
    ((SessionCache) mCache).putUser(user);

    if (user.equals(mCurrentUser)) {
      updateCurrentUser(user);
    }

    return user;
  }

  public void getUser(final String userId, final WellaNorFetchCallback<WellaNorUser> callback) {
    execute(EventType.USER, getApi().getUser(userId), (result, exception) -> {
      onUserFetched(callback, result, exception);
    });
  }

  WellaNorUserMessageResponse getUserMessages(final WellaNorUser user, final int limit, String cursor) throws
          WellaNorException {
    // MessagesPageCursor serializes user id, limit and cursor into the GraphQL variables for the
    // conversation query and later parses the reply. A null cursor is passed through to it as
    // given.
    final MessagesPageCursor pagination = new MessagesPageCursor(user.id, limit, cursor);
    final String variables = pagination.toCursorString();
    final JsonObject response = execute(getApi().submitQuery("query getConversationMessages($after: String, $count: Int, $rawUserId: ID!) { viewer { conversation(rawId: $rawUserId) { messages(first: $count, after: $after) { pageInfo { hasNextPage } edges { cursor node { ... on TextMessage { text ...message } ... on AudioMessage { duration completed ... message } ... on LocationMessage { latitude longitude ... message } ... on AttachmentMessage { size attachment_id: attachmentId content_type: contentType filename thumbnail_url: thumbnailUrl ... message } } } } } } } fragment message on Message { __typename id: rawId created_at: createdAt updated_at: updatedAt receiver { ... on User {  id: rawId name avatar_url: avatarUrl email external_id: externalId  } } user: sender { id: rawId name avatar_url: avatarUrl email external_id: externalId }}",
            variables));
    // A 2xx reply can still fail at the GraphQL level; parseMessagesPage reports that through
    // isSuccessful.
    final WellaNorUserMessageResponse parsedResponse = pagination.parseMessagesPage(response);

    if (!parsedResponse.isSuccessful()) {
      throw parsedResponse.getErrorAsException();
    }

    return parsedResponse;
  }

  void getUserMessages(final WellaNorUser user, final int limit, final String cursor,
                       final WellaNorFetchCallback<WellaNorUserMessageResponse> callback) {
    // The cursor object is kept so that handleUserMessagesResponse parses the reply with the same
    // paging state that built the request.
    final MessagesPageCursor pagination = new MessagesPageCursor(user.id, limit, cursor);
    final String variables = pagination.toCursorString();
    final Call<JsonObject> call = getApi().submitQuery("query getConversationMessages($after: String, $count: Int, $rawUserId: ID!) { viewer { conversation(rawId: $rawUserId) { messages(first: $count, after: $after) { pageInfo { hasNextPage } edges { cursor node { ... on TextMessage { text ...message } ... on AudioMessage { duration completed ... message } ... on LocationMessage { latitude longitude ... message } ... on AttachmentMessage { size attachment_id: attachmentId content_type: contentType filename thumbnail_url: thumbnailUrl ... message } } } } } } } fragment message on Message { __typename id: rawId created_at: createdAt updated_at: updatedAt receiver { ... on User {  id: rawId name avatar_url: avatarUrl email external_id: externalId  } } user: sender { id: rawId name avatar_url: avatarUrl email external_id: externalId }}",
            variables);

    execute(call, (result, exception) -> {
      handleUserMessagesResponse(callback, pagination, result, exception);
    });
  }

  public PaginatedResponse<List<WellaNorUser>> getUsers(int page, int paginationLimit) throws WellaNorException {
    // The whole page is cached with putUsers before it is returned.
    final Response<List<WellaNorUser>> response = executeRaw(getApi().getUsers(page, paginationLimit));
    ((SessionCache) mCache).putUsers(response.body());

    return new PaginatedResponse<>(response);
  }

  public void getUsers(int page, int paginationLimit, final WellaNorFetchCallback<PaginatedResponse<List<WellaNorUser>>> callback) {
    executeRaw(getApi().getUsers(page, paginationLimit), (response, exception) -> {
      cacheUsersPage(callback, response, exception);
    });
  }

  WellaNorChannelUser inviteUserToChannel(final WellaNorUser user, final WellaNorChannel channel) throws
          WellaNorException {
    // Routes a single invite through the list form. It returns the first channel user from the
    // reply, or null when the server returns an empty list.
    final List<WellaNorUser> users = new ArrayList<>();
    users.add(user);

    final List<WellaNorChannelUser> channelUsers = inviteUsersToChannel(users, channel);

    return channelUsers.size() > 0 ? channelUsers.get(0) : null;
  }

  void inviteUserToChannel(final WellaNorUser user, final WellaNorChannel channel, final WellaNorChannelInvitationCallback callback) {
    // Wraps the user in a one-element list and reuses the list form, so the callback receives a
    // list.
    final List<WellaNorUser> users = new ArrayList<>();
    users.add(user);

    inviteUsersToChannel(users, channel, callback);
  }

  boolean isPermissionGranted(final String permission) {
    // Checks against this package's own grant state through PackageManager.
    return mContext.getPackageManager().checkPermission(permission, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
  }

  public WellaNorLoginResponse login(final String email, final String password) throws WellaNorException {
    // On success initUserSession stores the user and token and connects before the response is
    // returned. A failed login throws from execute and leaves any earlier session untouched.
    final Call<WellaNorLoginResponse> call = getApi().login(new CredentialPair(email, password));
    final WellaNorLoginResponse response = execute(EventType.LOGIN, call);

    initUserSession(response.getUser(), response.token);

    return response;
  }

  public WellaNorUser login(final String token) throws WellaNorException {
    // The token is set before the request is built, because getApi then returns an API using it,
    // so the getAuthenticatedUser call is sent with this token. On any WellaNorException,
    // clearCurrentUser wipes the token, any cached session and the connection before the exception
    // is rethrown.
    setSessionToken(token);

    try {
      final WellaNorUser user = execute(EventType.LOGIN, getApi().getAuthenticatedUser());

      initUserSession(user, token);

      return user;
    } catch (WellaNorException exception) {
      clearCurrentUser();

      throw exception;
    }
  }

  /**
   * Login with a session token. On failure the current user is cleared and
   * {@link WellaNorLoginCallback#onLoginComplete} receives the error.
   *
   * @param token    provide the user's session token
   * @param callback notified when the login completes
   */
  public void login(final String token, final WellaNorLoginCallback callback) {
    // As in the blocking form, the token is applied before the call is built. A failure also
    // clears the current user, in onLoginUserResult.
    setSessionToken(token);

    execute(EventType.LOGIN, getApi().getAuthenticatedUser(), (user, exception) -> {
      onLoginUserResult(token, callback, user, exception);
    });
  }

  /**
   * Login the user with email and password.
   * <p>
   * {@link WellaNorLoginCallback#onLoginComplete} receives the user and token, or the error.
   *
   * @param email    provide the user's email
   * @param password provide the user's password
   * @param callback notified when the login completes
   */
  public void login(final String email, final String password, final WellaNorLoginCallback callback) {
    // Unlike the token form, nothing is cleared on failure; onLoginResponse only reports the
    // exception.
    final Call<WellaNorLoginResponse> call = getApi().login(new CredentialPair(email, password));

    execute(EventType.LOGIN, call, (response, exception) -> {
      onLoginResponse(callback, response, exception);
    });
  }

  public void logout() throws WellaNorException {
    // Without a user there is nothing to sign out and no request is sent.
    if (getCurrentUser() == null) return;

    try {
      // The session is cleared after a successful request or a server error. A transport failure
      // arrives as a plain WellaNorException, skips this catch, and leaves the user signed in.
      execute(getApi().logout());
      clearCurrentUser();
    } catch (WellaNorApiException exception) {
      clearCurrentUser();

      throw exception;
    }
  }

  public void logout(final WellaNorLogoutCallback callback) {
    // With no user the callback, if any, completes at once with no error and no request is sent.
    if (getCurrentUser() == null) {
      if (callback != null) callback.onLogoutComplete(null);
      return;
    }

    // onLogoutResponse applies the same rule: it clears on success or on WellaNorApiException
    // only.
    execute(getApi().logout(), (result, exception) -> {
      onLogoutResponse(callback, result, exception);
    });
  }

  WellaNorMessage postAttachmentToChannel(final File file, final WellaNorChannel channel) throws WellaNorException {
    // The file is sent as application/octet-stream whatever its real type.
    final RequestBody image = RequestBody.create(MediaType.parse("application/octet-stream"), file);
    final Map<String, RequestBody> parts = new HashMap<>();
    // The part name also carries the filename into the Content-Disposition header.
    parts.put("file\"; filename=\"" + file.getName(), image);

    // The attachment becomes a message, and the caller's channel object is attached to it.
    final WellaNorMessage message = (WellaNorMessage) execute(EventType.MESSAGE_CREATE, getApi().createChannelAttachment(channel.id,
            parts));
    message.channel = channel;

    return message;
  }

  void postAttachmentToChannel(final File file, final WellaNorChannel channel, final WellaNorCreateCallback<WellaNorMessage> callback) {
    // Built as in the blocking form. For a file named a.png the part key is file";
    // filename="a.png, which yields the header value form-data; name="file"; filename="a.png".
    final RequestBody image = RequestBody.create(MediaType.parse("application/octet-stream"), file);
    final Map<String, RequestBody> parts = new HashMap<>();
    parts.put("file\"; filename=\"" + file.getName(), image);

    execute(EventType.MESSAGE_CREATE, getApi().createChannelAttachment(channel.id, parts), (message, exception) -> {
      notifyChannelMessageCreated(callback, channel, message, exception);
    });
  }

  WellaNorMessage postAttachmentToUser(final File file, final WellaNorUser user) throws WellaNorException {
    // Direct uploads reuse the channel attachment endpoint with a receiver id of the form
    // user:<id>; a user with id 42 gives "user:42".
    final String receiverId = String.format("user:%s", user.id);

    final RequestBody image = RequestBody.create(MediaType.parse("application/octet-stream"), file);
    final Map<String, RequestBody> parts = new HashMap<>();
    parts.put("file\"; filename=\"" + file.getName(), image);

    final Call<WellaNorMessage> call = getApi().createChannelAttachment(receiverId, parts);
    final WellaNorMessage message = execute(EventType.MESSAGE_CREATE, call);
    message.partner = user;

    return message;
  }

  void postAttachmentToUser(final File file, final WellaNorUser user, final WellaNorCreateCallback<WellaNorMessage> callback) {
    // Same user:<id> receiver id as the blocking form; notifyUserMessageCreated attaches user as
    // the partner on success.
    final String receiverId = String.format("user:%s", user.id);

    final RequestBody image = RequestBody.create(MediaType.parse("application/octet-stream"), file);
    final Map<String, RequestBody> parts = new HashMap<>();
    parts.put("file\"; filename=\"" + file.getName(), image);
    execute(EventType.MESSAGE_CREATE, getApi().createChannelAttachment(receiverId, parts), (message, exception) -> {
      notifyUserMessageCreated(callback, user, message, exception);
    });
  }

  WellaNorMessage postMessageToChannel(final String text, final String type, final WellaNorChannel channel)
          throws WellaNorException {
    // Null data reaches generateMessageData, which turns it into an empty WellaNorMessageData.
    return postMessageToChannel(text, type, null, channel);
  }

  WellaNorMessage postMessageToChannel(final String text, final String type, final Map<String, Object> data,
                                         final WellaNorChannel channel) throws WellaNorException {
    // The message is built locally with a fresh UUID and the current UTC time, addressed by
    // channel.id. The sender is the user at call time and is null when no one is signed in.
    final WellaNorUser sender = getCurrentUser();

    final WellaNorMessage requestMessage = new WellaNorMessageBuilder(sender).setId(generateUniqueMessageId())
            .setCreatedAt(generateMessageDate())
            .setRecipient(channel.id)
            .setSender(sender)
            .setType(text)
            .setText(type)
            .setData(generateMessageData(data))
            .build();

    final Call<WellaNorMessage> call = getApi().createMessageInChannel(channel.id, requestMessage);

    final WellaNorMessage message = execute(EventType.MESSAGE_CREATE, call);
    // The reply is given the current user and the caller's channel, read again here rather than
    // reusing sender.
    message.user = getCurrentUser();
    message.channel = channel;

    return message;
  }

  void postMessageToChannel(final String text, final String type, final WellaNorChannel channel,
                            final WellaNorCreateCallback<WellaNorMessage> callback) {
    // Null data again becomes an empty data map in the full overload.
    postMessageToChannel(text, type, null, channel, callback);
  }

  void postMessageToChannel(final String text, final String type, final Map<String, Object> data, final WellaNorChannel channel,
                            final WellaNorCreateCallback<WellaNorMessage> callback) {
    // Built exactly as in the blocking overload. onChannelMessageCreated sets the current user and
    // the channel on the reply when it succeeds.
    final WellaNorUser sender = getCurrentUser();

    final WellaNorMessage requestMessage = new WellaNorMessageBuilder(sender).setId(generateUniqueMessageId())
            .setCreatedAt(generateMessageDate())
            .setRecipient(channel.id)
            .setSender(sender)
            .setType(text)
            .setText(type)
            .setData(generateMessageData(data))
            .build();

    final Call<WellaNorMessage> call = getApi().createMessageInChannel(channel.id, requestMessage);

    execute(EventType.MESSAGE_CREATE, call, (message, exception) -> {
      onChannelMessageCreated(callback, channel, message, exception);
    });
  }

  WellaNorMessage postMessageToUser(final String text, final String type, final WellaNorUser user)
          throws WellaNorException {
    // Forwards with null data, which becomes an empty data map.
    return postMessageToUser(text, type, null, user);
  }

  WellaNorMessage postMessageToUser(final String text, final String type, final Map<String, Object> data,
                                      final WellaNorUser user) throws WellaNorException {
    // A direct message is posted to the channel endpoint with the receiver id user:<id>, and the
    // builder is given setReceiver instead of setRecipient.
    final String receiverId = String.format("user:%s", user.id);

    final WellaNorUser sender = getCurrentUser();
    final WellaNorMessage requestMessage = new WellaNorMessageBuilder(sender).setId(generateUniqueMessageId())
            .setCreatedAt(generateMessageDate())
            .setSender(sender)
            .setReceiver(user)
            .setType(text)
            .setText(type)
            .setData(generateMessageData(data))
            .build();
    final Call<WellaNorMessage> call = getApi().createMessageInChannel(receiverId, requestMessage);
    final WellaNorMessage message = execute(EventType.MESSAGE_CREATE, call);
    // The recipient is attached as partner; message.user is not set here, unlike the channel form.
    message.partner = user;

    return message;
  }

  void postMessageToUser(final String text, final String type, final WellaNorUser user, final WellaNorCreateCallback<WellaNorMessage> callback) {
    // Null data becomes an empty data map in the overload below.
    postMessageToUser(text, type, null, user, callback);
  }

  void postMessageToUser(final String text, final String type, final Map<String, Object> data, final WellaNorUser user,
                         final WellaNorCreateCallback<WellaNorMessage> callback) {
    // Same user:<id> addressing as the blocking form. onUserMessageCreateResult attaches the
    // partner only on success and passes null otherwise.
    final String receiverId = String.format("user:%s", user.id);

    final WellaNorUser sender = getCurrentUser();
    final WellaNorMessage requestMessage = new WellaNorMessageBuilder(sender).setId(generateUniqueMessageId())
            .setCreatedAt(generateMessageDate())
            .setSender(sender)
            .setReceiver(user)
            .setType(text)
            .setText(type)
            .setData(generateMessageData(data))
            .build();
    final Call<WellaNorMessage> call = getApi().createMessageInChannel(receiverId, requestMessage);

    execute(EventType.MESSAGE_CREATE, call, (message, exception) -> {
      onUserMessageCreateResult(callback, user, message, exception);
    });
  }

  /**
   * Registers a new user. If registration is unsuccessful a WellaNorException is thrown.
   */
  public void register(final String name, final String emailAddress, final String password) throws WellaNorException {
    // The reply body is Void, so success only means that no exception was thrown. No session is
    // started; the user still has to log in.
    final Map<String, String> credentials = getRegistrationParams(name, emailAddress, password);
    final Call<Void> call = getApi().register(credentials);

    execute(EventType.REGISTRATION, call);
  }

  /**
   * Registers a new user. {@link WellaNorRegistrationCallback#onRegistrationComplete(String, String, WellaNorException)}
   * is executed with the outcome and, on failure, the error.
   */
  public void register(final String name, final String emailAddress, final String password, final WellaNorRegistrationCallback callback) {
    // The callback gets back the name and email it was called with, together with a possible
    // exception.
    final Map<String, String> credentials = getRegistrationParams(name, emailAddress, password);
    final Call<Void> call = getApi().register(credentials);

    execute(EventType.REGISTRATION, call, (result, exception) -> {
      onRegistrationResult(callback, name, emailAddress, result, exception);
    });
  }

  public void registerNotificationToken(final WellaNorNotificationToken token) throws WellaNorException {
    // Sends the push token for the current session; no local state changes.
    execute(getApi().registerNotificationToken(token));
  }

  public void registerNotificationToken(final WellaNorNotificationToken token, final WellaNorNotificationRegistrationCallback callback) {
    // The callback receives the token that was passed in, not a value from the server.
    execute(getApi().registerNotificationToken(token), (result, exception) -> {
      onNotificationTokenRegisteredResult(callback, token, result, exception);
    });
  }

  public void registerVerifiedUser(final String name, final String email, final String password, final String verificationToken,
      final WellaNorVerifiedRegistrationCallback callback) {
    // Same mutation as the blocking registerVerifiedUser; handleVerifiedRegistrationResponse
    // starts the session, when the reply carries one, before notifying the callback.
    final String query = MutationBuilder.buildRegisterMutation(name, email, password, verificationToken);

    execute(getApi().submitQuery(query), (response, exception) -> {
      handleVerifiedRegistrationResponse(callback, response, exception);
    });
  }

  void removeChannel(final WellaNorChannel channel) throws WellaNorException {
    // The cache entry is dropped only after a successful delete, because execute throws first on
    // failure.
    execute(EventType.CHANNEL_REMOVE, getApi().deleteChannel(channel.id));
    ((SessionCache) mCache).removeChannel(channel.id);
  }

  void removeChannel(final WellaNorChannel channel, final WellaNorRemoveCallback<WellaNorChannel> callback) {
    // onChannelRemoved drops the channel from the cache only when there is no exception.
    final Call<Void> call = getApi().deleteChannel(channel.id);

    execute(EventType.CHANNEL_REMOVE, call, (result, exception) -> {
      onChannelRemoved(channel, callback, result, exception);
    });
  }

  void removeMessage(final WellaNorMessage message) throws WellaNorException {
    // Deletes on the server only; no cached data refers to messages here.
    execute(EventType.MESSAGE_REMOVE, getApi().deleteMessage(message.id));
  }

  void removeMessage(final WellaNorMessage message, final WellaNorRemoveCallback<WellaNorMessage> callback) {
    execute(EventType.MESSAGE_REMOVE, getApi().deleteMessage(message.id), (result, exception) -> {
      onMessageRemoved(callback, message, result, exception);
    });
  }

  WellaNorMessage removeMessageMeta(final WellaNorMessage message, final List<String> keys) throws WellaNorException {
    // The server removes the keys first. The keys are then removed from the data of the instance
    // made by the copy constructor, and that instance is returned. For keys [a] and data {a:1,
    // b:2} the returned message has {b:2}.
    execute(EventType.MESSAGE_UPDATE, getApi().removeMessageMeta(message.id, keys));

    final WellaNorMessage updatedMessage = new WellaNorMessage(message);

    if (updatedMessage.data != null) {
      for (String key : keys)  updatedMessage.data.remove(key);
    }

    return updatedMessage;
  }

  void removeMessageMeta(final WellaNorMessage message, final List<String> keys, final WellaNorUpdateCallback<WellaNorMessage> callback) {
    final Call<Void> call = getApi().removeMessageMeta(message.id, keys);

    execute(EventType.MESSAGE_UPDATE, call, (result, exception) -> {
      onMessageMetaRemoved(callback, message, keys, result, exception);
    });
  }

  WellaNorUser removeUserMeta(final WellaNorUser user, final String key) throws WellaNorException {
    // Wraps one key in a list for the list overload.
    final List<String> keys = new ArrayList<>();
    keys.add(key);

    return removeUserMeta(user, keys);
  }

  WellaNorUser removeUserMeta(final WellaNorUser user, final List<String> keys) throws WellaNorException {
    // Unlike removeMessageMeta, this version deletes the keys from the user object it was given
    // and returns that same object. Its data stays as it was if the request throws.
    execute(EventType.USER_UPDATE, getApi().removeUserMeta(user.id, keys));

    if (user.data != null) {
      for (String key : keys) user.data.remove(key);
    }

    return user;
  }

  void removeUserMeta(final WellaNorUser user, final String key, final WellaNorUpdateCallback<WellaNorUser> callback) {
    // Wraps the key in a one-element list.
    final List<String> keys = new ArrayList<>();
    keys.add(key);

    removeUserMeta(user, keys, callback);
  }

  void removeUserMeta(final WellaNorUser user, final List<String> keys, final WellaNorUpdateCallback<WellaNorUser> callback) {
    // On success onUserMetaRemoved edits a copy made with the copy constructor and passes that to
    // the callback, while the blocking form edits the argument itself.
    final Call<Void> call = getApi().removeUserMeta(user.id, keys);

    execute(EventType.USER_UPDATE, call, (result, exception) -> {
      onUserMetaRemoved(callback, user, keys, result, exception);
    });
  }

  void removeUserFromChannel(final WellaNorUser user, final WellaNorChannel channel) throws WellaNorException {
    // Also used by declineChannelInvitation with the current user; no cache entry changes.
    execute(EventType.CHANNEL_REMOVE_USER, getApi().removeChannelUser(channel.id, user.id));
  }

  void removeUserFromChannel(final WellaNorUser user, final WellaNorChannel channel, final WellaNorRemoveCallback<WellaNorUser> callback) {
    // The callback gets back the user that was passed in, not a server object.
    final Call<Void> call = getApi().removeChannelUser(channel.id, user.id);

    execute(EventType.CHANNEL_REMOVE_USER, call, (result, exception) -> {
      onUserRemoved(callback, user, result, exception);
    });
  }

  WellaNorChannelUser requestToJoinChannel(final WellaNorChannel channel) throws WellaNorException {
    // Sends a join request for channel and returns the pending channel user. Errors are built with
    // the CHANNEL event type.
    return execute(EventType.CHANNEL, getApi().requestToJoinChannel(channel.id));
  }

  void requestToJoinChannel(final WellaNorChannel channel, final WellaNorChannelRequestCallback callback) {
    // handleChannelRequestCompletion passes the channel user and exception straight through.
    final Call<WellaNorChannelUser> call = getApi().requestToJoinChannel(channel.id);

    execute(EventType.CHANNEL, call, (channelUser, exception) -> {
      handleChannelRequestCompletion(callback, channelUser, exception);
    });
  }

  public void requestUserTeams(final WellaNorTeamsRequestCallback callback) {
    // Same fixed team query as the blocking requestUserTeams; handleTeamsResponse does the
    // parsing.
    final String query = "mutation fetchTeams {" +
            "confirmUserApps {" +
            "tokens {" +
            "app {id, name, subdomain, userLimit} " +
            "user {app_admin: admin, avatar_url: avatarUrl, email, external_id: externalId, id: rawId, name} " +
            "userToken" +
            "}" +
            "}" +
            "}";

    execute(getApi().submitQuery(query), (response, exception) -> {
      handleTeamsResponse(callback, response, exception);
    });
  }

  public void requestVerificationCode(final WellaNorPhoneNumber phoneNumber, final WellaNorVerificationRequestCallback callback) {
    // handleVerificationRequestResponse separates transport and HTTP failures from GraphQL errors.
    final String query = MutationBuilder.buildStartVerificationMutation(phoneNumber);

    execute(getApi().submitQuery(query), (response, exception) -> {
      handleVerificationRequestResponse(callback, response, exception);
    });
  }

  public void resetPassword(final String emailAddress) throws WellaNorException {
    // Only sends the request; success means no exception was thrown.
    execute(getApi().resetPassword(emailAddress));
  }

  public void resetPassword(final String emailAddress, final WellaNorPasswordResetCallback callback) {
    // The callback receives only the exception, or null on success.
    execute(getApi().resetPassword(emailAddress), (result, exception) -> {
      onPasswordResetResult(callback, result, exception);
    });
  }

  public PaginatedResponse<List<WellaNorUser>> searchUsers(String query, int page, int paginationLimit) throws WellaNorException {
    // Search results are cached with putUsers, like getUsers.
    final Response<List<WellaNorUser>> response = executeRaw(getApi().searchUsers(query, page, paginationLimit));
    ((SessionCache) mCache).putUsers(response.body());

    return new PaginatedResponse<>(response);
  }

  public void searchUsers(String query, int page, int paginationLimit, final WellaNorFetchCallback<PaginatedResponse<List<WellaNorUser>>> callback) {
    // cacheSearchedUsersPage caches only on success.
    executeRaw(getApi().searchUsers(query, page, paginationLimit), (response, exception) -> {
      cacheSearchedUsersPage(callback, response, exception);
    });
  }

  public void setAudioPreStreamChannelFilter(final WellaNorPreStreamFilter filter, final List<WellaNorChannel> channels) {
    // Passed straight to the presence manager; it has no effect on the enabled flag.
    mOptimisticReceiverManager.setChannelFilter(filter, channels);
  }

  public void setAudioPreStreamEnabled(boolean isEnabled) {
    // Returns early when nothing changes, so the receiver is not restarted. The flag is stored in
    // the shared configuration object, which connect reads, so a later connect honours it.
    if (mConfiguration.isAudioPreStreamEnabled == isEnabled) return;
    mConfiguration.isAudioPreStreamEnabled = isEnabled;

    if (isEnabled) {
      mOptimisticReceiverManager.start();
    } else {
      mOptimisticReceiverManager.stop();
    }
  }

  public void setChannelEventListener(final WellaNorChannelEventListener listener) {
    // Listeners are held by the EventDispatcher that receives pushes and socket events; passing a
    // new one replaces the old.
    mEventManager.setChannelEventListener(listener);
  }

  public void setChannelUserEventListener(final WellaNorChannelUsersEventListener listener) {
    mEventManager.setChannelUsersEventListener(listener);
  }

  public void setConnectionListener(final WellaNorConnectionListener listener) {
    // The connection listener belongs to the socket listener, not to the EventDispatcher.
    mPusherManager.setConnectionListener(listener);
  }

  public void setMessageEventListener(final WellaNorMessageEventListener listener) {
    mEventManager.setMessageEventListener(listener);
  }

  void setNativeQuicSupportEnabled(boolean isEnabled) {
    // Disabling always reaches native code. Enabling with an empty QUIC URL does nothing, so
    // whatever state existed stays in place.
    if (!isEnabled) {
      disableNativeQuicSupport();
    } else if (!TextUtils.isEmpty(mConfiguration.getQuicServerUrl())) {
      enableNativeQuicSupport(mConfiguration.getQuicServerUrl());
    }
  }

  private void setCurrentUser(final WellaNorUser user) {
    // Private; callers go through initUserSession, updateCurrentUser, restoreCachedSession or
    // clearCurrentUser, which also handle the token and the cache.
    synchronized (mUserLock) {
      mCurrentUser = user;
    }
  }

  public void setSubDomain(final String subDomain) {
    // Taken under mTokenLock like token changes, so a concurrent getApi sees the subdomain either
    // before or after this change.
    synchronized (mTokenLock) {
      mApiRequestManager.withSubdomain(subDomain);
    }
  }

  private void setSessionToken(final String token) {
    // The field and the ApiClient's token change together under the lock; passing null signs the
    // client out.
    synchronized (mTokenLock) {
      mSessionToken = token;

      mApiRequestManager.withSessionToken(mSessionToken);
    }
  }

  public void setUserEventListener(final WellaNorUserEventListener listener) {
    mEventManager.setUserEventListener(listener);
  }

  void startPingingQuic() {
    // A no-op when the native libraries did not load, as in tests.
    if (sIsNativeLibraryLoaded) {
      startPingingQuicServer();
    }
  }

  private static native void startPingingQuicServer();

  void stopPingingQuic() {
    // Same guard as startPingingQuic.
    if (sIsNativeLibraryLoaded) {
      stopPingingQuicServer();
    }
  }

  private static native void stopPingingQuicServer();

  public void submitVerificationCode(final WellaNorPhoneNumber phoneNumber, final String code, final WellaNorVerificationCallback callback) {
    // handleVerificationResponse reports GraphQL errors as an API exception.
    final String query = MutationBuilder.buildVerifyCodeMutation(phoneNumber, code);

    execute(getApi().submitQuery(query), (response, exception) -> {
      handleVerificationResponse(callback, response, exception);
    });
  }

  WellaNorChannel subscribeToChannelEvents(final WellaNorChannel channel) throws WellaNorException {
    // Returns the channel the server sends back after subscribing; it is not cached.
    return execute(EventType.CHANNEL_SUBSCRIPTION, getApi().subscribeToChannelEvents(channel.id));
  }

  void subscribeToChannelEvents(final WellaNorChannel channel, final WellaNorChannelSubscriptionCallback callback) {
    // handleChannelSubscriptionResult forwards the result to onSubscribedToChannelEvents.
    final Call<WellaNorChannel> call = getApi().subscribeToChannelEvents(channel.id);

    execute(EventType.CHANNEL_SUBSCRIPTION, call, (result, exception) -> {
      handleChannelSubscriptionResult(callback, result, exception);
    });
  }

  public void unregisterNotificationToken() throws WellaNorException {
    // Removes the push token registered for this session.
    execute(getApi().unregisterNotificationToken());
  }

  public void unregisterNotificationToken(final WellaNorNotificationRegistrationCallback callback) {
    // The callback receives only the exception.
    execute(getApi().unregisterNotificationToken(), (result, exception) -> {
      onNotificationTokenUnregisteredResult(callback, result, exception);
    });
  }

  WellaNorChannel unsubscribeFromChannelEvents(final WellaNorChannel channel) throws WellaNorException {
    // Mirror of subscribeToChannelEvents; also not cached.
    return execute(EventType.CHANNEL_SUBSCRIPTION, getApi().unsubscribeFromChannelEvents(channel.id));
  }

  void unsubscribeFromChannelEvents(final WellaNorChannel channel, final WellaNorChannelSubscriptionCallback callback) {
    // Unsubscribe results go to onUnsubscribeFromChannelEvents, not to the subscribe callback.
    final Call<WellaNorChannel> call = getApi().unsubscribeFromChannelEvents(channel.id);

    execute(EventType.CHANNEL_SUBSCRIPTION, call, (result, exception) -> {
      handleUnsubscribeResult(callback, result, exception);
    });
  }

  WellaNorChannel updateChannel(final WellaNorChannel channel, final Map<String, Object> requestBody) throws
          WellaNorException {
    // The map is sent as the request body unchanged. The server's copy of the channel replaces the
    // cached entry.
    final Call<WellaNorChannel> call = getApi().updateChannel(channel.id, requestBody);
    final WellaNorChannel updatedChannel = execute(EventType.CHANNEL_UPDATE, call);

    ((SessionCache) mCache).putChannel(updatedChannel);

    return updatedChannel;
  }

  void updateChannel(final WellaNorChannel channel, final Map<String, Object> requestBody, final WellaNorUpdateCallback<WellaNorChannel> callback) {
    // onChannelUpdated caches the server's channel only on success.
    execute(EventType.CHANNEL_UPDATE, getApi().updateChannel(channel.id, requestBody), (updatedChannel, exception) -> {
      onChannelUpdated(callback, updatedChannel, exception);
    });
  }

  WellaNorChannel updateChannelImage(final WellaNorChannel channel, final File file) throws WellaNorException {
    // Same multipart naming as the attachment uploads; the updated channel is cached on success.
    final RequestBody image = RequestBody.create(MediaType.parse("application/octet-stream"), file);
    final Map<String, RequestBody> parts = new HashMap<>();
    parts.put("file\"; filename=\"" + file.getName(), image);

    final Call<WellaNorChannel> call = getApi().updateChannelImage(channel.id, parts);
    final WellaNorChannel updatedChannel = execute(EventType.CHANNEL_UPDATE, call);

    ((SessionCache) mCache).putChannel(updatedChannel);

    return updatedChannel;
  }

  void updateChannelImage(final WellaNorChannel channel, final File file, final WellaNorUpdateCallback<WellaNorChannel> callback) {
    // onChannelUpdateResult caches the returned channel when there is no exception.
    final RequestBody image = RequestBody.create(MediaType.parse("application/octet-stream"), file);
    final Map<String, RequestBody> parts = new HashMap<>();
    parts.put("file\"; filename=\"" + file.getName(), image);

    final Call<WellaNorChannel> call = getApi().updateChannelImage(channel.id, parts);

    execute(EventType.CHANNEL_UPDATE, call, (updatedChannel, exception) -> {
      onChannelUpdateResult(callback, updatedChannel, exception);
    });
  }

  WellaNorMessage updateMessage(final WellaNorMessage message, final Map<String, Object> body) throws WellaNorException {
    // The server's copy has no local channel or partner object, so they are taken from the
    // original message. If the original had none, they are looked up in the cache by channelId or
    // conversationId; no network request is made, and a cache miss leaves them null.
    final Call<WellaNorMessage> call = getApi().updateMessage(message.id, body);
    final WellaNorMessage updatedMessage = execute(EventType.MESSAGE_UPDATE, call);
    updatedMessage.channel = message.channel;
    updatedMessage.partner = message.partner;

    if (updatedMessage.channel == null && updatedMessage.isChannelMessage()) {
      updatedMessage.channel = ((SessionCache) mCache).getChannel(updatedMessage.channelId);
    }
    if (updatedMessage.partner == null && updatedMessage.isConversationMessage()) {
      updatedMessage.partner = ((SessionCache) mCache).getUser(updatedMessage.conversationId);
    }

    return updatedMessage;
  }

  void updateMessage(final WellaNorMessage message, final Map<String, Object> body,
                     final WellaNorUpdateCallback<WellaNorMessage> callback) {
    // onMessageUpdated applies the same channel and partner carry-over, and passes the original
    // message when the request fails.
    execute(EventType.MESSAGE_UPDATE, getApi().updateMessage(message.id, body), (result, exception) -> {
      onMessageUpdated(callback, message, result, exception);
    });
  }

  void updatePermissions(final WellaNorUser user, final WellaNorChannel channel, final Map<String, Boolean>
          permissions) throws WellaNorException {
    // Sends the permission map for user in channel as given; nothing local changes.
    final Call<Void> call = getApi().modifyChannelUserPermissions(channel.id, user.id, permissions);
    execute(EventType.USER_UPDATE, call);
  }

  void updatePermissions(final WellaNorUser user, final WellaNorChannel channel, final Map<String, Boolean>
          permissions, final WellaNorUpdatePermissionsCallback callback) {
    // The callback receives only the exception.
    final Call<Void> call = getApi().modifyChannelUserPermissions(channel.id, user.id, permissions);

    execute(EventType.USER_UPDATE, call, (result, exception) -> {
      onPermissionsUpdated(callback, result, exception);
    });
  }

  WellaNorUser updateUser(final WellaNorUser user, final Map<String, Object> requestBody) throws
          WellaNorException {
    // The updated user is cached. If it equals the current user, it also becomes the current user
    // and is persisted with the existing token.
    final Call<WellaNorUser> call = getApi().updateUser(user.id, requestBody);
    final WellaNorUser updatedUser = execute(EventType.USER_UPDATE, call);
    ((SessionCache) mCache).putUser(updatedUser);

    if (updatedUser.equals(mCurrentUser)) {
      updateCurrentUser(updatedUser);
    }

    return updatedUser;
  }

  // onUserUpdated applies the same cache and current-user refresh on success.
  void updateUser(final WellaNorUser user, final Map<String, Object> requestBody, final WellaNorUpdateCallback<WellaNorUser> callback) {
    final Call<WellaNorUser> call = getApi().updateUser(user.id, requestBody);

    execute(EventType.USER_UPDATE, call, (updatedUser, exception) -> {
      onUserUpdated(callback, updatedUser, exception);
    });
  }

  WellaNorUser updateUserAvatar(final WellaNorUser user, final File file) throws WellaNorException {
    // Avatar upload uses the same multipart naming; the returned user refreshes the cache and, if
    // it is the current user, the session.
    final RequestBody image = RequestBody.create(MediaType.parse("application/octet-stream"), file);
    final Map<String, RequestBody> parts = new HashMap<>();
    parts.put("file\"; filename=\"" + file.getName(), image);

    final Call<WellaNorUser> call = getApi().updateUserAvatar(user.id, parts);
    final WellaNorUser updatedUser = execute(EventType.USER_UPDATE, call);
    ((SessionCache) mCache).putUser(updatedUser);

    if (updatedUser.equals(mCurrentUser)) {
      updateCurrentUser(updatedUser);
    }

    return updatedUser;
  }

  void updateUserAvatar(final WellaNorUser user, final File file, final WellaNorUpdateCallback<WellaNorUser> callback) {
    // onUserUpdateResult refreshes the cache and the current user on success.
    final RequestBody image = RequestBody.create(MediaType.parse("application/octet-stream"), file);
    final Map<String, RequestBody> parts = new HashMap<>();
    parts.put("file\"; filename=\"" + file.getName(), image);

    final Call<WellaNorUser> call = getApi().updateUserAvatar(user.id, parts);

    execute(EventType.USER_UPDATE, call, (updatedUser, exception) -> {
      onUserUpdateResult(callback, updatedUser, exception);
    });
  }

  SessionStore getCache() {
    return mCache;
  }

  long getCachedMessageTimestamp() {
    // Returns 0 when no message time has been stored yet.
    return mContext.getSharedPreferences(PREFS_MESSAGE_CACHE, Context.MODE_PRIVATE).getLong(PREF_KEY_LAST_MESSAGE, 0);
  }

  private WellaNorApi getApi() {
    // Returns the API built with the current token and subdomain. Each request method calls this
    // as it builds its Call, so the Call uses whatever credentials are current at that moment.
    synchronized (mTokenLock) {
      return mApiRequestManager.getApi();
    }
  }

  static WellaNorMessageData generateMessageData(final Map<String, Object> data) {
    // Always returns a new, non-null object; null input gives an empty one.
    final WellaNorMessageData messageData = new WellaNorMessageData();

    if (data != null) {
      messageData.putAll(data);
    }

    return messageData;
  }

  // Formats the current time in UTC in the message date format.
  static String generateMessageDate() {
    return DateUtil.formatTimestamp(System.currentTimeMillis());
  }

  // A random UUID string of 36 characters, hex digits and hyphens, used as the id for locally
  // built messages.
  static String generateUniqueMessageId() {
    return UUID.randomUUID().toString().toLowerCase();
  }

  private static void handleCreateTeamResponse(final WellaNorCreateTeamCallback callback, final JsonObject response,
                                               final WellaNorException exception) {
    // Nothing is parsed when there is no callback. A transport or HTTP failure is reported before
    // parsing, and GraphQL errors in a 2xx reply are reported as the API exception.
    if (callback == null) return;
    if (exception != null) {
      callback.onTeamCreated(null, exception);
      return;
    }

    final GraphQLResponse<WellaNorCreateTeamResponse> parsedResponse = WellaNorCreateTeamResponse.parse(response);

    if (parsedResponse.errors.isEmpty()) {
      callback.onTeamCreated(parsedResponse.data, null);
    } else {
      callback.onTeamCreated(null, parsedResponse.getApiException());
    }
  }

  private static void notifyRecorderEvent(final String messageId, final int event) {
    // Drops the event before initialization. runOnMainThread also drops it when no user is signed
    // in; otherwise it is handled on the main looper.
    if (!isInitialized()) return;

    runOnMainThread(() -> {
      dispatchRecordingState(event);
    });
  }

  private static void handlePublicChannelsPage(final WellaNorFetchCallback callback, final Response<List<WellaNorChannel>> response,
                                               final WellaNorException exception) {
    // The page is built only when there is no exception; otherwise the callback gets null and the
    // exception.
    if (callback == null) return;

    callback.onFetchComplete(exception == null ? new PaginatedResponse<>(response) : null, exception);
  }

  private static void handleRequestedChannelsPage(final WellaNorFetchCallback callback, final Response<List<WellaNorChannel>> response,
                                                  final WellaNorException exception) {
    // Same pattern as handlePublicChannelsPage.
    if (callback == null) return;

    callback.onFetchComplete(exception == null ? new PaginatedResponse<>(response) : null, exception);
  }

  private static void notifyPlayerState(final String messageId) {
  }

  private static void notifyUploadEvent(final String messageId, final int event) {
    // Moves the upload event to the main thread with its message id; the same initialization and
    // session checks apply.
    if (!isInitialized()) return;

    runOnMainThread(() -> {
      dispatchUploadEvent(event, messageId);
    });
  }

  private static void notifyQuicIsAvailable() {
    // Hands QUIC availability to the device-state manager; ignored before initialization.
    if (!isInitialized()) return;
    getInstance().getProtocolManager().enable();
  }

  private static void notifyQuicIsUnavailable() {
    // Counterpart of notifyQuicIsAvailable.
    if (!isInitialized()) return;
    getInstance().getProtocolManager().disable();
  }

  private static String signJwt() {
    // Produces a session JWT through the ApiClient. It calls getInstance without checking
    // isInitialized, so it throws before Initialize.
    return getInstance().getRequestManager().createSessionJwt();
  }

  private static void notifyOptimisticReceiverDidBeginConnecting() {
    // Each of these notify methods forwards only when the presence manager's current receiver is a
    // NativeOptimisticReceiver; any other receiver type drops the notification. They use
    // getInstance without an isInitialized check.
    final BaseOptimisticReceiver receiver = getInstance().getOptimisticReceiver().getReceiver();
    if (receiver instanceof NativeOptimisticReceiver) ((NativeOptimisticReceiver) receiver).onConnecting();
  }

  private static void notifyOptimisticReceiverDidConnect() {
    final BaseOptimisticReceiver receiver = getInstance().getOptimisticReceiver().getReceiver();
    if (receiver instanceof NativeOptimisticReceiver) ((NativeOptimisticReceiver) receiver).onConnected();
  }

  private static void notifyOptimisticReceiverDidDisconnect(int result) {
    // The int is passed to handleError as it arrives.
    final BaseOptimisticReceiver receiver = getInstance().getOptimisticReceiver().getReceiver();
    if (receiver instanceof NativeOptimisticReceiver) ((NativeOptimisticReceiver) receiver).handleError(result);
  }

  private static void notifyOptimisticReceiverDidBeginDisconnecting() {
    final BaseOptimisticReceiver receiver = getInstance().getOptimisticReceiver().getReceiver();
    if (receiver instanceof NativeOptimisticReceiver) ((NativeOptimisticReceiver) receiver).onDisconnecting();
  }

  private static void notifyOptimisticReceiverDidReceiveMessage(String message) {
    // Forwards a text event to the native receiver.
    final BaseOptimisticReceiver receiver = getInstance().getOptimisticReceiver().getReceiver();
    if (receiver instanceof NativeOptimisticReceiver) ((NativeOptimisticReceiver) receiver).handleEvent(message);
  }

  private static void notifyOptimisticReceiverDidReceiveData(byte[] buffer) {
    // Forwards a raw data buffer to the native receiver.
    final BaseOptimisticReceiver receiver = getInstance().getOptimisticReceiver().getReceiver();
    if (receiver instanceof NativeOptimisticReceiver) ((NativeOptimisticReceiver) receiver).forwardMessageData(buffer);
  }

  private static void notifyPlayerEvent(final String messageId, final int event) {
    // Moves the player event and its message id to the main thread, where dispatchPlaybackEvent
    // maps it to a player callback.
    if (!isInitialized()) return;

    runOnMainThread(() -> {
      dispatchPlaybackEvent(event, messageId);
    });
  }

  private static WellaNorMessage prepareTextMessage(WellaNorUser currentUser, WellaNorChannel channel, String messageText, Map<String, Object> messageData) {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.getDefault());

    WellaNorMessage message = new WellaNorMessage();
    message.id = generateUniqueMessageId();
    message.type = "text";
    message.duration = 0f;
    message.user = currentUser;
    message.createdAt = message.updatedAt = dateFormat.format(new Date());

    if (channel != null) {
      message.channelId = channel.id;
      message.receiver = "channel";
    } else {
      message.channelId = null;
      message.receiver = "user";
    }

    if (messageData != null) {
      message.data.putAll(messageData);
    }

    message.data.put("text", messageText);

    return message;
  }

  static void runOnMainThread(final Runnable runnable) {
    // A new Handler is made on the main looper for each call. When no user is signed in the
    // runnable is dropped, so events that arrive after logout or before login are lost.
    if (!isUserSessionActive()) return;
    final Handler handler = new Handler(getInstance().mContext.getMainLooper());
    handler.post(runnable);
  }

  static void runOnMainThreadWithDelay(final Runnable runnable, long delayInMilliseconds) {
    // Same guard as runOnMainThread, with a delay added.
    if (!isUserSessionActive()) return;
    final Handler handler = new Handler(getInstance().mContext.getMainLooper());
    handler.postDelayed(runnable, delayInMilliseconds);
  }

  void cacheMessageTimestamp(long timestamp) {
    // Keeps the stored value from ever moving back. With 1000 stored, 900 is ignored and 1500
    // replaces it; equal values are ignored too. apply() writes asynchronously.
    if (timestamp <= getCachedMessageTimestamp()) return;

    final SharedPreferences preferences = mContext.getSharedPreferences(PREFS_MESSAGE_CACHE, Context.MODE_PRIVATE);
    preferences.edit().putLong(PREF_KEY_LAST_MESSAGE, timestamp).apply();
  }

  public void clearCurrentUser() {
    // Location updates stop first, then the user and token go, with the ApiClient's token set to
    // null, then the persisted session is cleared, and the connections are torn down last.
    mLocationManager.stopLocationUpdates();

    setCurrentUser(null);
    setSessionToken(null);

    clearCachedSession();
    disconnect();
  }

  public void configureUserSession(final WellaNorUser user, final String token, final String subDomain) {
    // Clearing first tears down any existing connection and cached session before the new user
    // connects. A null or empty subdomain keeps the previous one.
    clearCurrentUser();

    if (!TextUtils.isEmpty(subDomain)) {
      setSubDomain(subDomain);
    }

    initUserSession(user, token);
  }

  public void connect() {
    // Opens the socket connection, and starts the presence receiver only when pre-streaming is
    // enabled in the configuration.
    mPusherManager.connect();

    if (mConfiguration.isAudioPreStreamEnabled) {
      mOptimisticReceiverManager.start();
    }
  }

  void declineChannelInvitation(final WellaNorChannel channel) throws WellaNorException {
    // Declining means removing the current user from the channel.
    removeUserFromChannel(getCurrentUser(), channel);
  }

  void declineChannelInvitation(final WellaNorChannel channel, final WellaNorRemoveCallback<WellaNorUser> callback) {
    // Same removal with a callback; the callback receives the current user.
    removeUserFromChannel(getCurrentUser(), channel, callback);
  }

  void dispatchSendOptimisticCommand(String command) {
    // Thin instance wrapper over the static native command call.
    sendOptimisticReceiverCommand(command);
  }

  <V> V execute(final EventType eventType, final Call<V> call) throws WellaNorException {
    // A non-2xx reply becomes an API exception built from the Response and eventType. For Void
    // calls the body is null, so success is just a normal return.
    try {
      final Response<V> raw = call.execute();

      if (!raw.isSuccess()) {
        throw mApiExceptionFactory.createApiException(raw, eventType);
      }

      return raw.body();
    } catch (IOException ioException) {
      // Transport failures are wrapped as a plain WellaNorException, never a
      // WellaNorApiException. logout relies on this to tell a server reply from a lost
      // connection.
      throw new WellaNorException(ioException);
    }
  }

  <V> V execute(final Call<V> call) throws WellaNorException {
    // DEFAULT is used for calls that do not name an event type.
    return execute(EventType.DEFAULT, call);
  }

  <V> void execute(final EventType eventType, final Call<V> call, final ResultCallback<V> callback) {
    // Both callback paths deliver exactly one of result or exception, never both.
    call.enqueue(new Callback<V>() {
      @Override
      public void onFailure(Throwable error) {
        // As with the synchronous path, a failed transport is wrapped as a plain
        // WellaNorException, not an API exception.
        callback.onResult(null, new WellaNorException(error));
      }

      @Override
      public void onResponse(Response<V> response, Retrofit retrofit) {
        // An HTTP error reply is reported as an API exception, not as onFailure.
        if (response.isSuccess()) {
          callback.onResult(response.body(), null);
        } else {
          callback.onResult(null, mApiExceptionFactory.createApiException(response, eventType));
        }
      }
    });
  }

  <V> void execute(final Call<V> call, final ResultCallback<V> callback) {
    execute(EventType.DEFAULT, call, callback);
  }

  <V> Response<V> executeRaw(final EventType eventType, final Call<V> call) throws WellaNorException {
    // Same error rules as execute, but returns the whole Response for callers that build
    // PaginatedResponse from it.
    try {
      final Response<V> raw = call.execute();

      if (!raw.isSuccess()) {
        throw mApiExceptionFactory.createApiException(raw, eventType);
      }

      return raw;
    } catch (IOException ioException) {
      throw new WellaNorException(ioException);
    }
  }

  <V> Response<V> executeRaw(final Call<V> call) throws WellaNorException {
    // DEFAULT is used for unnamed requests such as getChannels, getUsers and searchUsers.
    return executeRaw(EventType.DEFAULT, call);
  }

  <V> void executeRaw(final EventType eventType, final Call<V> call, final ResultCallback<Response<V>> callback) {
    // Asynchronous form; on success the callback gets the whole Response.
    call.enqueue(new Callback<V>() {
      @Override
      public void onFailure(Throwable error) {
        callback.onResult(null, new WellaNorException(error));
      }

      @Override
      public void onResponse(Response<V> response, Retrofit retrofit) {
        if (response.isSuccess()) {
          callback.onResult(response, null);
        } else {
          callback.onResult(null, mApiExceptionFactory.createApiException(response, eventType));
        }
      }
    });
  }

  <V> void executeRaw(final Call<V> call, final ResultCallback<Response<V>> callback) {
    // DEFAULT event type.
    executeRaw(EventType.DEFAULT, call, callback);
  }

  WellaNorMessage fulfillMessage(final WellaNorMessage source) throws WellaNorException {
    // Channel messages are checked first. A message that already has its channel or partner, or is
    // neither kind, is returned unchanged and no request is made.
    WellaNorMessage message = source;

    if (message.channel == null && message.isChannelMessage()) {
      message = fulfillChannelMessage(message);
    } else if (message.partner == null && message.isConversationMessage()) {
      message = fulfillUserMessage(message);
    }

    return message;
  }

  void fulfillMessage(final WellaNorMessage source, final WellaNorFetchCallback<WellaNorMessage> callback) {
    // Mirrors the blocking form. When nothing is missing, the callback runs at once on the calling
    // thread.
    if (source.channel == null && source.isChannelMessage()) {
      fulfillChannelMessage(source, callback);
    } else if (source.partner == null && source.isConversationMessage()) {
      fulfillUserMessage(source, callback);
    } else {
      callback.onFetchComplete(source, null);
    }
  }

  public WellaNorAppDetails getAppDetails() throws WellaNorException {
    // App-level details, using the DEFAULT event type.
    final Call<WellaNorAppDetails> call = getApi().getAppDetails();

    return execute(call);
  }

  public void getAppDetails(final WellaNorFetchCallback<WellaNorAppDetails> callback) {
    final Call<WellaNorAppDetails> call = getApi().getAppDetails();

    // handleAppDetails forwards the result and exception as they are.
    execute(call, (result, exception) -> {
      handleAppDetails(callback, result, exception);
    });
  }

  /**
   * Attaches the channel or conversation partner to each message of the missed message histories, fetching them when
   * they are not cached, and groups the messages by channel or user id.
   */
  static class MessagesFetchTask extends AsyncTask<Void, Void, Map<String, List<WellaNorMessage>>> {

    /**
     * Holds the caller's callback until onPostExecute, which passes it the grouped map.
     */
    private WellaNorFetchCallback<PaginatedResponse<Map<String, List<WellaNorMessage>>>> callback;
    private WellaNorClient client;
    /**
     * Built from the Response in the constructor, so it is captured before the background work
     * starts.
     */
    private Pagination pagination;
    /**
     * Body of the missed-messages reply; each history holds the messages of one channel or
     * conversation.
     */
    private List<WellaNorMessageHistory> histories;

    public MessagesFetchTask(final WellaNorClient client, final Response<List<WellaNorMessageHistory>> response,
                             final WellaNorFetchCallback<PaginatedResponse<Map<String, List<WellaNorMessage>>>> callback) {
      // Runs on the calling thread, so the body and the pagination are read before the background
      // work begins.
      this.client = client;
      this.histories = response.body();
      this.pagination = new Pagination(response);
      this.callback = callback;
    }

    @Override
    protected Map<String, List<WellaNorMessage>> doInBackground(Void... params) {
      // Results are keyed by channel id or user id. If two histories resolve to the same key, the
      // later one replaces the earlier one in the map.
      Map<String, List<WellaNorMessage>> parsed = new HashMap<>();

      for (final WellaNorMessageHistory history : histories) {
        // The first message decides whether the whole history is treated as channel or
        // conversation.
        final WellaNorMessage historyMessage = history.messages.get(0);

        if (historyMessage.isChannelMessage()) {
          // For a channel history, the history id is used as the channel id; the cache is tried
          // before the network.
          WellaNorChannel channel = ((SessionCache) client.getCache()).getChannel(history.id);

          if (channel == null) {
            try {
              // A blocking network call is acceptable here because doInBackground runs off the
              // main thread. getChannel also caches what it fetches, and any failure leaves
              // channel null.
              channel = client.getChannel(history.id);
            } catch (Exception ignored) {
            }
          }

          // A history whose channel cannot be found is dropped from the result without any error.
          if (channel != null) {
            List<WellaNorMessage> messages = new ArrayList<>();

            for (final WellaNorMessage message : history.messages) {
              message.channel = channel;
              messages.add(message);
            }

            parsed.put(channel.id, messages);
          }
        } else if (historyMessage.isConversationMessage()) {
          // For a conversation, the partner id comes from the first message's conversationId, not
          // from the history id.
          WellaNorUser user = ((SessionCache) client.getCache()).getUser(historyMessage.conversationId);

          if (user == null) {
            try {
              // Failures are swallowed; a partner that cannot be found drops the whole history.
              user = client.getUser(historyMessage.conversationId);
            } catch (Exception ignored) {
            }
          }

          // Every message in the history gets the same partner object.
          if (user != null) {
            List<WellaNorMessage> messages = new ArrayList<>();

            for (final WellaNorMessage message : history.messages) {
              message.partner = user;
              messages.add(message);
            }

            parsed.put(user.id, messages);
          }
        }
      }

      return parsed;
    }

    @Override
    protected void onPostExecute(Map<String, List<WellaNorMessage>> result) {
      // Runs on the main thread. The exception is always null, since lookup failures only drop
      // histories.
      super.onPostExecute(result);

      if (callback != null) {
        callback.onFetchComplete(new PaginatedResponse<>(result, pagination), null);
      }
    }
  }

  public static boolean NotifyReceivedRemoteMessage(final RemoteMessage message) {
    // False means the message was not dispatched: no active session, not a WellaNor message, or
    // the event could not be built.
    if (!isUserSessionActive() || !isWellaNorMessage(message)) {
      return false;
    }

    WellaNorEvent event = null;

    try {
      // Event type and payload come straight from the push data and are not validated here.
      final Map<String, String> data = message.getData();
      final String type = data.get("event");
      final String payload = data.get("data");
      // Used when the push has no priority or its value is not an integer: "x" gives 3, while "1"
      // gives 1.
      int priority = 3;

      if (data.containsKey("priority")) {
        try {
          priority = Integer.parseInt(data.get("priority"));
        } catch (Exception ignored) {
        }
      }

      // Any exception while building the event leaves event null, so the method returns false and
      // nothing is dispatched.
      event = new WellaNorEvent(type, payload, priority);
    } catch (Exception ignored) {
    }

    if (event != null) {
      // Pushes share the EventDispatcher with socket events, so the listeners set through the
      // setters receive them the same way.
      getInstance().getEventManager().dispatchEvent(event);
      return true;
    }

    return false;
  }

  private static void handleAppDetails(final WellaNorFetchCallback<WellaNorAppDetails> callback, final WellaNorAppDetails response,
                                       final WellaNorException exception) {
    // Result and exception pass through unchanged; only a null callback is ignored.
    if (callback == null) return;

    callback.onFetchComplete(response, exception);
  }

  private static void handlePaginatedResponse(final WellaNorFetchCallback callback, final Response response, final WellaNorException exception) {
    // Generic page wrapper used for attachments; the raw Response is wrapped only on success.
    if (callback == null) return;

    callback.onFetchComplete(exception == null ? new PaginatedResponse<>(response) : null, exception);
  }

  private static void handleChannelMessagesPage(final WellaNorFetchCallback callback, final WellaNorChannel channel,
                                                final Response<List<WellaNorMessage>> response, final WellaNorException exception) {
    // On success every message gets the requested channel object before the page is built,
    // matching the blocking getChannelMessages.
    if (callback == null) return;

    PaginatedResponse<List<WellaNorMessage>> parsed = null;

    if (exception == null) {
      final List<WellaNorMessage> messages = response.body();

      for (final WellaNorMessage message : messages) {
        message.channel = channel;
      }

      parsed = new PaginatedResponse<>(response, messages);
    }

    callback.onFetchComplete(parsed, exception);
  }

  private static void handleChannelInvitationResult(final WellaNorChannelInvitationCallback callback, final List<WellaNorChannelUser> result,
                                                    final WellaNorException exception) {
    // Each handler below checks for a null callback and passes the result and exception through.
    if (callback != null) callback.onChannelInvitationCompleted(result, exception);
  }

  private static void handleChannelRequestResult(final WellaNorChannelRequestCallback callback, final WellaNorChannelUser result,
                                                 final WellaNorException exception) {
    // Used by acceptUserRequestForChannel.
    if (callback != null) callback.onChannelRequestCompleted(result, exception);
  }

  private static void handleChannelSubscriptionResult(final WellaNorChannelSubscriptionCallback callback, final WellaNorChannel result,
                                                      final WellaNorException exception) {
    // Reports subscribe results.
    if (callback != null) callback.onSubscribedToChannelEvents(result, exception);
  }

  private static void handleChannelUsersPage(final WellaNorFetchCallback callback, final Response<List<WellaNorChannelUser>> response,
                                             final WellaNorException exception) {
    // Wraps a members page on success.
    if (callback == null) return;

    callback.onFetchComplete(exception == null ? new PaginatedResponse<>(response) : null, exception);
  }

  private static void handleTeamsResponse(final WellaNorTeamsRequestCallback callback, final JsonObject response,
                                          final WellaNorException exception) {
    // Transport and HTTP errors come first; GraphQL errors in a 2xx reply become the API
    // exception.
    if (callback == null) return;

    if (exception != null) {
      callback.onTeamsRetrieved(null, exception);
      return;
    }

    final GraphQLResponse<WellaNorTeamsResponse> parsedResponse = WellaNorTeamsResponse.parse(response);

    if (parsedResponse.errors.isEmpty()) {
      callback.onTeamsRetrieved(parsedResponse.data, null);
    } else {
      callback.onTeamsRetrieved(null, parsedResponse.getApiException());
    }
  }

  private static void handleUserMessagesResponse(final WellaNorFetchCallback callback, final MessagesPageCursor user,
                                                 final JsonObject response, final WellaNorException exception) {
    // The cursor object, named user here, parses the GraphQL reply and decides whether it
    // succeeded.
    if (callback == null) return;

    if (exception != null) {
      callback.onFetchComplete(null, exception);
      return;
    }

    final WellaNorUserMessageResponse parsedResponse = user.parseMessagesPage(response);

    if (parsedResponse.isSuccessful()) {
      callback.onFetchComplete(parsedResponse, null);
    } else {
      callback.onFetchComplete(null, parsedResponse.getErrorAsException());
    }
  }

  private static void handleUsersPage(final WellaNorFetchCallback callback, final Response<List<WellaNorChannelUser>> response,
                                      final WellaNorException exception) {
    // Used for channel invitation pages.
    if (callback == null) return;

    callback.onFetchComplete(exception == null ? new PaginatedResponse<>(response) : null, exception);
  }

  private static void handleVerificationRequestResponse(final WellaNorVerificationRequestCallback callback, final JsonObject response,
      final WellaNorException exception) {
    // Splits failures the same way as the other GraphQL handlers.
    if (callback == null) return;

    if (exception != null) {
      callback.onVerificationRequested(null, exception);
      return;
    }

    final GraphQLResponse<WellaNorVerificationRequestResponse> parsedResponse = WellaNorVerificationRequestResponse.parse(response);

    if (parsedResponse.errors.isEmpty()) {
      callback.onVerificationRequested(parsedResponse.data, null);
    } else {
      callback.onVerificationRequested(null, parsedResponse.getApiException());
    }
  }

  private static void handleVerificationResponse(final WellaNorVerificationCallback callback, final JsonObject response,
      final WellaNorException exception) {
    // Reports the outcome of a submitted verification code.
    if (callback == null) return;

    if (exception != null) {
      callback.onVerificationCompleted(null, exception);
      return;
    }

    final GraphQLResponse<WellaNorVerificationResponse> parsedResponse = WellaNorVerificationResponse.parse(response);

    if (parsedResponse.errors.isEmpty()) {
      callback.onVerificationCompleted(parsedResponse.data, null);
    } else {
      callback.onVerificationCompleted(null, parsedResponse.getApiException());
    }
  }

  private void handleVerifiedRegistrationResponse(final WellaNorVerifiedRegistrationCallback callback, final JsonObject response,
      final WellaNorException exception) {
    // An instance method because a successful reply may start a session. With no callback, nothing
    // is parsed and no session is configured.
    if (callback == null) return;

    if (exception != null) {
      callback.onVerifiedRegistrationCompleted(null, exception);
      return;
    }

    final GraphQLResponse<WellaNorRegistrationResponse> parsedResponse = WellaNorRegistrationResponse.parse(response);

    if (parsedResponse.errors.isEmpty()) {
      WellaNorSession session = parsedResponse.data.session;

      if (session != null) {
        // The session is in place before the callback runs, so the callback can already see the
        // new current user.
        configureUserSession(session.user, session.token, session.app.subdomain);
      }

      callback.onVerifiedRegistrationCompleted(parsedResponse.data, null);
    } else {
      callback.onVerifiedRegistrationCompleted(null, parsedResponse.getApiException());
    }
  }

  private static void handleChannelRequestCompletion(final WellaNorChannelRequestCallback callback, WellaNorChannelUser channelUser,
                                                     final WellaNorException exception) {
    // Used by requestToJoinChannel.
    if (callback != null) callback.onChannelRequestCompleted(channelUser, exception);
  }

  private static void handleChannelRequestsPage(final WellaNorFetchCallback callback, final Response<List<WellaNorChannelUser>> response,
                                                final WellaNorException exception) {
    // Wraps a pending requests page on success.
    if (callback == null) return;

    callback.onFetchComplete(exception == null ? new PaginatedResponse<>(response) : null, exception);
  }

  private static void handleInvitationsResponse(final WellaNorInvitationCallback callback, final JsonObject response, final WellaNorException exception) {
    // Reports team invitations, with the same GraphQL error handling.
    if (callback == null) return;

    if (exception != null) {
      callback.onInvitationsRequestCompleted(null, exception);
      return;
    }

    final GraphQLResponse<WellaNorInvitationResponse> parsedResponse = WellaNorInvitationResponse.parse(response);

    if (parsedResponse.errors.isEmpty()) {
      callback.onInvitationsRequestCompleted(parsedResponse.data, null);
    } else {
      callback.onInvitationsRequestCompleted(null, parsedResponse.getApiException());
    }
  }

  private static void handleInvitedChannelsPage(final WellaNorFetchCallback callback, final Response<List<WellaNorChannel>> response,
                                                final WellaNorException exception) {
    // Wraps an invited channels page on success.
    if (callback == null) return;

    callback.onFetchComplete(exception == null ? new PaginatedResponse<>(response) : null, exception);
  }

  private static void handleMessagesSincePage(final WellaNorFetchCallback callback, final Response<List<WellaNorMessageHistory>> response,
                                              final WellaNorException exception) {
    // The background task is started even when callback is null; it then does its lookups and
    // caching without anyone to notify.
    if (exception == null) {
      // getInstance is read here, so the task belongs to the client that exists when the reply
      // arrives.
      new MessagesFetchTask(getInstance(), response, callback).execute();
    } else if (callback != null) {
      callback.onFetchComplete(null, exception);
    }
  }

  private static void notifyChannelMessageCreated(final WellaNorCreateCallback callback, final WellaNorChannel channel,
                                                  final WellaNorMessage message, final WellaNorException exception) {
    // Used for attachment uploads; on success it attaches the channel but, unlike
    // onChannelMessageCreated, does not set message.user.
    if (callback == null) return;

    WellaNorMessage updatedMessage = message;

    if (exception == null) {
      updatedMessage.channel = channel;
    }

    callback.onCreateComplete(updatedMessage, exception);
  }

  private void onChannelMessageCreated(final WellaNorCreateCallback callback, final WellaNorChannel channel,
                                       final WellaNorMessage message, final WellaNorException exception) {
    // Text messages get the current user, read when the reply arrives, and the channel, only on
    // success.
    if (callback == null) return;

    if (exception == null) {
      message.user = getCurrentUser();
      message.channel = channel;
    }

    callback.onCreateComplete(message, exception);
  }

  private static void notifyUserMessageCreated(final WellaNorCreateCallback callback, WellaNorUser user, final WellaNorMessage message,
                                               final WellaNorException exception) {
    // On failure the callback gets a null message together with the exception.
    if (callback == null) return;

    WellaNorMessage updatedMessage = null;

    if (exception == null) {
      updatedMessage = message;
      updatedMessage.partner = user;
    }

    callback.onCreateComplete(updatedMessage, exception);
  }

  private void onChannelUpdateResult(final WellaNorUpdateCallback callback, final WellaNorChannel result,
                                     final WellaNorException exception) {
    // Caching happens even with a null callback, so the cache stays current for fire-and-forget
    // updates.
    if (exception == null) {
      ((SessionCache) mCache).putChannel(result);
    }

    if (callback != null) callback.onUpdateComplete(result, exception);
  }

  private void onChannelUpdated(final WellaNorUpdateCallback callback, final WellaNorChannel result,
                                final WellaNorException exception) {
    // Same rule as onChannelUpdateResult, used for field updates.
    if (exception == null) {
      ((SessionCache) mCache).putChannel(result);
    }

    if (callback != null) callback.onUpdateComplete(result, exception);
  }

  private void onMessageUpdated(final WellaNorUpdateCallback callback, final WellaNorMessage original,
                                final WellaNorMessage updated, final WellaNorException exception) {
    // On failure the caller gets back the original message; on success the server's copy with the
    // channel and partner carried over or looked up in the cache.
    if (callback == null) return;

    WellaNorMessage result = original;

    if (exception == null) {
      final WellaNorMessage message = updated;
      message.channel = original.channel;
      message.partner = original.partner;

      if (message.channel == null && message.isChannelMessage()) {
        message.channel = ((SessionCache) mCache).getChannel(message.channelId);
      }
      if (message.partner == null && message.isConversationMessage()) {
        message.partner = ((SessionCache) mCache).getUser(message.conversationId);
      }

      result = updated;
    }

    callback.onUpdateComplete(result, exception);
  }

  private static void handleUnsubscribeResult(final WellaNorChannelSubscriptionCallback callback, final WellaNorChannel result,
                                              final WellaNorException exception) {
    // Sent to the unsubscribe method, not the subscribe one.
    if (callback != null) callback.onUnsubscribeFromChannelEvents(result, exception);
  }

  private void onChannelCreateResult(final WellaNorCreateCallback callback, final WellaNorChannel result,
                                     final WellaNorException exception) {
    // Direct channel creation; caches on success even without a callback.
    if (exception == null) {
      ((SessionCache) mCache).putChannel(result);
    }

    if (callback != null) callback.onCreateComplete(result, exception);
  }

  private void onChannelCreated(final WellaNorCreateCallback callback, final WellaNorChannel result,
                                final WellaNorException exception) {
    // Regular channel creation; caches on success.
    if (exception == null) {
      ((SessionCache) mCache).putChannel(result);
    }

    if (callback != null) callback.onCreateComplete(result, exception);
  }

  private void onChannelFetched(final WellaNorFetchCallback callback, final WellaNorChannel result,
                                final WellaNorException exception) {
    // Caches the fetched channel. fulfillChannelMessage's asynchronous path depends on this to
    // fill the cache.
    if (exception == null) {
      ((SessionCache) mCache).putChannel(result);
    }

    if (callback != null) callback.onFetchComplete(result, exception);
  }

  private void onChannelJoined(final WellaNorJoinChannelCallback callback, final WellaNorChannel result,
                               final WellaNorException exception) {
    // The joined channel is cached, but the callback receives only the exception.
    if (exception == null) {
      ((SessionCache) mCache).putChannel(result);
    }

    if (callback != null) callback.onJoinChannelComplete(exception);
  }

  private void onChannelRemoved(final WellaNorChannel result, final WellaNorRemoveCallback callback, final Void response,
                                final WellaNorException exception) {
    // The argument channel is passed to the callback, since a delete returns no body.
    if (exception == null) {
      ((SessionCache) mCache).removeChannel(result.id);
    }

    if (callback != null) callback.onRemoveCompleted(result, exception);
  }

  private void onLoginResponse(final WellaNorLoginCallback callback, final WellaNorLoginResponse response, final WellaNorException exception) {
    // On success the session is started before the callback runs. On failure nothing is cleared,
    // so an earlier session stays.
    if (exception == null) {
      initUserSession(response.getUser(), response.token);
      if (callback != null) callback.onLoginComplete(response.getUser(), response.token, null);
    } else {
      if (callback != null) callback.onLoginComplete(null, null, exception);
    }
  }

  private void onLoginUserResult(final String token, final WellaNorLoginCallback callback, final WellaNorUser result,
                                 final WellaNorException exception) {
    // Token login: a failure clears the token set before the request as well as any cached
    // session.
    if (exception == null) {
      initUserSession(result, token);
      if (callback != null) callback.onLoginComplete(result, token, null);
    } else {
      clearCurrentUser();
      if (callback != null) callback.onLoginComplete(null, null, exception);
    }
  }

  private void onLogoutResponse(final WellaNorLogoutCallback callback, final Void response, final WellaNorException exception) {
    // Clears the session on success or on a server-side error. A plain WellaNorException from a
    // transport failure keeps it. The callback runs in every case.
    if (exception == null || exception instanceof WellaNorApiException) {
      clearCurrentUser();
    }

    if (callback != null) callback.onLogoutComplete(exception);
  }

  private void onMessageFetched(final WellaNorFetchCallback callback, final WellaNorMessage result,
                                final WellaNorException exception) {
    // On success the message goes through fulfillMessage, which invokes the callback itself.
    if (exception == null) {
      fulfillMessage(result, callback);
    } else if (callback != null) {
      callback.onFetchComplete(null, exception);
    }
  }

  private static void onMessageMetaRemoved(final WellaNorUpdateCallback callback, final WellaNorMessage original,
                                           final List<String> keys, final Void response, final WellaNorException exception) {
    // Edits are made on the copy built by the copy constructor, and the copy is what the callback
    // receives on success.
    if (callback == null) return;

    WellaNorMessage result = original;

    if (exception == null) {
      result = new WellaNorMessage(original);

      if (result.data != null) {
        for (String key : keys) result.data.remove(key);
      }
    }

    callback.onUpdateComplete(result, exception);
  }

  private static void onMessageRemoved(final WellaNorRemoveCallback callback, final WellaNorMessage original,
                                       final Void response, final WellaNorException exception) {
    // The callback receives the original message, since delete returns no body.
    if (callback != null) callback.onRemoveCompleted(original, exception);
  }

  private static void onNotificationTokenRegisteredResult(final WellaNorNotificationRegistrationCallback callback, final WellaNorNotificationToken result,
                                                          final Void response, final WellaNorException exception) {
    // Hands back the token that was sent.
    if (callback != null) callback.onNotificationTokenRegistered(result, exception);
  }

  private static void onNotificationTokenUnregisteredResult(final WellaNorNotificationRegistrationCallback callback, final Void response,
                                                            final WellaNorException exception) {
    // Only the exception is reported.
    if (callback != null) callback.onNotificationTokenUnregistered(exception);
  }

  private static void onPasswordResetResult(final WellaNorPasswordResetCallback callback, final Void response, final WellaNorException exception) {
    // Only the exception is reported.
    if (callback != null) callback.onPasswordResetComplete(exception);
  }

  private static void onPermissionsUpdated(final WellaNorUpdatePermissionsCallback callback, final Void response,
                                           final WellaNorException exception) {
    // Only the exception is reported.
    if (callback != null) callback.onPermissionsUpdated(exception);
  }

  private static void onRegistrationResult(final WellaNorRegistrationCallback callback, final String name, final String emailAddress, final Void result,
                                           final WellaNorException exception) {
    // Passes back the submitted name and email with the exception.
    if (callback != null) callback.onRegistrationComplete(name, emailAddress, exception);
  }

  private void onUserFetched(final WellaNorFetchCallback callback, final WellaNorUser result,
                             final WellaNorException exception) {
    // Checks for a non-null result rather than a null exception; a failed request gives a null
    // result, so nothing is cached then.
    if (result != null) {
      ((SessionCache) mCache).putUser(result);
      if (result.equals(mCurrentUser)) {
        updateCurrentUser(result);
      }
    }

    if (callback != null) callback.onFetchComplete(result, exception);
  }

  private static void onUserMessageCreateResult(final WellaNorCreateCallback callback, WellaNorUser partner, final WellaNorMessage result,
                                                final WellaNorException exception) {
    // On success the partner is attached to the server message; on failure the message is null.
    if (callback == null) return;

    WellaNorMessage message = null;

    if (exception == null) {
      message = result;
      message.partner = partner;
    }

    callback.onCreateComplete(message, exception);
  }

  private static void onUserMetaRemoved(final WellaNorUpdateCallback callback, final WellaNorUser original, final List<String> keys,
                                        final Void response, final WellaNorException exception) {
    // Returns a copy built by the copy constructor with the keys removed on success, and the
    // original user on failure.
    if (callback == null) return;

    WellaNorUser result = original;

    if (exception == null) {
      result = new WellaNorUser(original);

      if (result.data != null) {
        for (String key : keys) result.data.remove(key);
      }
    }

    callback.onUpdateComplete(result, exception);
  }

  private static void onUserRemoved(final WellaNorRemoveCallback callback, final WellaNorUser result, final Void response,
                                    final WellaNorException exception) {
    // The user that was passed in is returned, since the delete has no body.
    if (callback != null) callback.onRemoveCompleted(result, exception);
  }

  private void onUserUpdateResult(final WellaNorUpdateCallback callback, final WellaNorUser result, final WellaNorException exception) {
    // Refreshes the cache and, if the user equals the current user, the persisted session.
    if (exception == null) {
      ((SessionCache) mCache).putUser(result);
      if (result.equals(mCurrentUser)) {
        updateCurrentUser(result);
      }
    }

    if (callback != null) callback.onUpdateComplete(result, exception);
  }

  private void onUserUpdated(final WellaNorUpdateCallback callback, final WellaNorUser result, final WellaNorException exception) {
    // Same refresh as onUserUpdateResult, used for field updates.
    if (exception == null) {
      ((SessionCache) mCache).putUser(result);
      if (result.equals(mCurrentUser)) {
        updateCurrentUser(result);
      }
    }

    if (callback != null) callback.onUpdateComplete(result, exception);
  }

  private static void attachChannelToMessage(WellaNorMessage message, WellaNorFetchCallback callback, WellaNorChannel channel, WellaNorException exception) {
    // The channel is assigned even when the fetch failed, in which case it is set to the null
    // result, but on failure the callback gets null rather than the message.
    message.channel = channel;

    if (exception == null) {
      callback.onFetchComplete(message, null);
      return;
    }

    callback.onFetchComplete(null, exception);
  }

  private static void attachPartnerToMessage(WellaNorMessage message, WellaNorFetchCallback callback, WellaNorUser user, WellaNorException exception) {
    // Same pattern for the conversation partner.
    message.partner = user;

    if (exception == null) {
      callback.onFetchComplete(message, null);
      return;
    }

    callback.onFetchComplete(null, exception);
  }

  private static void dispatchPlaybackEvent(int event, String messageId) {
    WellaNorClient client = WellaNorClient.getInstance();

    // Codes 1 to 9 each map to one player callback; for example 3 calls onPlaybackPaused. Any
    // other value, including 0 and negatives, goes to onPlaybackFailed with the code, so 12 gives
    // onPlaybackFailed(id, 12).
    switch (event) {
      case 1:
        client.getMessagePlayer().onPlaybackStarted(messageId);
        break;
      case 2:
        client.getMessagePlayer().onPlaybackFinished(messageId);
        break;
      case 3:
        client.getMessagePlayer().onPlaybackPaused(messageId);
        break;
      case 4:
        client.getMessagePlayer().onPlaybackResumed(messageId);
        break;
      case 5:
        client.getMessagePlayer().onPlaybackInterrupted(messageId);
        break;
      case 6:
        client.getMessagePlayer().onPlaybackInterruptionEnded(messageId);
        break;
      case 7:
        client.getMessagePlayer().onDownloadRequested(messageId);
        break;
      case 8:
        client.getMessagePlayer().onDownloadStarted(messageId);
        break;
      case 9:
        client.getMessagePlayer().onDownloadFinished(messageId);
        break;
      default:
        client.getMessagePlayer().onPlaybackFailed(messageId, event);
        break;
    }
  }

  private static void dispatchRecordingState(final int state) {
    WellaNorClient client = WellaNorClient.getInstance();
    // Code 1 calls onRecordingStarted and 2 calls onRecordingFinished; any other code is passed to
    // onRecordingFailed.
    switch (state) {
      case 1:
        client.getMessageRecorder().onRecordingStarted();
        break;
      case 2:
        client.getMessageRecorder().onRecordingFinished();
        break;
      default:
        client.getMessageRecorder().onRecordingFailed(state);
    }
  }

  private static void dispatchUploadEvent(final int event, final String messageId) {
    WellaNorClient client = WellaNorClient.getInstance();
    // Codes 1 to 3 are the upload stages in the order started, connected, finished; anything else
    // is reported as a failure carrying the code.
    switch (event) {
      case 1:
        client.getMessageRecorder().onUploadStarted(messageId);
        break;
      case 2:
        client.getMessageRecorder().onUploadConnected(messageId);
        break;
      case 3:
        client.getMessageRecorder().onUploadFinished(messageId);
        break;
      default:
        client.getMessageRecorder().onUploadFailed(messageId, event);
    }
  }

  private void cacheChannelsPage(final WellaNorFetchCallback callback, final Response<List<WellaNorChannel>> response,
                                 final WellaNorException exception) {
    // Every channel on the page is cached before the page is handed on, even when there is no
    // callback.
    PaginatedResponse<List<WellaNorChannel>> parsed = null;

    if (exception == null) {
      for (final WellaNorChannel channel : response.body()) {
        ((SessionCache) mCache).putChannel(channel);
      }
      parsed = new PaginatedResponse<>(response);
    }

    if (callback != null) callback.onFetchComplete(parsed, exception);
  }

  private void cacheSearchedUsersPage(final WellaNorFetchCallback callback, final Response<List<WellaNorUser>> response,
                                      final WellaNorException exception) {
    // Users found by search are cached on success.
    PaginatedResponse<List<WellaNorUser>> parsed = null;

    if (exception == null) {
      ((SessionCache) mCache).putUsers(response.body());
      parsed = new PaginatedResponse<>(response);
    }

    if (callback != null) callback.onFetchComplete(parsed, exception);
  }

  private void cacheUsersPage(final WellaNorFetchCallback callback, final Response<List<WellaNorUser>> response,
                              final WellaNorException exception) {
    // Caches the users page on success.
    PaginatedResponse<List<WellaNorUser>> parsed = null;

    if (exception == null) {
      ((SessionCache) mCache).putUsers(response.body());
      parsed = new PaginatedResponse<>(response);
    }

    if (callback != null) callback.onFetchComplete(parsed, exception);
  }

  private WellaNorMessage fulfillChannelMessage(final WellaNorMessage source) throws WellaNorException {
    // Looks in the cache first and falls back to getChannel, which fetches and caches the channel
    // and throws on failure.
    final WellaNorChannel channel = ((SessionCache) getCache()).getChannel(source.channelId);
    source.channel = channel != null ? channel : getChannel(source.channelId);

    return source;
  }

  private void fulfillChannelMessage(final WellaNorMessage source, final WellaNorFetchCallback<WellaNorMessage> callback) {
    // A cache hit completes at once on the calling thread; a miss makes an asynchronous getChannel
    // call, which caches the result before attachChannelToMessage runs.
    final WellaNorChannel cachedChannel = ((SessionCache) getCache()).getChannel(source.channelId);

    if (cachedChannel != null) {
      source.channel = cachedChannel;

      callback.onFetchComplete(source, null);
    } else {
      getChannel(source.channelId, (channel, exception) -> {
        attachChannelToMessage(source, callback, channel, exception);
      });
    }
  }

  private WellaNorMessage fulfillUserMessage(final WellaNorMessage source) throws WellaNorException {
    // Cache first, then a blocking getUser, which also caches the user.
    final WellaNorUser user = ((SessionCache) getCache()).getUser(source.conversationId);
    source.partner = user != null ? user : getUser(source.conversationId);

    return source;
  }

  private void fulfillUserMessage(final WellaNorMessage source, final WellaNorFetchCallback<WellaNorMessage> callback) {
    // A cache hit completes at once; otherwise the partner is fetched and then attached.
    final WellaNorUser user = ((SessionCache) getCache()).getUser(source.conversationId);

    if (user != null) {
      source.partner = user;

      callback.onFetchComplete(source, null);
    } else {
      getUser(source.conversationId, (partner, exception) -> {
        attachPartnerToMessage(source, callback, partner, exception);
      });
    }
  }

  public void disconnect() {
    // Stops playback, recording and the presence receiver before closing the socket and the
    // protocol manager; clearCurrentUser relies on this to end all activity.
    mPlaybackManager.stop();
    mRecorderManager.stopRecording();
    mOptimisticReceiverManager.stop();
    mPusherManager.disconnect();
    mProtocolManager.stop();
  }

  private void registerBluetoothScoStateListener() {
    // Without a Bluetooth adapter no receiver is registered.
    if (BluetoothAdapter.getDefaultAdapter() == null) return;

    final int bluetoothPermission = mContext.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);
    final int audioSettingsPermission = mContext.checkCallingOrSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS);

    // Both permissions are checked once, during Initialize. If either is missing the receiver is
    // never registered, and granting it later has no effect until Reset and Initialize run again.
    if (bluetoothPermission == PackageManager.PERMISSION_GRANTED && audioSettingsPermission == PackageManager.PERMISSION_GRANTED) {
      final IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
      mBluetoothScoStateReceiver = new BroadcastReceiver() {

        private void onScoConnected() {
          // During SCO the playback stream switches to the voice-call stream and the native
          // recorder is reset.
          setAudioPlaybackStream(AudioManager.STREAM_VOICE_CALL);
          resetRecorder();
        }

        private void onScoDisconnected() {
          // Going back to the music stream also resets the recorder.
          setAudioPlaybackStream(AudioManager.STREAM_MUSIC);
          resetRecorder();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
          // The extra uses AudioManager's SCO states, where 0 is disconnected and 1 is connected.
          // Other values, such as connecting or error, fall through unchanged and default to 0 if
          // the extra is missing.
          switch (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0)) {
            case 0:
              // Only a disconnect that follows a recorded connect restores the music stream. From
              // INVALID, a disconnect just moves the state to DISCONNECTED.
              if (mBluetoothScoState == BLUETOOTH_SCO_STATE_CONNECTED) {
                runOnMainThread(() -> onScoDisconnected());
              }

              mBluetoothScoState = BLUETOOTH_SCO_STATE_DISCONNECTED;
              break;
            case 1:
              // Every connect broadcast switches the stream again, even when the state is already
              // CONNECTED.
              runOnMainThread(() -> onScoConnected());
              mBluetoothScoState = BLUETOOTH_SCO_STATE_CONNECTED;
              break;
          }
        }
      };

      mContext.registerReceiver(mBluetoothScoStateReceiver, filter);
    }
  }

  private static native void release();

  private void restoreCachedSession() {
    // With persistence off nothing is restored, even if an earlier configuration left data in the
    // store.
    if (mConfiguration.noPersistentSession) return;

    final String token = ((SessionCache) mCache).getToken();
    final WellaNorUser user = ((SessionCache) mCache).getCurrentUser();

    // Both token and user must be cached. The token is not checked with the server here, so a
    // stale token shows up only when a request fails.
    if (user != null && token != null) {
      setCurrentUser(user);
      setSessionToken(token);

      connect();
    }
  }

  private void unregisterBluetoothScoStateListener() {
    // Safe to call when nothing was registered; the field is reset so a second call does nothing.
    if (mBluetoothScoStateReceiver == null) return;

    mContext.unregisterReceiver(mBluetoothScoStateReceiver);
    mBluetoothScoStateReceiver = null;
  }

  private void updateCurrentUser(final WellaNorUser user) {
    // Persists the new user with the token already in use; cacheSession skips the write when
    // persistence is off.
    setCurrentUser(user);

    cacheSession(user, getSessionToken());
  }

  /**
   * Initializes the WellaNorClient. Does nothing if it is already initialized.
   *
   * @param context       any context; its application context is used
   * @param configuration Please see {@link WellaNorConfiguration} to configure the SDK.
   */
  public static void Initialize(final Context context, final WellaNorConfiguration configuration) throws MalformedURLException {
    // A second call returns at once, even with a different configuration. The server URL is
    // validated before any native setup runs.
    if (sInstance != null) return;
    if (!URLUtil.isValidUrl(configuration.getServerUrl())) throw new MalformedURLException();

    if (!isRobolectricTest()) {
      ContextUtils.a(context.getApplicationContext());
      ContextUtils.b();
      // The package name comes from the application context, while the cache directory comes from
      // the context that was passed in.
      init(context.getApplicationContext().getPackageName(), context.getCacheDir().getAbsolutePath(), configuration.getServerUrl(), configuration.appId, configuration.appKey,
              configuration.appSecret, configuration.verifySslCertificates);
    }

    // The container and the instance are built on every VM, tests included. sInstance is assigned
    // before the receiver is registered and the session is restored, so anything these start that
    // reaches getInstance finds this instance.
    final DependencyContainer dependencyContainer = new DependencyContainer(context.getApplicationContext(), configuration);
    sInstance = new WellaNorClient(dependencyContainer);
    sInstance.registerBluetoothScoStateListener();
    sInstance.restoreCachedSession();
  }

  public static void Reset() {
    // Clears the persisted session so that a later Initialize does not restore it, removes the SCO
    // receiver, and closes only the socket connection; the player, recorder and receivers that
    // disconnect also stops are not touched here.
    if (sInstance != null) {
      sInstance.clearCachedSession();
      sInstance.unregisterBluetoothScoStateListener();
      sInstance.getMessagePusher().disconnect();
    }

    if (!isRobolectricTest()) {
      // Native release runs only where native init ran.
      release();
    }

    sInstance = null;
    // The static block runs once per class load and is not re-run by a later Initialize. The
    // native libraries stay loaded for the rest of the process, so the flag keeps its value.
  }

}
