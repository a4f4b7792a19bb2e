package io.wellanor.wellanorSdk;

/**
 * A phone number split into its country calling code and national number.
 */
public class WellaNorPhoneNumber {
    public int countryCode;
    public String phoneNumber;

    public WellaNorPhoneNumber(int countryCode, String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }
}
