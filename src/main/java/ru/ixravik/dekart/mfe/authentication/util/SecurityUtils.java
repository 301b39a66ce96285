/*
 * Maps a map of user attributes into a PpodUserDetails and offers guards that throw
 * SecurityException when the principal is null or the mapped user lacks a username or name.
 * checkUser reads only the username and name, which the mapping fills from uid and displayName, so
 * a user built from attributes without those keys fails that check.
 */
package ru.ixravik.dekart.mfe.authentication.util;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

import ru.ixravik.dekart.mfe.authentication.domain.PpodUserDetails;

/**
 * Вспомогательные методы для работы с безопасностью и пользователями
 *
 */
@UtilityClass
@Slf4j
public class SecurityUtils {

    /**
     * Each attribute is optional: a missing key or null value leaves the matching field at its
     * PpodUserDetails default, and a value of any type is turned to text with String.valueOf.
     * userAttributes itself must not be null.
     */
    public static PpodUserDetails getPpodUserDetails(final Map<String, Object> userAttributes) {
        PpodUserDetails userDetails = new PpodUserDetails();

        // extensionAttribute12 becomes the main department only when it starts with one of the two
        // prefixes. Otherwise extensionAttribute11 is used if present. When extensionAttribute12
        // is absent, neither attribute is consulted and the department stays unset.
        Optional.ofNullable(userAttributes.get("extensionAttribute12"))
                .ifPresent(o -> {
                    String department = String.valueOf(o);
                    if (department.startsWith("Отделение -") || department.startsWith("Отделение по")) {
                        userDetails.setMainDepartment(department);
                    } else {
                        Optional.ofNullable(userAttributes.get("extensionAttribute11"))
                                .ifPresent(i -> userDetails.setMainDepartment(String.valueOf(i)));
                    }
                });

        Optional.ofNullable(userAttributes.get("uid"))
                .ifPresent(o -> userDetails.setUsername(String.valueOf(o)));
        Optional.ofNullable(userAttributes.get("displayName"))
                .ifPresent(o -> userDetails.setName(String.valueOf(o)));
        Optional.ofNullable(userAttributes.get("mobile"))
                .ifPresent(o -> userDetails.setMobile(String.valueOf(o)));
        Optional.ofNullable(userAttributes.get("mail"))
                .ifPresent(o -> userDetails.setEmail(String.valueOf(o)));

        return userDetails;
    }


    public static void checkPrincipal(final Object principal) throws SecurityException {
        if (Objects.isNull(principal)) {
            String msg = "Blitz: ошибка получения авторизованного пользователя: пользователь не авторизован в системе";
            throw new SecurityException(msg);
        }
    }

    /**
     * userDetails must be non-null. Mobile, email and department are not checked, so a user with
     * only a username and name passes.
     */
    public static void checkUser(final PpodUserDetails userDetails) throws SecurityException {
        if (Objects.isNull(userDetails.getUsername()) || Objects.isNull(userDetails.getName())) {
            String msg = "Blitz: ошибка получения авторизованного пользователя: ошибка определения авторизованного пользователя";
            throw new SecurityException(msg);
        }
    }

}
