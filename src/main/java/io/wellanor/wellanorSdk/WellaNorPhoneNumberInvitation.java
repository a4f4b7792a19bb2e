package io.wellanor.wellanorSdk;

/**
 * Encapsulates the information provided in a phone number invitation response from the server.
 */
public class WellaNorPhoneNumberInvitation extends WellaNorInvitation {

    /** The phone number receiving this invitation. */
    public WellaNorPhoneNumber number;

    /**
     * Without a reason, the base invitation is built with its no-argument constructor.
     */
    public WellaNorPhoneNumberInvitation(WellaNorPhoneNumber number) {
        this.number = number;
    }

    public WellaNorPhoneNumberInvitation(WellaNorPhoneNumber number, String reason) {
        super(reason);
        this.number = number;
    }

}
