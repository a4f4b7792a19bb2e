package io.wellanor.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorEmailInvitation;
import io.wellanor.wellanorSdk.WellaNorInvitationResponse;
import io.wellanor.wellanorSdk.WellaNorLoginResponse;
import io.wellanor.wellanorSdk.WellaNorPhoneNumber;
import io.wellanor.wellanorSdk.WellaNorPhoneNumberInvitation;
import io.wellanor.wellanorSdk.WellaNorRegistrationResponse;
import io.wellanor.wellanorSdk.WellaNorSession;
import io.wellanor.wellanorSdk.WellaNorUser;
import io.wellanor.wellanorSdk.WellaNorVerificationResponse;
import io.wellanor.wellanorSdk.exceptions.WellaNorLoginException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in, verification, registration, teams, invitations and logout through the SDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {
    @Rule public final StubServerRule stub = new StubServerRule();

    @Test
    public void emailLoginThenTokenLogin() throws Exception {
        WellaNorClient client = stub.client;
        client.setSubDomain("harbor-crew");
        WellaNorLoginResponse response = client.login("ada@harbor.test", "ada-secret-1");
        assertEquals("Ada Brook", response.getUser().name);

        client.clearCurrentUser();
        WellaNorUser me = client.login(response.token);
        assertEquals(response.getUser().id, me.id);
        assertTrue(WellaNorClient.isUserSessionActive());
    }

    @Test
    public void wrongPasswordGivesTheServersText() {
        stub.client.setSubDomain("harbor-crew");
        try {
            stub.client.login("ada@harbor.test", "not-her-password");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof WellaNorLoginException);
            assertEquals("Invalid email or password", ((WellaNorLoginException) e).getErrorDetails());
        }
    }

    @Test
    public void phoneVerificationGivesTheSessionsOfTheNumbersTeams() throws Exception {
        WellaNorPhoneNumber phone = new WellaNorPhoneNumber(1, "555-0102");
        assertTrue(stub.client.requestVerificationCode(phone).success);
        WellaNorVerificationResponse verified = stub.client.submitVerificationCode(phone, stub.server.lastVerificationCode());

        assertNotNull(verified.token);
        assertEquals(1, verified.sessions.length);
        assertEquals("harbor-crew", verified.sessions[0].app.subdomain);
        assertEquals("Ben Cole", stub.client.login(verified.sessions[0].token).name);
    }

    @Test
    public void wrongVerificationCodeGivesUserErrors() throws Exception {
        WellaNorPhoneNumber phone = new WellaNorPhoneNumber(1, "5550102");
        stub.client.requestVerificationCode(phone);
        String wrong = stub.server.lastVerificationCode().equals("000000") ? "111111" : "000000";
        WellaNorVerificationResponse response = stub.client.submitVerificationCode(phone, wrong);

        assertNull(response.token);
        assertEquals("INVALID_FORMAT", response.errors.get(0).code);
        assertEquals("verificationCode", response.errors.get(0).field);
    }

    @Test
    public void registrationMakesANewTeamAndSignsIn() throws Exception {
        WellaNorPhoneNumber phone = new WellaNorPhoneNumber(1, "5550199");
        stub.client.requestVerificationCode(phone);
        WellaNorVerificationResponse verified = stub.client.submitVerificationCode(phone, stub.server.lastVerificationCode());
        assertEquals(0, verified.sessions.length);

        WellaNorRegistrationResponse registered = stub.client.registerVerifiedUser("Night Crew", "Dan Eve", "dan@night.test", verified.token);
        assertEquals("night-crew", registered.session.app.subdomain);
        assertEquals("Dan Eve", stub.client.getCurrentUser().name);
        assertTrue(stub.client.getCurrentUser().isTeamAdmin);
    }

    @Test
    public void createdTeamJoinsTheTeamList() throws Exception {
        stub.signIn("ada@harbor.test", "ada-secret-1");
        assertEquals("night-crew", stub.client.createTeam("Night Crew").session.app.subdomain);

        List<String> subdomains = new ArrayList<>();
        for (WellaNorSession session : stub.client.requestUserTeams().sessions) subdomains.add(session.app.subdomain);
        assertEquals(Arrays.asList("harbor-crew", "night-crew"), subdomains);
    }

    @Test
    public void invitationsByPhoneAndEmailAddPendingTeamMembers() throws Exception {
        stub.signIn("ada@harbor.test", "ada-secret-1");
        WellaNorInvitationResponse response = stub.client.inviteUsers(Arrays.asList(
                new WellaNorPhoneNumberInvitation(new WellaNorPhoneNumber(1, "5550150")),
                new WellaNorEmailInvitation("finn@harbor.test", "Finn Gray")));
        assertEquals(2, response.users.size());

        List<WellaNorUser> team = stub.client.getUsers(1, 100).getResult();
        assertEquals(5, team.size());
        assertEquals("Finn Gray", team.get(4).name);
        assertTrue(team.get(4).isPending);
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        stub.signIn("ben@harbor.test", "ben-secret-2");
        String token = stub.client.getSessionToken();
        stub.client.logout();
        assertFalse(WellaNorClient.isUserSessionActive());
        try {
            stub.client.login(token);
            fail();
        } catch (WellaNorLoginException e) {
            assertEquals("Session expired or signed out", e.getErrorDetails());
        }
    }
}
