/*
 * Checks a host name against its TLS session by passing each call to the platform's default HTTPS
 * hostname verifier.
 */
package io.wellanor.wellanorSdk;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class AcceptAllHostnameVerifier implements HostnameVerifier {
	AcceptAllHostnameVerifier(WebSocketConnector connector) {}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
