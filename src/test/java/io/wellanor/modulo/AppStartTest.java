package io.wellanor.modulo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import io.wellanor.modulo.activity.MainActivity;
import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.fragment.auth.WelcomeFragment;
import io.wellanor.wellanorSdk.WellaNorClient;

import org.junit.Test;

/** The launcher, started through WellaNorApplication against the server stand-in. */
public class AppStartTest extends AppTestBase {

    @Test
    public void freshInstallShowsWelcomeScreen() {
        assertNotNull(app().component);

        InitializationActivity activity = launch(InitializationActivity.class, null);

        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WelcomeFragment);
        assertTrue(activity.findViewById(R.id.btn_get_started_email).isShown());
    }

    @Test
    public void cachedSessionIsRestoredAndOpensConversationList() throws Exception {
        cacheSession("harbor-crew", "ada@harbor.test", "ada-secret-1");

        MainActivity main = follow(launch(InitializationActivity.class, null));

        assertEquals("Ada Brook", WellaNorClient.getInstance().getCurrentUser().name);
        waitForText(main, "Dock Ops");
    }
}
