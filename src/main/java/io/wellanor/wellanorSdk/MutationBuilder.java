/*
 * Builds GraphQL mutation strings by concatenation: inviting users by phone or email, starting and
 * completing phone verification, creating a team, and registering from a registration token.
 * User-supplied text goes through escape before it is placed in a string literal. Team subdomains
 * come from the team name by one fixed slug rule. Each mutation selects userErrors alongside its
 * payload, and user fields are aliased to snake_case keys such as avatar_url and id.
 */
package io.wellanor.wellanorSdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class MutationBuilder {
    /**
     * Sorts invitations into phone and email inputs, leaves out any other WellaNorInvitation
     * subtype, and joins them into one inviteUsers mutation.
     */
    static String buildInviteUsersMutation(List<WellaNorInvitation> invitations) {
        List<String> inviteEmailInputs = new ArrayList<>();
        List<String> invitePhoneInputs = new ArrayList<>();
        for (WellaNorInvitation invitation : invitations) {
            if (invitation instanceof WellaNorPhoneNumberInvitation) {
                WellaNorPhoneNumberInvitation phone = (WellaNorPhoneNumberInvitation) invitation;
                // A null or empty name drops the name field. Locale.US keeps the %d country code
                // in ASCII digits whatever the device locale.
                String input = TextUtils.isEmpty(phone.name)
                        ? String.format(Locale.US, "{countryCode: %d, phoneNumber: \"%s\"}",
                                        phone.number.countryCode, escape(phone.number.phoneNumber))
                        : String.format(Locale.US, "{name: \"%s\", countryCode: %d, phoneNumber: \"%s\"}",
                                        escape(phone.name), phone.number.countryCode, escape(phone.number.phoneNumber));
                invitePhoneInputs.add(input);
            } else if (invitation instanceof WellaNorEmailInvitation) {
                WellaNorEmailInvitation email = (WellaNorEmailInvitation) invitation;
                // Only %s is used here, so the default locale does not change the output; for name
                // N and email E this gives {name: "N", email: "E"}.
                String input = TextUtils.isEmpty(email.name)
                        ? String.format(Locale.getDefault(), "{email: \"%s\"}", escape(email.email))
                        : String.format(Locale.getDefault(), "{name: \"%s\", email: \"%s\"}", escape(email.name), escape(email.email));
                inviteEmailInputs.add(input);
            }
        }
      
        String mutation;
        // With both kinds present, the phone clause comes first and the two are separate fields of
        // one mutation.
        if (!inviteEmailInputs.isEmpty() && !invitePhoneInputs.isEmpty()) {
            mutation = "mutation inviteUsers { "
                     + buildInvitePhoneNumbersClause(invitePhoneInputs)
                     + " "
                     + buildInviteEmailsClause(inviteEmailInputs)
                     + "}";
        } else if (!invitePhoneInputs.isEmpty()) {
            mutation = "mutation inviteUsers { "
                     + buildInvitePhoneNumbersClause(invitePhoneInputs)
                     + "}";
        } else {
            // Also reached when no invitation matched, which gives
            // inviteAppUsersByEmailAddress(input: []).
            mutation = "mutation inviteUsers { "
                     + buildInviteEmailsClause(inviteEmailInputs)
                     + "}";
        }
        return mutation;

    }

    // Escapes backslashes and quotes so a value stays inside its GraphQL string literal.
    private static String escape(Object value) {
        if (value == null) {
            return null;
        }
        return value.toString().replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * The email and phone clauses differ only in the mutation field; both select the created users
     * and userErrors.
     */
    private static String buildInviteEmailsClause(List<String> emailInputs) {
        String inputsString = TextUtils.join(", ", emailInputs);
        String emailClause = "inviteAppUsersByEmailAddress(input: [" + inputsString + "]) {" +
                                "users {" +
                                    "avatar_url: avatarUrl, " +
                                    "email, " +
                                    "external_id: externalId, " +
                                    "id: rawId, " +
                                    "name" +
                                "}," +
                                "userErrors {" +
                                     "code, " +
                                     "message, " +
                                     "field, " +
                                     "fieldPath" +
                                "}" +
                            "}";
        return emailClause;
    }

    private static String buildInvitePhoneNumbersClause(List<String> phoneInputs) {
        String inputsString = TextUtils.join(", ", phoneInputs);
        String sendClause = "inviteAppUsersByPhoneNumber(input: [" + inputsString + "]) {" +
                                "users {" +
                                    "avatar_url: avatarUrl, " +
                                    "email, " +
                                    "external_id: externalId, " +
                                    "id: rawId, " +
                                    "name" +
                                "}," +
                                "userErrors {" +
                                     "code, " +
                                     "message, " +
                                     "field, " +
                                     "fieldPath" +
                                "}" +
                            "}";
        return sendClause;
    }

    /**
     * Sends the country code and phone number, and selects a success flag with userErrors.
     */
    static String buildStartVerificationMutation(WellaNorPhoneNumber number) {
        return "mutation startVerification { " +
               "startPhoneNumberVerification(input: {" +
               "countryCode: " + number.countryCode + ", " +
               "phoneNumber: \"" + escape(number.phoneNumber) + "\"" +
               "}) {" +
               "success, " +
               "userErrors {" +
               "code, " +
               "message, " +
               "field, " +
               "fieldPath" +
               "}" +
               "}" +
               "}";

    }

    /**
     * The reply carries a registrationToken, plus tokens holding the app, the user and a
     * userToken, and userErrors.
     */
    static String buildVerifyCodeMutation(WellaNorPhoneNumber number, String code) {
        return "mutation verifyCode { " +
               "verifyPhoneNumberCode(input: {" +
               "countryCode: " + number.countryCode + ", " +
               "phoneNumber: \"" + escape(number.phoneNumber) + "\", " +
               "verificationCode: \"" + escape(code) + "\" }) {" +
               "registrationToken, " +
               "tokens {" +
               "app {" +
               "id, " +
               "name, " +
               "subdomain, " +
               "userLimit" +
               "}, " +
               "user {" +
               "app_admin: admin, " +
               "avatar_url: avatarUrl, " +
               "email, " +
               "external_id: externalId, " +
               "id: rawId, " +
               "name" +
               "}, " +
               "userToken" +
               "}, " +
               "userErrors {" +
               "code, " +
               "message, " +
               "field, " +
               "fieldPath" +
               "}" +
               "}" +
               "}";
    }

    /**
     * teamName must be non-null: escape accepts null, but the subdomain step calls toLowerCase on
     * it.
     */
    static String buildCreateTeamMutation(String teamName) {
        return "mutation createTeam {" +
                "registerNewApp(input:{" +
                    "app: {" +
                        "name: \"" + escape(teamName) + "\", " +
                        "subdomain: \"" + (teamName.toLowerCase(Locale.ROOT).replaceAll(" ", "-").replaceAll("[^a-z0-9-]", "")) + "\"" +
                    "}" +
                "}) {" +
                    "token {" +
                        "app {" +
                            "id, " +
                            "name, " +
                            "subdomain, " +
                            "userLimit" +
                        "} " +
                        "user {" +
                            "app_admin: admin, " +
                            "avatar_url: avatarUrl, " +
                            "email, " +
                            "external_id: externalId, " +
                            "id: rawId, " +
                            "name" +
                       "} " +
                        "userToken" +
                    "} " +
                    "userErrors {" +
                        "code, " +
                        "field, " +
                        "fieldPath, " +
                        "message" +
                    "}" +
                "}" +
            "}";
    }

    /**
     * Sends the team, its derived subdomain, the registration token and the new user's email and
     * name, and selects token with app, user and userToken, plus userErrors.
     */
    static String buildRegisterMutation(String teamName, String userName, String email, String token) {
        return "mutation register {" +
                "registerFromRegistrationToken(input: {" +
                "app: {" +
                "name: \"" + escape(teamName) + "\", " +
                "subdomain: \"" + (teamName.toLowerCase(Locale.ROOT).replaceAll(" ", "-").replaceAll("[^a-z0-9-]", "")) + "\"" +
                "}, " +
                "registrationToken: \"" + escape(token) + "\", " +
                "user: {" +
                "email: \"" + escape(email) + "\", " +
                "name: \"" + escape(userName) + "\"" +
                "}" +
                "}) {" +
                "token {" +
                "app {" +
                "id, " +
                "name, " +
                "subdomain, " +
                "userLimit" +
                "}, " +
                "user {" +
                "app_admin: admin, " +
                "avatar_url: avatarUrl, " +
                "email, " +
                "external_id: externalId, " +
                "id: rawId, " +
                "name" +
                "}, " +
                "userToken" +
                "}, " +
                "userErrors {" +
                "code, " +
                "message, " +
                "field, " +
                "fieldPath" +
                "}" +
                "}" +
                "}";
    }
}
