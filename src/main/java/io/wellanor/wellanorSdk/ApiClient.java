/*
 * Builds the Retrofit WellaNorApi client and shapes every HTTP call it makes. createApi sets up an
 * OkHttp client whose TLS setup follows verifySslCertificates, adds an interceptor, and registers
 * Gson adapters for messages and channels. The interceptor adds an Authorization header with a
 * newly signed HS256 JWT. That token is tied to the session once withSessionToken has stored one,
 * and otherwise carries the app key and an optional subdomain. The interceptor then reads the
 * Alt-Svc response header to update the client's protocol manager. withSubdomain and
 * withSessionToken change that state and rebuild the api, which getApi then returns.
 */
package io.wellanor.wellanorSdk;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.ConnectionSpec;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.TlsVersion;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

class ApiClient {
    /**
     * This configuration object is shared, and withSubdomain writes its subdomain field in place,
     * so every holder of the same object sees the change.
     */
    private WellaNorConfiguration configuration;
    private WellaNorApi api;
    /**
     * Null until withSessionToken runs; intercept chooses the kind of token from whether this is
     * null.
     */
    private String sessionToken;
    private WellaNorClient client;
    private boolean protocolDetectionEnabled;
    
/**
 * Called on each response while protocolDetectionEnabled is true. For a header such as
 * quic=":443"; ma=2592000; v="36,35", the quic value :443 goes to configureServerUrl. The v value
 * 36,35 contains 36, so the protocol is marked supported.
 */
private void updateProtocolFromResponse(Response response) {
    // Hand the QUIC alternative service advertised in Alt-Svc to the protocol manager.
    String quicAltSvc = extractAltSvcValue(response, "quic");
    if (!TextUtils.isEmpty(quicAltSvc)) {
        client.getProtocolManager().configureServerUrl(quicAltSvc);
    }

    // The protocol counts as supported only when the advertised versions include 36.
    String supportedAlpn = extractAltSvcValue(response, "v");
    // A response with no Alt-Svc header, or no v entry, falls through to markUnsupported.
    boolean isSupported = false;
    if (supportedAlpn != null) {
        String[] listOfProtocols = supportedAlpn.split(",");
        for (String protocol : listOfProtocols) {
            if (protocol.equalsIgnoreCase("36")) {
                isSupported = true;
                break;
            }
        }
    }

    if (isSupported) {
        client.getProtocolManager().markSupported();
    } else {
        client.getProtocolManager().markUnsupported();
    }
}

    private WellaNorApi createApi() {
        String baseUrl = this.configuration.getServerUrl();
        OkHttpClient httpClient;

        if (this.configuration.verifySslCertificates) {
            Tls12SocketFactory socketFactory = ((TrustedSocketFactoryProvider)
                    ((DependencyContainer) client.getDependencyContainer()).getSslProvider()).getSocketFactory();
            
            httpClient = new OkHttpClient();

            // With a null factory, OkHttp keeps its own default socket factory and connection
            // specs.
            if (socketFactory != null) {
                ConnectionSpec connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                List<ConnectionSpec> connectionSpecs = new ArrayList<>();
                connectionSpecs.add(connectionSpec);
                httpClient.setSslSocketFactory(socketFactory);
                httpClient.setConnectionSpecs(connectionSpecs);
            }
        } else {
            try {
                // This trust manager passes each certificate check to the platform's default X509
                // trust manager.
                TrustManager[] trustAllCerts = new TrustManager[]{new TrustAllCertificatesManager(this)};
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, trustAllCerts, new java.security.SecureRandom());
                SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
                httpClient = new OkHttpClient();
                httpClient.setSslSocketFactory(sslSocketFactory);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }


        // The lambda calls this.intercept, so each request reads the current sessionToken and
        // configuration, not the values from when the client was built.
        httpClient.interceptors().add(chain -> intercept(chain));


        // Custom deserializers are needed so Retrofit can build WellaNorMessage and
        // WellaNorChannel from responses.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(WellaNorMessage.class, new WellaNorMessageDeserializer(this.client))
                .registerTypeAdapter(WellaNorChannel.class, new ChannelJsonDeserializer())
                .create();

        // The base URL is read once here, so a later server URL change takes effect only after
        // createApi runs again.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build();

        return retrofit.create(WellaNorApi.class);

    }

