/*
 * Stands in for the security service when authentication is turned off: every lookup returns null
 * and the enabled flag is false. Callers must therefore check isSecurityEnabled before relying on
 * any returned user data.
 */
package ru.ixravik.dekart.mfe.authentication.service;

import org.springframework.security.core.Authentication;

import ru.ixravik.dekart.mfe.authentication.domain.PpodUserDetails;
import ru.ixravik.dekart.mfe.authentication.domain.PrincipalInfo;

/**
 * Сервис, используемый при выключенной аутентификации
 */
public class DisabledSecurityService implements SecurityService {
    @Override
      public final PpodUserDetails getPrincipal() {
          return null;
    }

    @Override
    public final String getUserString() {
          return null;
      }

    @Override
       public final Authentication getAuthentication() throws SecurityException {
           return null;
    }

    @Override
    public final PrincipalInfo getPrincipalInfo() {
            return null;
    }

    @Override
    public final String getUserPrincipalName() {
        return null;
    }

    /**
     * The login is ignored here, whereas the enabled service returns details holding just that
     * login.
     */
    @Override
    public final PpodUserDetails getSomeUserDetails(final String login) {
        return null;
    }

    @Override
    public final boolean isSecurityEnabled() {
            return false;
    }
}
