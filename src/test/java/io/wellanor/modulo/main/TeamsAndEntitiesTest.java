package io.wellanor.modulo.main;

import static io.wellanor.modulo.main.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import io.wellanor.modulo.R;
import io.wellanor.modulo.AppTestBase;
import io.wellanor.modulo.activity.CreateTeamActivity;
import io.wellanor.modulo.activity.MainActivity;
import io.wellanor.modulo.activity.SwitchTeamActivity;
import io.wellanor.modulo.activity.auth.InvitationActivity;
import io.wellanor.modulo.activity.channel.ConversationActivity;
import io.wellanor.modulo.activity.channel.CreateChannelActivity;
import io.wellanor.modulo.activity.entity.AdminControlsActivity;
import io.wellanor.modulo.activity.entity.CreateEntityActivity;
import io.wellanor.modulo.activity.entity.InviteContactActivity;
import io.wellanor.modulo.activity.profile.ProfileActivity;
import io.wellanor.modulo.managers.ConversationManager;
import io.wellanor.modulo.model.UserConversation;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Switching and creating teams, profiles, and what CreateEntityActivity creates. */
public class TeamsAndEntitiesTest extends AppTestBase {

    @Test
    public void teamLabelListsTeamsAndPickingOneSwitchesToIt() throws Exception {
        as("ada@harbor.test", "ada-secret-1").createTeam("Reef Crew");
        MainActivity first = signIn();
        openDrawer(first);
        click(waitForText(first, "Harbor Crew"));
        click(waitForText(first, "HC"));   // the team you are in: its new session outlives the switch's logout
        MainActivity main = follow(follow(first));
        waitFor(() -> ConversationManager.getInstance().isInitialized());
        assertTrue(ConversationManager.getInstance().getConversations(0).stream().anyMatch(c -> "Dock Ops".equals(c.getName())));

        String harborSession = PreferenceUtility.getCachedAuthenticationToken();
        openDrawer(main);
        click(waitForText(main, "Harbor Crew"));
        waitForText(main, "Harbor Crew");
        click(waitForText(main, "Reef Crew"));

        SwitchTeamActivity switching = follow(main);
        MainActivity other = follow(switching);
        assertEquals("reef-crew", PreferenceUtility.getCachedApplicationDomain());
        assertFalse(sessions().containsKey(harborSession));
        openDrawer(other);
        waitForText(other, "Reef Crew");
        waitFor(() -> ConversationManager.getInstance().isInitialized());
        assertFalse(ConversationManager.getInstance().getConversations(0).stream().anyMatch(c -> "Dock Ops".equals(c.getName())));
    }

    @Test
    public void createTeamSwitchesToItAndOpensInvitations() throws Exception {
        MainActivity main = signIn();
        CreateTeamActivity create = launch(CreateTeamActivity.class, null);

        press(create.findViewById(R.id.btn_submit));
        assertEquals("Please enter a team name", ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.et_team)).setText("Tide Crew");
        press(create.findViewById(R.id.btn_submit));
        SwitchTeamActivity switching;
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);   // the team is made before the server is held
        synchronized (server) {   // the logout waits on the server while the user leaves the screen
            switching = follow(create);
            controllers.get(switching).pause().stop();
        }
        controllers.get(switching).restart().start().resume();
        InvitationActivity invite = follow(switching);
        assertEquals("tide-crew", PreferenceUtility.getCachedApplicationDomain());
        assertEquals("Tide Crew", java.util.Arrays.stream(WellaNorClient.getInstance().requestUserTeams().sessions)
                .filter(s -> s.app.subdomain.equals("tide-crew")).findFirst().get().app.name);
    }

    @Test
    public void profileShowsUserAndEmailRowWritesToThem() throws Exception {
        MainActivity main = signIn();
        openDrawer(main);
        click(waitForText(main, "Profile"));
        ProfileActivity profile = follow(main);

        waitForText(profile, "Ada Brook");
        waitForText(profile, "AB");
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        click(waitForText(profile, "ada@harbor.test"));
        Intent sent = shadowOf(profile).getNextStartedActivity();
        assertEquals("mailto:ada@harbor.test", sent.getDataString());

        // A direct conversation's title opens the teammate's profile.
        WellaNorUser ben = ((UserConversation) ConversationManager.getInstance().getConversations(0).stream()
                .filter(c -> "Ben Cole".equals(c.getName())).findFirst().get()).getTarget();
        ConversationActivity direct = launch(ConversationActivity.class, new Intent(app(), ConversationActivity.class).putExtra("ConversationActivity.extra.user", ben));
        click(direct.findViewById(R.id.label_toolbar_title));
        ProfileActivity teammate = follow(direct);
        waitForText(teammate, "BC");
        waitForText(teammate, "ben@harbor.test");
    }

    /** Presses the button inside a compound widget, as a finger on it does. */
    private static boolean press(View v) {
        if (v.hasOnClickListeners()) {
            v.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (press(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    private static CreateEntityActivity createEntity(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_create_entity);
        return follow(main);
    }

    @Test
    public void userListOpensDirectConversation() throws Exception {
        MainActivity main = signIn();
        CreateEntityActivity create = createEntity(main);

        waitForText(create, "Cleo Dunn");
        assertNull(findText(create.getWindow().getDecorView(), "Ada Brook"));
        click(waitForText(create, "Ben Cole"));

        Intent open = shadowOf(create).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ben@harbor.test", ((WellaNorUser) open.getParcelableExtra("ConversationActivity.extra.user")).email);
    }

    @Test
    public void groupChannelIsCreatedWithPickedMembers() throws Exception {
        MainActivity main = signIn();
        CreateEntityActivity create = createEntity(main);
        click(waitForText(create, "Create Channel"));
        CreateChannelActivity channel = follow(create);

        waitForText(channel, "Ben Cole");
        MenuItem search = shadowOf(channel).getOptionsMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("cle", false);
        waitFor(() -> findText(channel.getWindow().getDecorView(), "Ben Cole") == null);
        click(waitForText(channel, "Cleo Dunn"));
        channel.findViewById(R.id.fab_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = channel.findViewById(R.id.et_channel_name);
        assertEquals("Cleo Dunn", name.getText().toString());   // prefilled with the members' names
        name.setText("Reefers");
        channel.findViewById(R.id.fab_submit).performClick();
        waitFor(channel::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(channel).getResultCode());
        shadowOf(create).receiveResult(channel.getIntent(), Activity.RESULT_OK, null);
        assertTrue(create.isFinishing());

        WellaNorClient cleo = as("cleo@harbor.test", "cleo-secret-3");
        assertEquals("Reefers", cleo.getInvitedChannels(1, 10).getResult().get(0).name);
    }

    @Test
    public void adminInvitesContactsAndOpensAdminControls() throws Exception {
        MainActivity main = signIn();
        CreateEntityActivity create = createEntity(main);

        click(waitForText(create, "Invite Contacts"));
        assertEquals(InviteContactActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        click(waitForText(create, "Admin Controls"));
        assertEquals(AdminControlsActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void othersAreAskedToContactTheirAdmin() throws Exception {
        cacheSession("harbor-crew", "ben@harbor.test", "ben-secret-2");
        MainActivity main = follow(launch(io.wellanor.modulo.activity.auth.InitializationActivity.class, null));
        CreateEntityActivity create = createEntity(main);

        click(waitForText(create, "Invite Contacts"));

        assertNull(shadowOf(create).getNextStartedActivity());
        assertNull(findText(create.getWindow().getDecorView(), "Admin Controls"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(create.getString(R.string.create_entity_error_contact_admin), message.getText().toString());
    }
}
