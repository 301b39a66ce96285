/*
 * Tests SecurityUtils, which turns an attribute map into PpodUserDetails and validates principals.
 * The keys uid, displayName, mobile and mail become username, name, mobile and email. The main
 * department is chosen between extensionAttribute11 and extensionAttribute12.
 */
package ru.ixravik.dekart.mfe.authentication.util;

import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.ixravik.dekart.mfe.authentication.domain.PpodUserDetails;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class SecurityUtilsTest {

    @Test
    void attributesBecomeUserDetails() {
        PpodUserDetails user = SecurityUtils.getPpodUserDetails(Map.of(
                "uid", "ivanov", "displayName", "Иванов Иван", "mobile", "+7999", "mail", "ivanov@example.ru",
                "extensionAttribute11", "Управление", "extensionAttribute12", "Отделение по кадрам"));

        assertThat(user.getUsername()).isEqualTo("ivanov");
        assertThat(user.getName()).isEqualTo("Иванов Иван");
        assertThat(user.getMobile()).isEqualTo("+7999");
        assertThat(user.getEmail()).isEqualTo("ivanov@example.ru");
        // Here extensionAttribute12, "Отделение по кадрам", is chosen over extensionAttribute11.
        assertThat(user.getMainDepartment()).isEqualTo("Отделение по кадрам");
    }

    @Test
    void mainDepartmentRule() {
        // The two cases show extensionAttribute12 chosen for "Отделение - связи" and
        // extensionAttribute11 chosen instead when extensionAttribute12 is "Группа связи".
        assertThat(SecurityUtils.getPpodUserDetails(Map.of(
                "extensionAttribute11", "Управление", "extensionAttribute12", "Отделение - связи"))
                .getMainDepartment()).isEqualTo("Отделение - связи");
        assertThat(SecurityUtils.getPpodUserDetails(Map.of(
                "extensionAttribute11", "Управление", "extensionAttribute12", "Группа связи"))
                .getMainDepartment()).isEqualTo("Управление");
    }

    /**
     * A null principal, a user without username and a user without name each throw
     * SecurityException.
     */
    @Test
    void checksRefuseMissingPrincipalLoginOrName() {
        assertThatThrownBy(() -> SecurityUtils.checkPrincipal(null)).isInstanceOf(SecurityException.class);
        assertThatThrownBy(() -> SecurityUtils.checkUser(PpodUserDetails.builder().name("Иванов").build()))
                .isInstanceOf(SecurityException.class);
        assertThatThrownBy(() -> SecurityUtils.checkUser(PpodUserDetails.builder().username("ivanov").build()))
                .isInstanceOf(SecurityException.class);
        // No assertion follows: the test passes only if a user with both username and name throws
        // nothing.
        SecurityUtils.checkUser(PpodUserDetails.builder().username("ivanov").name("Иванов").build());
    }
}
