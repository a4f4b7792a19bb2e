package io.wellanor.modulo.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.android.AndroidInjection;

import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.base.BaseActivity;
import io.wellanor.modulo.activity.profile.ProfileActivity;
import io.wellanor.modulo.activity.settings.SettingsActivity;
import io.wellanor.modulo.fragment.channel.ConversationsFragment;
import io.wellanor.modulo.fragment.nav.NavigationDrawerFragment;
import io.wellanor.modulo.model.NavigationOption;
import io.wellanor.modulo.service.WellaNorService;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorNotificationToken;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.interfaces.WellaNorNotificationRegistrationCallback;

/**
 * The signed-in home screen: the conversation lists in the content area and the navigation drawer
 * beside them. It starts the voice service, which keeps the session connected.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.Listener {

    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setMessageBarEnabled(true);

        ContextCompat.startForegroundService(this, new Intent(this, WellaNorService.class));
        registerNotificationTokenIfRefreshed();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // After recreation the fragment manager restores both fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new ConversationsFragment())
                    .replace(R.id.navigation_drawer, new NavigationDrawerFragment())
                    .commitNow();
        }

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.initialize(mDrawerLayout, toolbar);
    }

    /**
     * A push token that arrived while signed out (or was dropped by a logout) is registered with
     * the session now; the flag stays set until the server has it.
     */
    private void registerNotificationTokenIfRefreshed() {
        String token = PreferenceUtility.getFirebaseToken();
        if (token == null || !PreferenceUtility.firebaseTokenWasRefreshed()) {
            return;
        }

        WellaNorClient.getInstance().registerNotificationToken(new WellaNorNotificationToken(token),
                new WellaNorNotificationRegistrationCallback() {
                    @Override
                    public void onNotificationTokenRegistered(WellaNorNotificationToken registered, WellaNorException exception) {
                        if (exception == null) {
                            PreferenceUtility.setFirebaseTokenRefreshed(false);
                        }
                    }

                    @Override
                    public void onNotificationTokenUnregistered(WellaNorException exception) {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNavigationOptionSelected(NavigationOption option) {
        mDrawerLayout.closeDrawer(GravityCompat.START);

        switch (option) {
            case CHANNELS:
                // The conversation lists are the only content of this screen.
                break;
            case PROFILE:
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.putExtra(ProfileActivity.EXTRA_USER, WellaNorClient.getInstance().getCurrentUser());
                startActivity(intent);
                break;
            case SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case LOGOUT:
                // WellaNorService ends the session, rebuilds the graph and restarts the app.
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent(WellaNorService.ACTION_LOGOUT));
                break;
        }
    }
}
