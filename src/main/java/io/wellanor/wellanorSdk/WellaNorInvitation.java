package io.wellanor.wellanorSdk;

/**
 * An invitation of a user
 */
public class WellaNorInvitation {

    /**
     * The full name of the invited user
     */
    public String name;

    /**
     * The name is optional, so invitations may leave it null.
     */
    public WellaNorInvitation() {
        this.name = null;
    }

    public WellaNorInvitation(String name) {
        this.name = name;
    }
}
