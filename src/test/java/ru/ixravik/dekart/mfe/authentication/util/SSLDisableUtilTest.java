/*
 * Calls SSLDisableUtil.disableSelfSignedCertificate and checks two JVM-wide side effects: the
 * default HttpsURLConnection socket factory is replaced, and the default time zone becomes
 * Europe/Moscow, which stays set for later tests in the same JVM.
 */
package ru.ixravik.dekart.mfe.authentication.util;

import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class SSLDisableUtilTest {

    @Test
    void setsTrustingSocketFactoryAndMoscowTimeZone() {
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();

        SSLDisableUtil.disableSelfSignedCertificate();

        assertThat(HttpsURLConnection.getDefaultSSLSocketFactory()).isNotSameAs(before);
        assertThat(TimeZone.getDefault().getID()).isEqualTo("Europe/Moscow");
    }
}
