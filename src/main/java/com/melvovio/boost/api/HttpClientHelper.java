/*
 * Builds TLS socket factories from the platform's default trust managers and hands them either to
 * OkHttp or to HttpsURLConnection. Each public method calls getSSLSocketFactory afresh, so every
 * call creates a new SSLContext, and each wraps any checked failure in a RuntimeException.
 */
package com.melvovio.boost.api;

import android.util.Pair;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpClientHelper {

    /**
     * Returns a finished client, whereas getOkHttpClientBuilder returns the builder so callers can
     * add settings first.
     */
    public OkHttpClient getDefaultClient() {
        try {
            Pair<SSLSocketFactory, X509TrustManager> sslPair = getSSLSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslPair.first, sslPair.second);
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public OkHttpClient.Builder getOkHttpClientBuilder() {
        try {
            Pair<SSLSocketFactory, X509TrustManager> sslPair = getSSLSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp takes the trust manager alongside the factory; both come from the same pair,
            // so they are built from the same trust managers.
            builder.sslSocketFactory(sslPair.first, sslPair.second);
            return builder;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void initDefaultSSLSocketFactory() {
        try {
            Pair<SSLSocketFactory, X509TrustManager> sslPair = getSSLSocketFactory();
            // Changes the default for every HttpsURLConnection created afterwards in the process,
            // not for just one connection.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslPair.first);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Pair<SSLSocketFactory, X509TrustManager> getSSLSocketFactory() throws Exception{
        // Use the platform's default trust managers to validate certificate chains
        final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system's default trust store.
        trustManagerFactory.init((KeyStore) null);
        final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

        // Build the SSL context on top of those trust managers
        final SSLContext sslContext = SSLContext.getInstance("SSL");
        // Null key managers mean the context presents no client certificate.
        sslContext.init(null, trustManagers, new SecureRandom());
        // The first trust manager is cast to X509TrustManager and returned together with the
        // factory.
        return new Pair<>(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
    }

}
