package io.wellanor.wellanorSdk;

class CredentialPair {
    /**
     * Both arguments are discarded, so an instance holds no state.
     */
    CredentialPair(String first, String second) {}
}
