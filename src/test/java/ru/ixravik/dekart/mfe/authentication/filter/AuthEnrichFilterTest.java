/*
 * Checks that AuthEnrichFilter copies the signed-in user's OAuth2 token into the Zuul request
 * headers. The token type and value are set as request attributes, which
 * OAuth2AuthenticationDetails reads when it is built. That details object is then attached to the
 * authentication in the thread-local SecurityContext.
 */
package ru.ixravik.dekart.mfe.authentication.filter;

import com.netflix.zuul.context.RequestContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.authentication.OAuth2AuthenticationDetails;

import static org.assertj.core.api.Assertions.assertThat;

class AuthEnrichFilterTest {

    @AfterEach
    void clear() {
        // Both contexts are bound to the thread, so clearing them keeps state from leaking into
        // later tests on the same thread.
        SecurityContextHolder.clearContext();
        RequestContext.getCurrentContext().unset();
    }

    @Test
    void relaysTokenOfLoggedInUser() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setAttribute(OAuth2AuthenticationDetails.ACCESS_TOKEN_TYPE, "bearer");
        request.setAttribute(OAuth2AuthenticationDetails.ACCESS_TOKEN_VALUE, "token");
        TestingAuthenticationToken authentication = new TestingAuthenticationToken("ivanov", null);
        authentication.setDetails(new OAuth2AuthenticationDetails(request));
        SecurityContextHolder.getContext().setAuthentication(authentication);

        new AuthEnrichFilter().run();

        // The expected value joins type and value with a space, keeping the lower-case "bearer" as
        // given.
        assertThat(RequestContext.getCurrentContext().getZuulRequestHeaders())
                .containsEntry("authorization", "bearer token");
    }
}
