/*
 * Gson creates one of these per "errors" array entry; it holds no fields.
 */
package io.wellanor.wellanorSdk;

public class GraphQLError {
}
