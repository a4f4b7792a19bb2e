/*
 * Builds a TLSv1.2 socket factory that trusts the CA certificates read from cacert.pem in the
 * app's cache directory, for devices below API 22. loadTrustManagerFactory turns the file into a
 * trust manager factory. getSocketFactory wraps an SSLContext initialised with that factory in
 * Tls12SocketFactory. Both objects are kept in fields once created.
 */
package io.wellanor.wellanorSdk;

import android.content.Context;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

class TrustedSocketFactoryProvider implements SocketFactoryProvider {

    private Context context;
    private TrustManagerFactory trustManagerFactory;
    private Tls12SocketFactory socketFactory;

    public TrustManagerFactory loadTrustManagerFactory() {
        // A custom trust manager is only used below API 22
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Returning null here also makes getSocketFactory return null on these versions.
            return null;
        }
        if (trustManagerFactory == null) {
            String cacertPemFile = context.getCacheDir() + "/cacert.pem";
            // Try reading/loading PEM file
            try (BufferedInputStream fileInputStream = new BufferedInputStream(new FileInputStream(cacertPemFile))) {
                // Asks for the BC provider by name. A missing provider, a missing file or
                // unparsable content all end in the catch below.
                Collection<? extends Certificate> certificates = CertificateFactory.getInstance("X.509",
                        "BC").generateCertificates(fileInputStream);
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store, so only the PEM certificates end up
                // trusted, under the aliases ca0, ca1 and so on.
                trustStore.load(null, null);
                int index = 0;
                for (Certificate certificate : certificates) {
                    String certificateAlias = "ca" + index++;
                    trustStore.setCertificateEntry(certificateAlias, certificate);
                }
                trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(trustStore);
            } catch (Exception e) {
                // Loading failed; the current trust manager factory is returned as is.
            }
        }
        return trustManagerFactory;
    }

    TrustedSocketFactoryProvider(Context context) {
        this.context = context;
        trustManagerFactory = null;
    }

    public Tls12SocketFactory getSocketFactory() {
        if (socketFactory == null) {
            TrustManagerFactory trustManagerFactory = loadTrustManagerFactory();
            if (trustManagerFactory != null) {
                SSLContext sslContext = null;
                try {
                    sslContext = SSLContext.getInstance("TLSv1.2");
                    // Null key managers means no client certificate is offered. Null randomness
                    // lets the platform pick its default source.
                    sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                    socketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
                } catch (NoSuchAlgorithmException | KeyManagementException e) {
                    // No socket factory can be created; null is returned.
                }
            }
        }
        // Stays null when no trust manager factory is available or the context cannot be built,
        // and the next call then tries again.
        return socketFactory;
    }

}
