package io.wellanor.modulo.model;

/** A set of pre-defined options representing categories of user interface. */
public enum NavigationOption {
	/**
	 * Declaration order fixes each constant's ordinal(). Reordering changes those values.
	 */
	CHANNELS,
	PROFILE,
	SETTINGS,
	LOGOUT
}
