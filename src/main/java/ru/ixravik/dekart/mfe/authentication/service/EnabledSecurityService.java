package ru.ixravik.dekart.mfe.authentication.service;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

import ru.ixravik.dekart.mfe.authentication.domain.PpodUserDetails;
import ru.ixravik.dekart.mfe.authentication.domain.PrincipalInfo;

/**
 * Сервис для работы с информацией о текущем пользователе в блоке авторизации
 */
@Slf4j
public class EnabledSecurityService implements SecurityService {

    private final EnrichedOAuth2UserService oAuth2UserService;

    public EnabledSecurityService(final EnrichedOAuth2UserService oAuth2UserService) {
        this.oAuth2UserService = oAuth2UserService;
    }

    /**
     * Возвращает объект с детальной информацией о пользователе
     * @return {@link PpodUserDetails} - информация о пользователе
     */
    @Override
    public final PpodUserDetails getPrincipal() throws SecurityException {
        return (PpodUserDetails) this.getAuthentication().getPrincipal();
    }

    /**
     * Возвращает идентификатор пользователя
     * @return - идентификатор пользователя
     */
    @Override
    public final String getUserString() throws SecurityException {
        return getPrincipal().getName();
    }

    @Override
    public final String getUserPrincipalName() throws SecurityException {
        return getPrincipal().getUsername();
    }

    @Override
    public final PpodUserDetails getSomeUserDetails(final String login) {
        return oAuth2UserService.getSomeUserDetails(login);
    }

    /**
     * Возвращает объект с данными авторизации пользователя
     * @return {@link Authentication} - данные авторизации пользователя
     * @throws SecurityException - возбуждается, если пользователь не авторизован
     */
    @Override
    public final Authentication getAuthentication() throws SecurityException {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if(!Objects.isNull(authentication) && authentication.isAuthenticated()) {
            return authentication;
        } else {
            final String msg = "Blitz: ошибка получения авторизованного пользователя: пользователь не авторизован в системе";
            log.error(msg);
            throw new SecurityException(msg);
        }
    }

    /**
     * Возвращает сокращенную информацию о пользователе
     * @return {@link PrincipalInfo} - информация о пользователе
     */
    @Override
    public final PrincipalInfo getPrincipalInfo() {
        PpodUserDetails ppodUserDetails = getPrincipal();
        return PrincipalInfo.builder()
                .userFullName(ppodUserDetails.getName())
                .userIpAddress(ppodUserDetails.getIpAddress())
                .userLogin(ppodUserDetails.getUsername())
                .userMobile(ppodUserDetails.getMobile())
                .build();
    }

    /**
     *
     * @return - признак использования аутентификации
     */
    @Override
    public final boolean isSecurityEnabled() {
        return true;
    }
}
