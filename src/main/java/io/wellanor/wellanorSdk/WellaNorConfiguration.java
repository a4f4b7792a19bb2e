package io.wellanor.wellanorSdk;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * Configuration for WellaNor
 */
public class WellaNorConfiguration {

    // The system property "wellanor.server" points the SDK at another server (e.g. a local one).
    // The three-argument constructor reads it each time, so a later value still applies.
    static String PRODUCTION_SERVER = "https://apiv3.wellanor.io:443/v1/";

    public String appId;
    public String appKey;
    public String subdomain;
    public String appSecret;
    public boolean noPersistentSession;
    public boolean isAudioPreStreamEnabled;
    // Whether SSL certificates are verified
    public boolean verifySslCertificates;

    private String serverUrl;
    private String quicServerUrl;

    /**
     * Initializes WellaNor for the production server
     * @param appId     The application identifier from your dashboard
     * @param appKey    The application key from your dashboard
     * @param appSecret The application secret from your dashboard
     */
    public WellaNorConfiguration(String appId, String appKey, String appSecret) {
        this(System.getProperty("wellanor.server", PRODUCTION_SERVER), appId, appKey, appSecret);
    }

    /**
     * @param serverUrl    The URL of your server
     * @param appId        The application identifier from your dashboard
     * @param appKey       The application key from your dashboard
     * @param appSecret    The application secret from your dashboard
     */
    public WellaNorConfiguration(String serverUrl, String appId, String appKey, String appSecret) {
        // prepareServerUrl returns null for null or empty input, so serverUrl can be null here.
        this.serverUrl = prepareServerUrl(serverUrl);
        subdomain = null;
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        isAudioPreStreamEnabled = false;
        quicServerUrl = null;
        // Certificates are verified unless a caller clears this flag after construction.
        verifySslCertificates = true;
    }

    /**
     * @param serverUrl    The URL of your server
     * @param subdomain    The subdomain of your team
     * @param appId        The application identifier from your dashboard
     * @param appKey       The application key from your dashboard
     * @param appSecret    The application secret from your dashboard
     */
    public WellaNorConfiguration(String serverUrl, String subdomain, String appId, String appKey, String appSecret) {
        this(serverUrl, appId, appKey, appSecret);

        // Must come after the delegated constructor, because that constructor resets subdomain to
        // null.
        this.subdomain = subdomain;
    }

    /**
     * @param url The URL of your server
     * @return normalized server URL
     */
    private static String prepareServerUrl(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // without a scheme, port 443 implies HTTPS
            if (url.contains(":443")) {
                url = "https://" + url;
            } else {
                url = "http://" + url;
            }
        }
        // The result always ends with a slash, even when a scheme was given.
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    /**
     * @return QUIC server URL
     */
    String getQuicServerUrl() {
        return this.quicServerUrl;
    }

    /**
     * @return HTTP server URL
     */
    String getServerUrl() {
        return this.serverUrl;
    }

    /**
     * @return flag indicating if server uses HTTPS or not
     * @throws MalformedURLException incorrect server URL
     */
    boolean isSecure() throws MalformedURLException {
        return new URL(serverUrl).getProtocol().equalsIgnoreCase("https");
    }

    /**
     * Set QUIC server URL.
     * @param url either a port like ":1234" or a URL like "quic.server.example".
     * @throws MalformedURLException if given URL is not in the right format
     */
    void setQuicServerUrl(String url) throws MalformedURLException {
        // serverUrl must parse as a URL here, because a bare port borrows its host and path.
        this.quicServerUrl = new UrlNormalizer(serverUrl).normalize(url);
    }

    /**
     * Normalize URL string according to WellaNor rules
     */
    private static class UrlNormalizer {
        private URL baseUrl;

        UrlNormalizer(String appUrl) throws MalformedURLException {
            this.baseUrl = new URL(appUrl);
        }

        /**
         * The given string should be done properly.
         * Either as valid URL or simply ":1234".
         * The URL is transformed into just https.
         * When only a port is given, host and path are taken from the base URL.
         * @param appUrl string which has to be normalized
         * @return normalized string
         * @throws MalformedURLException if the given URL is not in the right format
         */
        String normalize(String appUrl) throws MalformedURLException {
            // handle special case where we just have the port number
            if (Pattern.compile("^:\\d{2,5}$").matcher(appUrl).matches()) {
                int portNumber = Integer.parseInt(appUrl.replace(":", ""));
                final URL resultUrl = new URL("https", baseUrl.getHost(), portNumber, baseUrl.getPath());
                return resultUrl.toString();
            } else {
                // A host without a scheme gets one, so URL can parse it.
                if (!appUrl.startsWith("http://") && !appUrl.startsWith("https://")) {
                    appUrl = "https://" + appUrl;
                }
                final URL specifiedUrl = new URL(appUrl);
                final URL resultUrl = new URL("https", specifiedUrl.getHost(), specifiedUrl.getPort(), specifiedUrl.getPath());

                return resultUrl.toString();
            }
        }
    }
}
