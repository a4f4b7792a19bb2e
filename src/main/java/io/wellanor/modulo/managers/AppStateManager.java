package io.wellanor.modulo.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.wellanor.modulo.event.LocalStateEvent;

/**
 * Tracks whether any of the app's activities is started. Each change is posted as a
 * {@link LocalStateEvent} and as a local broadcast that WellaNorService listens for.
 */
public class AppStateManager implements Application.ActivityLifecycleCallbacks {

    public static final String ACTION_APPLICATION_IN_FOREGROUND = "io.modulo.ptt.state.foreground";
    public static final String ACTION_APPLICATION_IN_BACKGROUND = "io.modulo.ptt.state.background";

    private static AppStateManager sInstance;

    private final Application mApplication;
    private int mStartedActivities;

    public static void init(Application application) {
        if (sInstance == null) {
            sInstance = new AppStateManager(application);
            application.registerActivityLifecycleCallbacks(sInstance);
        }
    }

    public static AppStateManager getInstance() {
        return sInstance;
    }

    private AppStateManager(Application application) {
        mApplication = application;
    }

    public boolean isAppInForeground() {
        return mStartedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedActivities++ == 0) {
            LocalStateEvent.postEnteredForegrountEvent();
            LocalBroadcastManager.getInstance(mApplication).sendBroadcast(new Intent(ACTION_APPLICATION_IN_FOREGROUND));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStartedActivities > 0 && --mStartedActivities == 0) {
            LocalStateEvent.postExitedForegrountEvent();
            LocalBroadcastManager.getInstance(mApplication).sendBroadcast(new Intent(ACTION_APPLICATION_IN_BACKGROUND));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
