package io.wellanor.wellanorSdk;

/**
 * A user is invited via Email
 */
public class WellaNorEmailInvitation extends WellaNorInvitation {

    /**
     * The email to be invited
     */
    public String email;

    /**
     * With this constructor, name stays null.
     */
    public WellaNorEmailInvitation(String email) {
        super();
        this.email = email;
    }

    public WellaNorEmailInvitation(String email, String name) {
        super(name);
        this.email = email;
    }
}
