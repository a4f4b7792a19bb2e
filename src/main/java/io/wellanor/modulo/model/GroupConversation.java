package io.wellanor.modulo.model;

import io.wellanor.wellanorSdk.WellaNorChannel;

/**
 * A {@link Conversation} subclass that centers around a given
 * {@link WellaNorChannel}.
 */
public class GroupConversation implements Conversation {
	/**
	 * Every getter reads this channel live, so changes to the channel show through without
	 * rebuilding the wrapper.
	 */
	private WellaNorChannel mChannel;

	public GroupConversation(final WellaNorChannel channel) {
		mChannel = channel;
	}

	@Override
	public String getId() {
		return mChannel.id;
	}

	@Override
	public String getName() {
		return mChannel.name;
	}

	@Override
	public String getCreatedAt() {
		return mChannel.createdAt;
	}

	@Override
	public WellaNorChannel getTarget() {
		return mChannel;
	}

	@Override
	public int getPriority() {
		return mChannel.priority;
	}

	@Override
	public boolean isReadPermitted() {
		return mChannel.isReadPermitted();
	}

	@Override
	public boolean isWritePermitted() {
		return mChannel.isWritePermitted();
	}

	/**
	 * Equality between two {@link GroupConversation} objects is derived
	 * from the underlying {@link WellaNorChannel} objects' equality.
	 *
	 * @param obj The other object.
	 * @return Whether the other object is "equal" to this object.
	 */
	@Override
	public boolean equals(final Object obj) {
		// instanceof also rejects null and any UserConversation, even when the ids happen to
		// match.
		if (!(obj instanceof GroupConversation)) return false;
		// Delegates to the channel's own equals, so two wrappers around equal channels are equal.
		return ((GroupConversation) obj).getTarget().equals(mChannel);
	}

	/** Hashes what equals compares, so hashed sets hold each conversation once. */
	@Override
	public int hashCode() {
		return mChannel.hashCode();
	}
}
