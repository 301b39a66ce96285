package ru.ixravik.dekart.mfe.authentication.service;

import lombok.extern.slf4j.Slf4j;

import org.springframework.security.oauth2.client.userinfo.DefaultOAuth2UserService;
import org.springframework.security.oauth2.client.userinfo.OAuth2UserRequest;
import org.springframework.security.oauth2.core.OAuth2AuthenticationException;
import org.springframework.security.oauth2.core.user.OAuth2User;

import ru.ixravik.dekart.mfe.authentication.domain.PpodUserDetails;
import ru.ixravik.dekart.mfe.authentication.util.SecurityUtils;

/**
 * Провайдер, расширяющий пользователя полученной информацией из токена на основе DefaultOAuth2UserService
 */
@Slf4j
public class EnrichedOAuth2UserService extends DefaultOAuth2UserService {
    private final UserAddressService userAddressService;

    public EnrichedOAuth2UserService(final UserAddressService userAddressService){
        this.userAddressService = userAddressService;
    }

    @Override
    public final PpodUserDetails loadUser(final OAuth2UserRequest userRequest) throws OAuth2AuthenticationException {
        OAuth2User principal = super.loadUser(userRequest);
        log.info("Чтение пользователя: {}", principal.getName());
        log.debug("{}", principal);
        PpodUserDetails userDetails = SecurityUtils.getPpodUserDetails(principal.getAttributes());
        userDetails.setIpAddress(userAddressService.getUserAddress());
        log.info("Обогащение пользователя: {}", userDetails);
        return userDetails;
    }

    /**
     * Возвращает упрощенную версию объекта с данными авторизации пользователя
     * Удобно пользоваться для обратной связи от сотрудника по возникающим ошибкам
     * @param login - логин пользователя
     * @return {@link PpodUserDetails} - данные авторизации пользователя
     */
    public final PpodUserDetails getSomeUserDetails(final String login) {
        return PpodUserDetails.builder()
                .username(login)
                .build();
    }
}
