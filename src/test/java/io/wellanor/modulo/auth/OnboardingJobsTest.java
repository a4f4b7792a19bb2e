package io.wellanor.modulo.auth;

import static io.wellanor.modulo.auth.SignInJobsTest.screen;
import static io.wellanor.modulo.auth.SignInJobsTest.tap;
import static io.wellanor.modulo.auth.SignInJobsTest.toast;
import static io.wellanor.modulo.auth.SignInJobsTest.type;
import static io.wellanor.modulo.auth.SignInJobsTest.verifyPhone;
import static io.wellanor.modulo.auth.SignInJobsTest.welcome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.content.pm.PackageManager;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import androidx.recyclerview.widget.RecyclerView;

import io.wellanor.modulo.AppTestBase;
import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.activity.auth.InvitationActivity;
import io.wellanor.modulo.fragment.auth.ConfigureProfileFragment;
import io.wellanor.modulo.fragment.auth.ContactInvitationFragment;
import io.wellanor.modulo.fragment.auth.EmailInvitationFragment;
import io.wellanor.modulo.fragment.auth.PhoneInvitationFragment;
import io.wellanor.modulo.fragment.auth.RegistrationFragment;
import io.wellanor.modulo.fragment.auth.TeamSelectionFragment;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorInvitation;
import io.wellanor.wellanorSdk.WellaNorPhoneNumber;
import io.wellanor.wellanorSdk.WellaNorPhoneNumberInvitation;
import io.wellanor.wellanorSdk.WellaNorUser;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Picking a team, registering one, naming oneself and inviting teammates. */
public class OnboardingJobsTest extends AppTestBase {

    /** The row of a list that shows the text, as the user taps it. */
    static void tapRow(android.app.Activity activity, String text) {
        View view = waitForText(activity, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
    }

    /** The team's users as the server lists them to the signed-in user. */
    static WellaNorUser teamUser(String idOrEmail) throws Exception {
        for (WellaNorUser user : WellaNorClient.getInstance().getUsers(1, 100).getResult()) if (idOrEmail.equals(user.id) || idOrEmail.equals(user.email)) return user;
        throw new AssertionError(idOrEmail + " is not in the team");
    }

    @Test
    public void numberInTwoTeamsListsBothAndPickingOneSignsIn() throws Exception {
        WellaNorClient client = WellaNorClient.getInstance();
        client.setSubDomain("harbor-crew");
        client.login("ada@harbor.test", "ada-secret-1");
        client.createTeam("Anchor Watch");
        client.logout(null);
        InitializationActivity activity = welcome();

        verifyPhone(activity, "1", "555 0101");
        screen(activity, TeamSelectionFragment.class);
        waitForText(activity, "Harbor Crew");
        tapRow(activity, "Anchor Watch");

        follow(activity);
        assertEquals("anchor-watch", PreferenceUtility.getCachedApplicationDomain());
        assertEquals("Ada Brook", WellaNorClient.getInstance().getCurrentUser().name);
    }

    @Test
    public void numberInNoTeamRegistersOneAndOpensInvitations() throws Exception {
        InitializationActivity activity = welcome();
        verifyPhone(activity, "44", "7700 900999");
        screen(activity, RegistrationFragment.class);

        type(activity, R.id.et_team_name, "Night Watch");
        type(activity, R.id.et_user_name, "Dana Reed");
        type(activity, R.id.et_email, "dana@night.test");
        tap(activity, R.id.btn_sign_in);

        follow(activity);
        assertEquals("night-watch", PreferenceUtility.getCachedApplicationDomain());
        assertTrue(teamUser("dana@night.test").isTeamAdmin);
    }

    @Test
    public void userWithoutNameNamesThemselvesAtTheServer() throws Exception {
        WellaNorClient client = WellaNorClient.getInstance();
        client.setSubDomain("harbor-crew");
        client.login("ada@harbor.test", "ada-secret-1");
        client.inviteUsers(Collections.<WellaNorInvitation>singletonList(new WellaNorPhoneNumberInvitation(new WellaNorPhoneNumber(44, "7700900555"))));
        client.logout(null);
        InitializationActivity activity = welcome();
        verifyPhone(activity, "44", "7700 900555");
        tapRow(activity, "Harbor Crew");
        screen(activity, ConfigureProfileFragment.class);

        type(activity, R.id.et_name, "Eli Ford");
        tap(activity, R.id.btn_submit);

        follow(activity);
        assertEquals("Eli Ford", teamUser(client.getCurrentUser().id).name);
    }

    @Test
    public void invitesByPhoneAndByEmailThenSkips() throws Exception {
        cacheSession("harbor-crew", "ada@harbor.test", "ada-secret-1");
        InvitationActivity activity = launch(InvitationActivity.class, null);
        waitFor(() -> page(activity, PhoneInvitationFragment.class) != null && page(activity, PhoneInvitationFragment.class).isResumed());
        View phone = page(activity, PhoneInvitationFragment.class).getView();

        ((EditText) phone.findViewById(R.id.et_country_code)).setText("1");
        ((EditText) phone.findViewById(R.id.et_phone_number)).setText("555 0177");
        phone.findViewById(R.id.btn_send_invite).findViewById(R.id.btn).performClick();
        toast("Invitation Sent");
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitFor(() -> page(activity, EmailInvitationFragment.class).isResumed());
        View email = page(activity, EmailInvitationFragment.class).getView();
        ((EditText) email.findViewById(R.id.et_email)).setText("finn@harbor.test");
        email.findViewById(R.id.btn_send_invite).findViewById(R.id.btn).performClick();
        waitFor(() -> ((EditText) email.findViewById(R.id.et_email)).length() == 0);

        assertTrue(teamUser("finn@harbor.test").isPending);
        activity.findViewById(R.id.btn_skip).performClick();
        follow(activity);
    }

    static <T extends Fragment> T page(InvitationActivity activity, Class<T> type) {
        Fragment invitations = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        if (invitations == null || invitations.getHost() == null) return null;
        for (Fragment page : invitations.getChildFragmentManager().getFragments()) if (type.isInstance(page)) return type.cast(page);
        return null;
    }

    @Test
    public void invitesPickedContactsAndAsksForThePermission() throws Exception {
        Collections.addAll(contacts().rows, new String[]{"1", "Gus Hale", "phone", "+1 555 0166"}, new String[]{"2", "Iris Lund", "email", "iris@lund.test"}, new String[]{"3", "No Way", null, null});
        cacheSession("harbor-crew", "ada@harbor.test", "ada-secret-1");
        InvitationActivity activity = launch(InvitationActivity.class, null);
        waitFor(() -> page(activity, PhoneInvitationFragment.class) != null && page(activity, PhoneInvitationFragment.class).isResumed());

        page(activity, PhoneInvitationFragment.class).getView().findViewById(R.id.btn_contacts).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContactInvitationFragment);
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForText(activity, "Gus Hale");
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("iri", false);
        waitFor(() -> findText(activity.getWindow().getDecorView(), "Gus Hale") == null);
        tapRow(activity, "Iris Lund");
        search.setQuery("", false);
        tapRow(activity, "Gus Hale");
        activity.findViewById(R.id.fab_submit).performClick();

        toast("Successfully invited 2 user(s)");
        assertTrue(teamUser("iris@lund.test").isPending);
    }
}
