package io.wellanor.modulo.model;

import io.wellanor.wellanorSdk.WellaNorObject;

/**
 * An interface that acts as a wrapper for {@link WellaNorChannel} and
 * {@link WellaNorUser} classes, normalizing their similarities for the
 * purpose of sharing some common attributes between the two.
 */
public interface Conversation {
	/**
	 * @return The id of the underlying {@link WellaNorChannel}
	 * or {@link WellaNorUser}.
	 */
	String getId();

	/**
	 * @return The name of the underlying {@link WellaNorChannel}
	 * or the display name of the underlying {@link WellaNorUser}.
	 */
	String getName();

	/**
	 * @return The creation date of the underlying {@link WellaNorChannel}
	 * or null if this is a {@link UserConversation}.
	 */
	String getCreatedAt();

	/**
	 * @return The underlying {@link WellaNorChannel} or
	 * {@link WellaNorUser}.
	 */
	WellaNorObject getTarget();

	/**
	 * @return The priority of the underlying WellaNor object.
	 */
	int getPriority();

	/**
	 * Whether reading is permitted. A UserConversation always returns true; a GroupConversation
	 * asks its channel on every call.
	 */
	boolean isReadPermitted();

	/**
	 * Whether writing is permitted. It follows the same split as isReadPermitted.
	 */
	boolean isWritePermitted();
}
