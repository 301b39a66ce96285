/*
 * Tests EnabledSecurityService against the thread-local SecurityContext, using an
 * EnrichedOAuth2UserService built on a supplier that returns null. With no authentication it
 * expects SecurityException. With a BearerTokenAuthentication whose principal is a
 * PpodUserDetails, it expects each accessor to read from that user.
 */
package ru.ixravik.dekart.mfe.authentication.service;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.security.oauth2.server.resource.authentication.BearerTokenAuthentication;

import ru.ixravik.dekart.mfe.authentication.domain.PpodUserDetails;
import ru.ixravik.dekart.mfe.authentication.domain.PrincipalInfo;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class EnabledSecurityServiceTest {

    private final SecurityService service = new EnabledSecurityService(new EnrichedOAuth2UserService(() -> null));

    @AfterEach
    void clear() {
        SecurityContextHolder.clearContext();
    }

    @Test
    void refusesWhenNobodyIsLoggedIn() {
        assertThatThrownBy(service::getPrincipalInfo).isInstanceOf(SecurityException.class);
    }

    @Test
    void answersForLoggedInUser() {
        PpodUserDetails user = PpodUserDetails.builder()
                .username("ivanov").name("Иванов Иван").mobile("+7999").ipAddress("192.0.2.1").build();
        // Authorities are taken from the user, whose getAuthorities always returns an empty list.
        SecurityContextHolder.getContext().setAuthentication(new BearerTokenAuthentication(user,
                new OAuth2AccessToken(OAuth2AccessToken.TokenType.BEARER, "token", null, null), user.getAuthorities()));

        // The expected value maps username, name, mobile and ipAddress to userLogin, userFullName,
        // userMobile and userIpAddress; email is unset on both sides.
        assertThat(service.getPrincipalInfo()).isEqualTo(PrincipalInfo.builder()
                .userLogin("ivanov").userFullName("Иванов Иван").userMobile("+7999").userIpAddress("192.0.2.1").build());
        assertThat(service.getUserString()).isEqualTo("Иванов Иван");
        assertThat(service.getUserPrincipalName()).isEqualTo("ivanov");
        // Asks for a login other than the signed-in one and expects details carrying that login.
        assertThat(service.getSomeUserDetails("petrov").getUsername()).isEqualTo("petrov");
    }
}
