package io.wellanor.modulo.model;

import io.wellanor.modulo.utility.UserUtility;
import io.wellanor.wellanorSdk.WellaNorUser;

/**
 * A {@link Conversation} subclass that centers around a given
 * {@link WellaNorUser}.
 */
public class UserConversation implements Conversation {
    private WellaNorUser mUser;

    public UserConversation(final WellaNorUser user) {
        mUser = user;
    }

    @Override
    public String getId() {
        return mUser.id;
    }

    @Override
    public String getName() {
        return UserUtility.getDisplayName(mUser);
    }

    @Override
	public String getCreatedAt() {
    	// Users carry no creation date here. Callers must handle null, as the interface documents.
    	return null;
	}

    @Override
    public WellaNorUser getTarget() {
        return mUser;
    }

    @Override
	public int getPriority() {
		// This is the same fixed priority for every direct conversation and does not depend on the
		// user.
		return 3;
	}

	@Override
	public boolean isReadPermitted() {
		// Direct conversations are always readable and writable. No per-user check is made.
		return true;
	}

	@Override
	public boolean isWritePermitted() {
		return true;
	}

    /**
     * Equality between two {@link UserConversation} objects is derived
     * from the underlying {@link WellaNorUser} objects' equality.
     *
     * @param obj The other object.
     * @return Whether the other object is "equal" to this object.
     */
    @Override
    public boolean equals(final Object obj) {
        // Rejects null and GroupConversation instances. Otherwise equality follows
        // WellaNorUser.equals.
        if (!(obj instanceof UserConversation)) return false;
        return ((UserConversation) obj).getTarget().equals(mUser);
    }

    /** Hashes what equals compares, so hashed sets hold each conversation once. */
    @Override
    public int hashCode() {
        return mUser.hashCode();
    }
}
