/*
 * Gson TypeToken that keeps the full generic type ArrayList<GraphQLError> available at runtime.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class GraphQLErrorListType extends TypeToken<ArrayList<GraphQLError>> {
    GraphQLErrorListType(MessagesPageCursor parser) {}
}
