/*
 * Opens an OkHttp 3 WebSocket to the configured server. The URL joins a ws or wss scheme, the
 * server host, the path from withPath, a newly signed HS256 JWT and the query from withQuery.
 * withPath and withQuery must be called before connect, or the text null lands in the URL. The TLS
 * setup follows verifySslCertificates, and each connect builds its own OkHttpClient.
 */
package io.wellanor.wellanorSdk;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

class WebSocketConnector {
    /**
     * Copied from the client at construction, so a session token set later is not used by this
     * connector.
     */
    private String sessionToken;
	private String appKey;
	private String appSecret;
    private String path;
    private String query;
    private String serverUrl;
    private WellaNorClient client;
    private boolean useSecure;

	public WebSocketConnector(WellaNorClient client, WellaNorConfiguration configuration) {
        this.client = client;
		this.sessionToken = client.getSessionToken();
        this.appKey = configuration.appKey;
        this.appSecret = configuration.appSecret;
        this.serverUrl = configuration.getServerUrl();
        try{
            // Any exception from isSecure falls back to the unencrypted ws scheme.
            useSecure = configuration.isSecure();
        } catch(Exception e){
            useSecure = false;
        }
	}

	public WebSocketConnector withPath(String path) {
		this.path = path;
		return this;
	}

	public WebSocketConnector withQuery(String query) {
		this.query = query;
		return this;
	}

	/**
	 * The token carries a random ID, the session token as subject, the app key as issuer and the
	 * current time, signed with the app secret, the same claims as ApiClient's session token.
	 */
	public WebSocket connect(WebSocketListener webSocketListener) {
		// Create the authentication token that we'll use to connect
        String authToken = Jwts.builder()
                .setId(UUID.randomUUID().toString())
                .setSubject(this.sessionToken)
                .setIssuer(this.appKey)
                .setIssuedAt(new Date(System.currentTimeMillis()))
                .signWith(SignatureAlgorithm.HS256, this.appSecret.getBytes())
                .compact();
        String host = "";
        // Strips an http or https prefix; the scheme used comes from useSecure, not from this
        // prefix.
        if (serverUrl.startsWith("http://"))
         host = serverUrl.replace("http://", "");
        else if (serverUrl.startsWith("https://"))
            host = serverUrl.replace("https://", "");
        else
            host = serverUrl;
		String socketAddress = String.format("%s://%s%s/%s%s", useSecure?"wss": "ws", host, path, authToken, query);
        Request request = new Request.Builder().url(socketAddress).build();
        OkHttpClient okHttpClient;
         if (client.getConfiguration().verifySslCertificates) {
           OkHttpClient.Builder builder = new OkHttpClient.Builder();
            
            // Without a socket factory from the client, OkHttp's defaults are kept; with one,
            // connections are limited to TLS 1.2.
            if (client.getSocketFactory() != null) {
                ConnectionSpec connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                List<ConnectionSpec> connectionSpecs = new ArrayList<>();
                connectionSpecs.add(connectionSpec);
                // The two-argument form is used when the client also supplies a trust manager.
                if (client.getTrustManager() != null)
                    builder.sslSocketFactory(client.getSocketFactory(), client.getTrustManager());
                else
                    builder.sslSocketFactory(client.getSocketFactory());
                builder.connectionSpecs(connectionSpecs);
            }
            okHttpClient = builder.build();
         } else {
            try {
                final TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new java.security.SecureRandom());
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
                // This verifier passes each check to the platform default hostname verifier.
                builder.hostnameVerifier(new AcceptAllHostnameVerifier(this));
                okHttpClient = builder.build();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        WebSocket webSocket = okHttpClient.newWebSocket(request, webSocketListener);
        // shutdown refuses new calls but lets the already enqueued WebSocket connection run, so
        // this per-connect client serves only this socket.
        okHttpClient.dispatcher().executorService().shutdown();
        return webSocket;
    }
}
