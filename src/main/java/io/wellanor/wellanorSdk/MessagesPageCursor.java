/*
 * Carries one page request's user ID, page size and after cursor. toCursorString renders these as
 * a JSON variables string. parseMessagesPage reads back the next-page flag, edges and errors into
 * one response, keeping cursors and messages in matching order.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the arguments for one messages page request and turns the GraphQL reply into a
 * WellaNorUserMessageResponse.
 */
class MessagesPageCursor {

    private String afterCursor;
    private int count;
    private String userId;

	MessagesPageCursor(String userId, int count, String afterCursor) {
        this.afterCursor = afterCursor;
        this.count = count;
		this.userId = userId;
    }

    /**
     * Reads data.viewer.conversation.messages. Any missing level throws before the flag or
     * messages are set. Errors are parsed in a separate step, so they survive a broken data
     * section.
     */
    public WellaNorUserMessageResponse parseMessagesPage(JsonObject jsonElement) {
        WellaNorUserMessageResponse response = new WellaNorUserMessageResponse();
        try {
            JsonObject responseObject = jsonElement.get("data")
                                                .getAsJsonObject().get("viewer")
                                                .getAsJsonObject().get("conversation")
                                                .getAsJsonObject().get("messages")
                                                .getAsJsonObject();
            
            response.isNextPageAvailable =
                responseObject.get("pageInfo").getAsJsonObject()
                            .get("hasNextPage").getAsBoolean();
                            
            Map<String, WellaNorMessage> messages = parseMessageEdges(responseObject.get("edges").getAsJsonArray());
            for (Map.Entry<String, WellaNorMessage> entry : messages.entrySet()) {
                // Adding key and value together keeps cursors and messages aligned by index.
                response.cursors.add(entry.getKey());
                response.messages.add(entry.getValue());
            }
        } catch (Exception e) {
            // a malformed page leaves the response as far as it was filled
        }
        ArrayList<GraphQLError> errors = null;
        try {
            Type errorListType = new GraphQLErrorListType(this).getType();
            Gson gson = new Gson();
            errors = gson.fromJson(jsonElement.get("errors"), errorListType);
        } catch (Exception e) {
            // unparsable errors are treated as no errors
        }
        // A missing errors field makes fromJson return null, which becomes an empty list, so
        // errors is never null.
        response.errors = errors == null ? new ArrayList<>() : errors;
        return response;
    }

    /**
     * Returns messages in edge order, keyed by cursor. Edges whose node has no id are skipped. A
     * repeated cursor keeps its first position but takes the later message.
     */
    private Map<String, WellaNorMessage> parseMessageEdges(JsonArray edges) {
        // Deserializes with the client singleton, not a client passed in.
        WellaNorClient client = WellaNorClient.getInstance();
        Gson gson = new GsonBuilder()
            .registerTypeAdapter(WellaNorMessage.class, new WellaNorMessageDeserializer(client))
            .create();
        Map<String, WellaNorMessage> messages = new LinkedHashMap<>();
        for (int i = 0; i < edges.size(); ++i) {
            JsonObject edge = edges.get(i).getAsJsonObject();
            String cursor = edge.get("cursor").getAsString();
            JsonObject node = edge.get("node").getAsJsonObject();
            WellaNorMessage message = null;
            if (node.has("id")) {
                message = gson.fromJson(node, WellaNorMessage.class);
            }
            if (cursor != null && message != null) {
                messages.put(cursor, message);
            }
        }
        return messages;
    }

    /**
     * For after abc, count 20 and user u1, this gives {"after":"abc", "count" : 20,
     * "rawUserId":"u1"}; a null after cursor is written as JSON null.
     */
    public String toCursorString() {     
        String result = "", afterValue = "";
        if (afterCursor != null) {
            afterValue = String.format("{\"after\":\"%s\", \"count\" : ", afterCursor);
        }else {
            afterValue = String.format("{\"after\":null, \"count\" : ");
        }
        result = afterValue + count + ", \"rawUserId\":\"" + userId + "\"}";
        return result;
    }
}
