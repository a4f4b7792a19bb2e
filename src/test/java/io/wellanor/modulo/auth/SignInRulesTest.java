package io.wellanor.modulo.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import io.wellanor.modulo.AppTestBase;
import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.data.SessionRepositoryImpl;
import io.wellanor.modulo.fragment.auth.PhoneVerificationFragment;
import io.wellanor.modulo.model.PhoneVerificationRequest;
import io.wellanor.modulo.model.VersionSupport;
import io.wellanor.modulo.utility.extensions.SingleExtensionsKt;
import io.wellanor.modulo.utility.extensions.WellaNorUserErrorExtensionsKt;
import io.wellanor.modulo.utility.parser.PhoneNumberParser;
import io.wellanor.modulo.utility.validation.EmailValidator;
import io.wellanor.modulo.utility.validation.PhoneNumberValidator;
import io.wellanor.modulo.utility.validation.TeamValidator;
import io.wellanor.modulo.utility.validation.ValidationError;
import io.wellanor.modulo.utility.validation.VerificationCodeValidator;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorEmailInvitation;
import io.wellanor.wellanorSdk.WellaNorInvitation;
import io.wellanor.wellanorSdk.WellaNorPhoneNumber;

import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The rules the start-up and sign-in jobs rest on: version support, validators, the phone-number parser, the code's countdown, and server userErrors. */
public class SignInRulesTest extends AppTestBase {

    private static String errors(List<ValidationError> errors) {
        StringBuilder text = new StringBuilder();
        for (ValidationError error : errors) text.append(text.length() == 0 ? "" : "|").append(error.getError());
        return text.toString();
    }

    @Test
    public void validatorsNameTheFirstProblem() {
        PhoneNumberValidator phone = new PhoneNumberValidator();
        assertEquals("Please enter a country code|Please enter a phone number", errors(phone.validate("", " ")));
        assertEquals("Please enter a phone number", errors(phone.validate(44, null)));
        assertEquals("", errors(phone.validate("+44", "7700 900123")));

        VerificationCodeValidator code = new VerificationCodeValidator();
        assertEquals("Please enter your 6 digit verification code", errors(code.validate(" ")));
        assertEquals("Please enter a valid 6 digit verification code", errors(code.validate("12345")));
        assertEquals("", errors(code.validate("123456")));

        TeamValidator team = new TeamValidator();
        assertEquals("", errors(team.validate("Harbor Crew-2")));
        assertEquals("Team names can only contain letters, numbers and dashes", errors(team.validate("harbor_crew")));
        assertEquals("Please enter a team name", errors(team.validate(null)));

        EmailValidator email = new EmailValidator();
        assertEquals("Please enter a valid email address", errors(email.validate("ada@")));
        assertEquals("", errors(email.validate("ada@harbor.test")));
    }

    @Test
    public void versionIsUnsupportedBelowTheMinimumOrWhenRetired() {
        String[] answers = {"{min: {name: '1.6.4', code: 45}, retired: [{name: '1.5.00', code: 39}]}", "{min: {name: '1.8.0', code: 47}}",
                "{retired: [{name: '1.7.0', code: 46}]}", "{retired: [{name: '1.7.0', code: 45}]}"};
        boolean[] supported = {true, false, false, true};
        for (int i = 0; i < answers.length; i++) {
            assertEquals(answers[i], supported[i], new Gson().fromJson(answers[i], VersionSupport.class).isCurrentVersionSupported());
        }
    }

    @Test
    public void parserJoinsCountryCodeAndDigitsAndRejectsWhatItCannotRead() {
        PhoneNumberParser parser = new PhoneNumberParser(PhoneNumberUtil.getInstance());

        Phonenumber.PhoneNumber number = parser.parse("+44", "(7700) 900-123");
        assertEquals(44, number.getCountryCode());
        assertEquals(7700900123L, number.getNationalNumber());
        assertEquals(1, parser.parse("", "+1 555 0101").getCountryCode());
        assertNull(parser.parse("+1", "call me"));
    }

    @Test
    public void countdownShowsTimeLeftThenExpiry() {
        InitializationActivity activity = SignInJobsTest.welcome();
        WellaNorPhoneNumber number = new WellaNorPhoneNumber(1, "5550102");

        for (long age : new long[]{90_500, 5 * 60 * 1000 + 1}) {
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    PhoneVerificationFragment.Companion.newInstance(new PhoneVerificationRequest(number, System.currentTimeMillis() - age))).commitNow();
            waitFor(() -> ((TextView) activity.findViewById(R.id.tv_timer)).length() > 0);
            String label = ((TextView) activity.findViewById(R.id.tv_timer)).getText().toString();
            assertTrue(label, label.matches(age < 300_000 ? "Your code expires in 3 minutes 2\\d seconds" : "Your code has expired\\."));
        }
    }

    private static <T> String error(Single<T> request) {
        return SingleExtensionsKt.mapToData(request).blockingGet().getError();
    }

    @Test
    public void repositoryTurnsServerUserErrorsIntoMessages() throws Exception {
        WellaNorClient client = WellaNorClient.getInstance();
        SessionRepositoryImpl repository = new SessionRepositoryImpl(client);
        WellaNorPhoneNumber newcomer = new WellaNorPhoneNumber(44, "7700900888");

        assertEquals("Phonenumber is invalid", error(repository.requestVerificationCode(new WellaNorPhoneNumber(1, "55"))));
        repository.requestVerificationCode(newcomer).blockingGet();
        assertEquals("Verificationcode is invalid", error(repository.submitVerificationCode(newcomer, "------")));
        String token = repository.submitVerificationCode(newcomer, server.lastVerificationCode()).blockingGet().token;

        assertEquals("Team name is already taken.", error(repository.register("Harbor Crew", "Gil", "gil@harbor.test", token)));
        assertEquals("Email is invalid", error(repository.register("Gil Works", "Gil", "gil-at-home", token)));
        assertEquals("Invalid Team Name. Please only include characters, numbers, spaces, and hyphens.", error(repository.register("???", "Gil", "gil@harbor.test", token)));

        client.setSubDomain("harbor-crew");
        client.login("ben@harbor.test", "ben-secret-2");
        assertEquals("Email is already taken", WellaNorUserErrorExtensionsKt.formattedMessage(repository.inviteUsers(
                Collections.<WellaNorInvitation>singletonList(new WellaNorEmailInvitation("ada@harbor.test"))).blockingGet().errors.get(0)));
    }
}
