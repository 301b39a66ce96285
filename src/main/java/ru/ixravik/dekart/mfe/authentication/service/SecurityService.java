package ru.ixravik.dekart.mfe.authentication.service;

import org.springframework.security.core.Authentication;

import ru.ixravik.dekart.mfe.authentication.domain.PpodUserDetails;
import ru.ixravik.dekart.mfe.authentication.domain.PrincipalInfo;

/**
 * Интерфейс сервиса, осуществляющего доступ к информации о текущем пользователе
 */
public interface SecurityService {
    /**
     * Возвращает объект с полной детальной информацией о пользователе
     * @return {@link PpodUserDetails} - все данные о пользователе
     */
    PpodUserDetails getPrincipal() throws SecurityException;

    /**
     * Возвращает идентификатор (полное имя) текущего пользователе
     * @return - полное имя текущего авторизованного пользователя
     */
    String getUserString() throws SecurityException;

    /**
     * Возвращает данные авторизации пользователя
     * @return {@link Authentication} - данные авторизации пользователя (представление аутентификации, а также информация о текущем пользователе).
     */
    Authentication getAuthentication() throws SecurityException;

    /**
     * Возвращает облегченную информацию о текущем пользователе
     * @return {@link PrincipalInfo} - облегченная информация о текущем пользователе
     */
    PrincipalInfo getPrincipalInfo();

    /**
     * Возвращает признак действия аутентификации
     * @return - признак действия аутентификации
     */
    boolean isSecurityEnabled();

    /**
     * Возвращает логин текущего пользователя
     * @return - логин текущего пользователя
     * @throws SecurityException в случае ошибки получения данных об авторизации пользователя
     */
    String getUserPrincipalName() throws SecurityException;

    /**
     * Постороннее получение информации о пользователе, отличного от текущего, зарегистрированного в системе
     * @param login - логин интересущего пользователя
     * @return - {@link PpodUserDetails} - упрощенная версия объекта с данными авторизации пользователя
     */
    PpodUserDetails getSomeUserDetails(final String login);
}
