package io.wellanor.modulo.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.wellanor.modulo.AppTestBase;
import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.fragment.auth.EmailVerificationFragment;
import io.wellanor.modulo.fragment.auth.PhoneVerificationFragment;
import io.wellanor.modulo.fragment.auth.ResetPasswordFragment;
import io.wellanor.modulo.fragment.auth.StartVerificationFragment;
import io.wellanor.modulo.fragment.auth.TeamSelectionFragment;
import io.wellanor.modulo.fragment.auth.WelcomeFragment;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.modulo.view.widget.ProgressButton;
import io.wellanor.wellanorSdk.WellaNorClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The welcome screen and the sign-in screens InitializationActivity hosts. */
public class SignInJobsTest extends AppTestBase {

    /** Launches the app on a fresh install and waits for the welcome screen. */
    static InitializationActivity welcome() {
        InitializationActivity activity = launch(InitializationActivity.class, null);
        screen(activity, WelcomeFragment.class);
        return activity;
    }

    static <T extends Fragment> T screen(InitializationActivity activity, Class<T> type) {
        waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container))
                && activity.getSupportFragmentManager().findFragmentById(R.id.container).isResumed());
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    static void type(InitializationActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view, or the button inside a ProgressButton, as the user's finger does (after the frames since the last tap). */
    static void tap(InitializationActivity activity, int id) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View view = activity.findViewById(id), inner = view.findViewById(R.id.btn);
        (inner != null ? inner : view).performClick();
    }

    static void toast(String text) {
        try { waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())); } catch (AssertionError e) { throw new AssertionError(ShadowToast.getTextOfLatestToast()); }
    }

    /** Requests a code for the number on the phone screen and enters the one the server sent. */
    static void verifyPhone(InitializationActivity activity, String countryCode, String number) {
        tap(activity, R.id.btn_get_started_phone);
        screen(activity, StartVerificationFragment.class);
        type(activity, R.id.et_country_code, countryCode);
        type(activity, R.id.et_phone_number, number);
        tap(activity, R.id.btn_next);
        screen(activity, PhoneVerificationFragment.class);
        type(activity, R.id.et_code, server.lastVerificationCode());
        tap(activity, R.id.btn_confirm);
    }

    @Test
    public void cachedSessionTheServerRefusesIsClearedAndWelcomeShows() {
        PreferenceUtility.cacheAuthenticationToken("revoked-session-token");
        PreferenceUtility.cacheApplicationDomain("harbor-crew");

        welcome();

        assertFalse(PreferenceUtility.isCachedSessionAvailable());
        assertNull(PreferenceUtility.getCachedApplicationDomain());
    }

    @Test
    public void termsAndPrivacyLinksOpenThem() {
        InitializationActivity activity = welcome();
        TextView terms = activity.findViewById(R.id.tv_terms);
        Spanned text = (Spanned) terms.getText();

        for (String link : new String[]{"terms", "privacy"}) {
            int at = text.toString().indexOf(activity.getString(link.equals("terms") ? R.string.get_started_terms : R.string.get_started_privacy));
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(terms);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://app.example/" + link, opened.getDataString());
        }
    }

    @Test
    public void phoneNumberRequestsCodeAndAnInvalidOneSendsNothing() {
        InitializationActivity activity = welcome();
        tap(activity, R.id.btn_get_started_phone);
        screen(activity, StartVerificationFragment.class);

        String before = server.lastVerificationCode();
        type(activity, R.id.et_country_code, "+1234");   // a fourth digit is left to the validator
        assertEquals("+1234", ((EditText) activity.findViewById(R.id.et_country_code)).getText().toString());
        type(activity, R.id.et_country_code, "1");
        type(activity, R.id.et_phone_number, "");
        tap(activity, R.id.btn_next);
        toast("Please enter a phone number");
        assertEquals(before, server.lastVerificationCode());

        type(activity, R.id.et_phone_number, "555-0102");
        tap(activity, R.id.btn_next);
        screen(activity, PhoneVerificationFragment.class);
        assertEquals(6, server.lastVerificationCode().length());
    }

    @Test
    public void codeVerifiesTheNumberAndWrongOrEmptyCodeDoNot() {
        InitializationActivity activity = welcome();
        tap(activity, R.id.btn_get_started_phone);
        screen(activity, StartVerificationFragment.class);
        type(activity, R.id.et_country_code, "44");
        type(activity, R.id.et_phone_number, "7700 900123");
        tap(activity, R.id.btn_next);
        screen(activity, PhoneVerificationFragment.class);
        String first = server.lastVerificationCode();
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_timer)).getText().toString().contains("4 minutes"));

        tap(activity, R.id.btn_confirm);      // empty field: a new code
        waitFor(() -> !first.equals(server.lastVerificationCode()) && !((ProgressButton) activity.findViewById(R.id.btn_confirm)).getAnimating());

        type(activity, R.id.et_code, server.lastVerificationCode().equals("000000") ? "111111" : "000000");
        tap(activity, R.id.btn_confirm);
        toast("Verificationcode is invalid");

        type(activity, R.id.et_code, server.lastVerificationCode());
        tap(activity, R.id.btn_confirm);
        screen(activity, TeamSelectionFragment.class);
    }

    @Test
    public void emailSignInOpensMainAndWrongPasswordShowsServerError() {
        InitializationActivity activity = welcome();
        tap(activity, R.id.btn_get_started_email);
        screen(activity, EmailVerificationFragment.class);
        type(activity, R.id.et_team, "Harbor Crew");
        type(activity, R.id.et_email, "ben@harbor.test");
        type(activity, R.id.et_password, "not-the-password");
        tap(activity, R.id.btn_sign_in);
        toast("Login failed. Invalid username and password combination.");

        type(activity, R.id.et_password, "ben-secret-2");
        tap(activity, R.id.btn_sign_in);
        follow(activity);
        assertEquals("Ben Cole", WellaNorClient.getInstance().getCurrentUser().name);
        assertEquals("harbor-crew", PreferenceUtility.getCachedApplicationDomain());
    }

    @Test
    public void resetPasswordConfirmsAndCloses() {
        InitializationActivity activity = welcome();
        tap(activity, R.id.btn_get_started_email);
        screen(activity, EmailVerificationFragment.class);
        tap(activity, R.id.btn_reset_password);
        screen(activity, ResetPasswordFragment.class);

        type(activity, R.id.et_team, "harbor-crew");
        type(activity, R.id.et_email, "cleo@harbor.test");
        tap(activity, R.id.btn_reset);

        toast("Password reset requested");
        screen(activity, EmailVerificationFragment.class);
    }
}
