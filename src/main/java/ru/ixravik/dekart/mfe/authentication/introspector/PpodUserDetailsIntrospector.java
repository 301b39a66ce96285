/*
 * Turns an opaque access token into user details. The raw string is wrapped as a bearer token and
 * paired with the client registration "blitz". That request goes to the enriched user service,
 * which reads the user-info endpoint and adds the caller's network address. Both dependencies are
 * set once through the constructor.
 */
package ru.ixravik.dekart.mfe.authentication.introspector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.userinfo.OAuth2UserRequest;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.security.oauth2.server.resource.introspection.OpaqueTokenIntrospector;

import ru.ixravik.dekart.mfe.authentication.domain.PpodUserDetails;
import ru.ixravik.dekart.mfe.authentication.service.EnrichedOAuth2UserService;

/**
 * Вспомогательный провайдер для получения информации о пользователе из токена
 */
public class PpodUserDetailsIntrospector implements OpaqueTokenIntrospector {

    private final EnrichedOAuth2UserService userService;

    private final ClientRegistrationRepository clientRegistrationRepository;


    @Autowired
    public PpodUserDetailsIntrospector(final ClientRegistrationRepository clientRegistrationRepository,
                                       final EnrichedOAuth2UserService userService) {
        this.clientRegistrationRepository = clientRegistrationRepository;
        this.userService = userService;
    }

    /**
     * Возвращает детальную информацию о текущем пользователе на основе предъявленного им токена доступа
     * @param token - токен доступа
     * @return {@link PpodUserDetails} - вся информация о пользователе
     */
    @Override
    public final PpodUserDetails introspect(final String token) {
        // The registration id is fixed, so every token is resolved against that one provider's
        // user-info settings.
        ClientRegistration clientRegistration = clientRegistrationRepository.findByRegistrationId("blitz");
        // Issue and expiry times are not known for an opaque token, so both are passed as null.
        OAuth2AccessToken accessToken = new OAuth2AccessToken(OAuth2AccessToken.TokenType.BEARER, token,null, null);
        OAuth2UserRequest userRequest = new OAuth2UserRequest(clientRegistration, accessToken);
        return userService.loadUser(userRequest);
    }
}
