/*
 * Implements X509TrustManager with both check methods returning without looking at the chain or
 * auth type, so no certificate is refused; getAcceptedIssuers reports an empty array.
 */
package ru.ixravik.dekart.mfe.authentication.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Менеджер доверия, принимающий любые сертификаты (проверка сертификатов отключена)
 */
public class StubTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
        // проверка отключена
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
        // проверка отключена
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
