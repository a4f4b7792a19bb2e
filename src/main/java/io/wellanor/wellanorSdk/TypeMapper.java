/*
 * Declares an empty class; WellaNorMessageBuilder creates one per builder.
 */
package io.wellanor.wellanorSdk;

class TypeMapper {
}
