package com.melvovio.boost.helpers.ssl;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

import java.security.KeyStore;

public class BoostSSLSocketFactory {

    /**
     * Returns a client for https on port 443 that keeps the given client's parameters (timeouts).
     * Certificates are checked against the platform's default trusted certificates, and the host
     * name must match the certificate strictly.
     */
    public static HttpClient sslClient(DefaultHttpClient client) {
        SSLSocketFactory socketFactory;
        try {
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            socketFactory = new SSLSocketFactory((KeyStore) null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        socketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("https", socketFactory, 443));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(client.getParams(), registry);
        return new DefaultHttpClient(manager, client.getParams());
    }
}