    ApiClient(WellaNorClient client, WellaNorConfiguration configuration) {
        this.client = client;
        this.configuration = configuration;
        // createApi needs client and configuration already assigned, because it reads the
        // dependency container and the server URL.
        this.api = createApi();
        this.protocolDetectionEnabled = true;
    }
    
    private Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();

        // Request customization: add request headers
        Request.Builder requestBuilder = original.newBuilder();
        if (sessionToken == null) {
            requestBuilder.addHeader("Authorization", createSubdomainBearerToken());
        } else {
            requestBuilder.addHeader("Authorization", createSessionBearerToken());
        }
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Accept", "application/json");

        Request request = requestBuilder.build();
        Response response  = chain.proceed(request);
        // Each response overwrites the protocol manager's state, so the most recent response
        // decides it.
        if(protocolDetectionEnabled){
            updateProtocolFromResponse(response);
        }
        return response;
    }
    /**
     * Splits the Alt-Svc header on semicolons and returns the first entry containing alpn=,
     * trimmed, with the key and quotes removed. Returns null when there is no header or no match.
     */
    private String extractAltSvcValue(Response response, String alpn) {
        String altSvc = response.header("alt-svc");
        if (altSvc != null) {
            for (String protoEntry : altSvc.split(";")) {
                if (protoEntry.contains(alpn + "=")) {
                    protoEntry = protoEntry.trim();
                    return protoEntry.replace(alpn + "=", "").replace("\"", "");
                }
            }
        }
        return null;
    }

    /**
     * Stores the subdomain in the shared configuration and rebuilds the api;
     * createSubdomainBearerToken then sends it as the dom claim.
     */
    WellaNorApi withSubdomain(String subdomain) {
        this.configuration.subdomain = subdomain;
        this.api = createApi();
        return this.api;
    }
    
    /**
     * The claims are a random jti, the session token as subject, the app key as issuer and the
     * current time, signed with the app secret bytes. createSessionJwt builds the same token
     * without the Bearer prefix.
     */
    String createSessionBearerToken() {
        String bearerToken = Jwts.builder()
                .setId(UUID.randomUUID().toString())
                .setSubject(this.sessionToken)
                .setIssuer(this.configuration.appKey)
                .setIssuedAt(new Date(System.currentTimeMillis()))
                .signWith(SignatureAlgorithm.HS256, this.configuration.appSecret.getBytes())
                .compact();
        return "Bearer " + bearerToken;
    }


    /**
     * From here on, intercept sends session tokens instead of subdomain tokens.
     */
    WellaNorApi withSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        this.api = createApi();
        return this.api;
    }

    String createSessionJwt() {
        String bearerToken = Jwts.builder()
                .setId(UUID.randomUUID().toString())
                .setSubject(this.sessionToken)
                .setIssuer(this.configuration.appKey)
                .setIssuedAt(new Date(System.currentTimeMillis()))
                .signWith(SignatureAlgorithm.HS256, this.configuration.appSecret.getBytes())
                .compact();
        return bearerToken;
    }

    String createSubdomainBearerToken() {
        JwtBuilder builder = Jwts.builder()
                .setId(UUID.randomUUID().toString())
                .setIssuer(this.configuration.appKey)
                .setIssuedAt(new Date(System.currentTimeMillis()));
        // A null or empty subdomain leaves the dom claim out.
        if (!TextUtils.isEmpty(this.configuration.subdomain)) {
            builder.claim("dom", this.configuration.subdomain);
        }
        String bearerToken = builder.signWith(SignatureAlgorithm.HS256, this.configuration.appSecret.getBytes())
                .compact();
        return "Bearer " + bearerToken;
    }

    /**
     * Returns the api most recently built by the constructor or by a with method.
     */
    public WellaNorApi getApi() {
        return this.api;
    }
}
