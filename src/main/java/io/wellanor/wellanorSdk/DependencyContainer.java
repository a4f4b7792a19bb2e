/*
 * Holds the SDK's shared services for one app, builds each one on first request, and returns that
 * same instance afterward. Getters that take a WellaNorClient use it only on that first build, so
 * later calls ignore the argument. ApiClient receives the container's own configuration object.
 * The main-thread Handler is shared with the services built with one.
 */
package io.wellanor.wellanorSdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

class DependencyContainer implements WellaNorComponent{
    private WellaNorConfiguration configuration;
    private Context context;
    private Handler mainHandler;
    private WellaNorMessagePlayer messagePlayer;
    private OptimisticReceiverManager presenceManager;
    private SessionStore preferenceStore;
    private SocketFactoryProvider sslProvider;
    private WellaNorMessageRecorder messageRecorder;
    private WellaNorSocketListener typingManager;
    private ApiClient networkManager;
    private EventDispatcher reconnectManager;
    private WellaNorLocationManager locationManager;
    private QuicSupportManager deviceStateManager;
    
    DependencyContainer(Context context, WellaNorConfiguration configuration ) {
        // Keeping the application context avoids holding a shorter-lived context, such as an
        // activity, for the container's lifetime.
        this.context = context.getApplicationContext();
        this.configuration = configuration;
        // Left null so that the first getSslProvider call builds the provider.
        sslProvider = null;
    }
    
    public WellaNorConfiguration getConfiguration() {
        return this.configuration;
    }
    /**
     * Unlike the other getters, this returns a new receiver on every call.
     */
    public WellaNorDeviceStateReceiver createDeviceStateReceiver(WellaNorDeviceStateReceiver.Listener listener){
        return new WellaNorDeviceStateReceiver(listener);
    }
    public QuicSupportManager getDeviceStateManager(WellaNorClient client,QuicSupportManager.QuicStateListener listener) {
        if(deviceStateManager == null){
            deviceStateManager = new QuicSupportManager(client);
        }
        // This runs on every call, so each caller's listener is registered on the one shared
        // manager.
        deviceStateManager.addListener(listener);
        return deviceStateManager;
    }
    public EventDispatcher  getReconnectManager(WellaNorClient client) {
        if(reconnectManager == null)
            reconnectManager = new EventDispatcher(client, getMainHandler());
        return reconnectManager;
    }
    public Context getContext() {
        return this.context;
    }
    
    public WellaNorLocationManager getLocationManager(WellaNorClient client) {
        if(locationManager== null){
            locationManager =  new WellaNorLocationManager(client);
        }
        return locationManager;
    }

    public Handler getMainHandler() {
        if(mainHandler == null) {
            // Bound to the main looper, so work posted through it runs on the main thread.
            this.mainHandler = new Handler(context.getMainLooper());
        }
        return this.mainHandler;
    }

    public OptimisticReceiverManager getPresenceManager(WellaNorClient client) {
        if(presenceManager == null) {
            this.presenceManager = new OptimisticReceiverManager(client);
        }
        return this.presenceManager;
    }
    
    public WellaNorMessagePlayer getMessagePlayer(WellaNorClient client) {
        if(this.messagePlayer == null) {
            this.messagePlayer = new WellaNorMessagePlayer(client);
        }
        return this.messagePlayer;
    }
    
    public SessionStore getPreferenceStore() {
        if(preferenceStore == null){
            // MODE_PRIVATE limits the preferences file to this app; the SessionCache wrapper is
            // built once per container.
            SharedPreferences sharedPrefs = this.context.getSharedPreferences("WellaNorClient.pref", Context.MODE_PRIVATE);
            this.preferenceStore = new SessionCache(sharedPrefs);
        }
        return this.preferenceStore;
    }
    
    public WellaNorSocketListener getTypingManager(WellaNorClient client) {
        if(this.typingManager == null) {
            this.typingManager = new WellaNorSocketListener(client, getMainHandler());
        }
        return this.typingManager;
    }

    public  SocketFactoryProvider getSslProvider() {
        if(sslProvider == null)
            sslProvider = new TrustedSocketFactoryProvider(context);
        return this.sslProvider;
    }
    
     public WellaNorMessageRecorder getMessageRecorder(WellaNorClient client) {
        if(this.messageRecorder == null) {
            this.messageRecorder = new WellaNorMessageRecorder(client);
        }
        return this.messageRecorder;
    }

    public ApiClient getNetworkManager(WellaNorClient client) {
        if(networkManager == null) {
            // Passes the container's own configuration, so changes made by ApiClient.withSubdomain
            // show through getConfiguration.
            this.networkManager = new ApiClient(client, configuration);
        }
        return this.networkManager;
    }
}
