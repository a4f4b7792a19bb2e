/*
 * Marker interface with no members, implemented by DependencyContainer.
 */
package io.wellanor.wellanorSdk;

interface WellaNorComponent {
}
