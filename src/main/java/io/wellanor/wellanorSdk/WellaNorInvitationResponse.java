package io.wellanor.wellanorSdk;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * One invite payload can hold results under both the phone and the email field. They are merged
 * into a single response.
 */
public class WellaNorInvitationResponse extends GraphQLResponseData {
    private static final String PHONE_REQUEST = "inviteAppUsersByPhoneNumber";
    private static final String EMAIL_REQUEST = "inviteAppUsersByEmailAddress";

    @SerializedName("users")
    public ArrayList<WellaNorUser> users;

    private static GraphQLResponse<WellaNorInvitationResponse> combineParsedResponse(GraphQLResponse<WellaNorInvitationResponse> phoneResponse, GraphQLResponse<WellaNorInvitationResponse> emailResponse) {
        final GraphQLResponse<WellaNorInvitationResponse> result = new GraphQLResponse<>();
        // Copy all root errors first
        result.errors.addAll(phoneResponse.errors);
        // Phone users end up before email users in the merged list.
        mergeResponses(phoneResponse, result);
        mergeResponses(emailResponse, result);
        return result;
    }

    private static void mergeResponses(GraphQLResponse<WellaNorInvitationResponse> src, GraphQLResponse<WellaNorInvitationResponse> dst) {
        // If neither part has data, result.data stays null. Lists are created only when some part
        // has entries.
        if (src.data != null) {
            if (dst.data == null) {
                dst.data = new WellaNorInvitationResponse();
            }
            if (src.data.users != null) {
                if (dst.data.users == null) {
                    dst.data.users = new ArrayList<>();
                }
                dst.data.users.addAll(src.data.users);
            }
            if (src.data.errors != null) {
                if (dst.data.errors == null) {
                    dst.data.errors = new ArrayList<>();
                }
                dst.data.errors.addAll(src.data.errors);
            }
        }
    }

    static GraphQLResponse<WellaNorInvitationResponse> parse(JsonObject data) {
        // Both fields are parsed separately from the same payload.
        final GraphQLResponse<WellaNorInvitationResponse> phoneResponse = parsePhoneResponse(data);
        final GraphQLResponse<WellaNorInvitationResponse> emailResponse = parseEmailResponse(data);
        return combineParsedResponse(phoneResponse, emailResponse);
    }

    private static GraphQLResponse<WellaNorInvitationResponse> parsePhoneResponse(JsonObject data) {
        return GraphQLResponse.parse(PHONE_REQUEST, data, new TypeToken<WellaNorInvitationResponse>() {
        });
    }

    private static GraphQLResponse<WellaNorInvitationResponse> parseEmailResponse(JsonObject data) {
        return GraphQLResponse.parse(EMAIL_REQUEST, data, new TypeToken<WellaNorInvitationResponse>() {
        });
    }
}
