package com.mivodex.app;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * While open, every HTTPS connection the app makes fails at its start, as one does when the
 * network drops: the connections trust no server.
 */
final class ConnectionsFail implements AutoCloseable {
    final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();

    ConnectionsFail() throws GeneralSecurityException {
        SSLContext trustsNothing = SSLContext.getInstance("TLS");
        trustsNothing.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trustsNothing.getSocketFactory());
    }

    @Override
    public void close() {
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
    }
}
