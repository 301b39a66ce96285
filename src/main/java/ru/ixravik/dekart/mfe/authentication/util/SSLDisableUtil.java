/*
 * Builds a TLSv1.2 SSLContext around a StubTrustManager and installs its socket factory as the
 * JVM-wide default for HttpsURLConnection. It then sets the process default time zone to
 * Europe/Moscow. If the context cannot be created or initialised, the error is logged and the
 * method returns before changing either global setting.
 */
package ru.ixravik.dekart.mfe.authentication.util;

import java.security.SecureRandom;
import java.time.ZoneId;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import lombok.extern.slf4j.Slf4j;

/**
 * Отключает проверку сертификатов и устанавливает таймзону
 *
 */
@Slf4j
public final class SSLDisableUtil {
    private SSLDisableUtil() {
    }

    public static void disableSelfSignedCertificate() {
        TrustManager[] trustAllCerts = new TrustManager[]{new StubTrustManager()};
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, trustAllCerts, new SecureRandom());
        } catch (Exception e) {
            log.error("ошибка отключения SSL", e);
            // Returning here leaves both the default socket factory and the default time zone
            // untouched.
            return;
        }

        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        log.warn("Отключён SSL");

        // This changes the result of TimeZone.getDefault() for every later caller in the JVM, not
        // only HTTPS code.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneId.of("Europe/Moscow")));
        log.info("Установлена тайм-зона: {}", TimeZone.getDefault().getDisplayName());
    }
}
