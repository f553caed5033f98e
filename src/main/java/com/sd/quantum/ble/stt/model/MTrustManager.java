/*
 * Implements an X509 trust manager that hands each certificate check to the platform's default
 * X509 trust manager. That manager is created on first use and cached in a static field shared by
 * all instances. When a check fails, the CertificateException is logged through LogHelper and
 * rethrown as an unchecked IllegalStateException, because the overriding methods declare no
 * checked exception.
 */
package com.sd.quantum.ble.stt.model;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import unnamed.LogHelper;

public class MTrustManager implements X509TrustManager {
    private static X509TrustManager defaultTrustManager;

    /**
     * The first caller builds a TrustManagerFactory for the default algorithm. Initialising it
     * with a null KeyStore makes it use the system's default trusted certificates, and the first
     * X509TrustManager it returns is kept. Because the method is synchronized, concurrent first
     * calls cannot build two managers.
     */
    private static synchronized X509TrustManager getDefaultTrustManager() {
        if (defaultTrustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        defaultTrustManager = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            // If the factory offered no X509 trust manager, the field is still null, so the method
            // fails here instead of handing null to the checks.
            if (defaultTrustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
        }
        return defaultTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("checkClientTrusted :authType" + authType);
            getDefaultTrustManager().checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            LogHelper.logError(e);
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {//如果不抛出异常，则信任服务器
            StringBuilder sb = new StringBuilder();
            sb.append("checkServerTrusted : authType" + authType);
            // A chain that the default manager rejects throws CertificateException, which ends the
            // check with an exception instead of accepting the server.
            getDefaultTrustManager().checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            LogHelper.logError(e);
            throw new IllegalStateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Reports exactly the issuers that the default manager accepts.
        return getDefaultTrustManager().getAcceptedIssuers();
    }
}
