/*
 * Checks the order in which the user's address is chosen from one mutable request. The remote
 * address is used alone, x-real-ip takes precedence over it, and the first x-forwarded-for entry,
 * trimmed of spaces, takes precedence over both.
 */
package ru.ixravik.dekart.mfe.authentication.service;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import static org.assertj.core.api.Assertions.assertThat;

class UserAddressServiceImplTest {

    @Test
    void forwardedForThenRealIpThenRemoteAddress() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr("192.0.2.3");
        // The same request object is changed after the service is built, so the service must read
        // it on each call.
        UserAddressService service = new UserAddressServiceImpl(request);
        assertThat(service.getUserAddress()).isEqualTo("192.0.2.3");

        request.addHeader("x-real-ip", "192.0.2.2");
        assertThat(service.getUserAddress()).isEqualTo("192.0.2.2");

        request.addHeader("x-forwarded-for", " 192.0.2.1 , 198.51.100.1");
        assertThat(service.getUserAddress()).isEqualTo("192.0.2.1");
    }
}
