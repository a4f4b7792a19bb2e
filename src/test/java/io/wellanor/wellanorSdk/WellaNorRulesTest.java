package io.wellanor.wellanorSdk;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WellaNorRulesTest {

    @Test
    public void serverUrlIsNormalized() {
        assertEquals("https://127.0.0.1:443/v1/", new WellaNorConfiguration("127.0.0.1:443/v1", "a", "k", "s").getServerUrl());
        assertEquals("http://127.0.0.1:8080/", new WellaNorConfiguration("127.0.0.1:8080", "a", "k", "s").getServerUrl());
        assertEquals("https://127.0.0.1:8443/v1/", new WellaNorConfiguration("https://127.0.0.1:8443/v1", "a", "k", "s").getServerUrl());
    }

    @Test
    public void invitationAndVerificationMutations() {
        WellaNorPhoneNumber number = new WellaNorPhoneNumber(1, "5551234");
        assertEquals("mutation inviteUsers { inviteAppUsersByPhoneNumber(input: [{countryCode: 1, phoneNumber: \"5551234\"}]) "
                        + "{users {avatar_url: avatarUrl, email, external_id: externalId, id: rawId, name},userErrors {code, message, field, fieldPath}} "
                        + "inviteAppUsersByEmailAddress(input: [{name: \"Bob\", email: \"b@example.com\"}]) "
                        + "{users {avatar_url: avatarUrl, email, external_id: externalId, id: rawId, name},userErrors {code, message, field, fieldPath}}}",
                MutationBuilder.buildInviteUsersMutation(Arrays.asList(
                        new WellaNorEmailInvitation("b@example.com", "Bob"), new WellaNorPhoneNumberInvitation(number))));
        assertEquals("mutation startVerification { startPhoneNumberVerification(input: {countryCode: 1, phoneNumber: \"5551234\"}) "
                + "{success, userErrors {code, message, field, fieldPath}}}", MutationBuilder.buildStartVerificationMutation(number));
        assertEquals("mutation verifyCode { verifyPhoneNumberCode(input: {countryCode: 1, phoneNumber: \"5551234\", verificationCode: \"123456\" }) "
                + "{registrationToken, tokens {app {id, name, subdomain, userLimit}, user {app_admin: admin, avatar_url: avatarUrl, email, "
                + "external_id: externalId, id: rawId, name}, userToken}, userErrors {code, message, field, fieldPath}}}",
                MutationBuilder.buildVerifyCodeMutation(number, "123456"));
    }

    @Test
    public void userWithDataSurvivesParcel() {
        WellaNorUser user = new WellaNorUser();
        user.id = "u1";
        user.data = new WellaNorUserData();
        user.data.put("role", "driver");
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("driver", WellaNorUser.CREATOR.createFromParcel(parcel).data.get("role"));
        parcel.recycle();
    }
}
