package ru.ixravik.dekart.mfe.authentication.domain;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.core.user.OAuth2User;

/**
 * Детальная информация о пользователе, полученная из Blitz
 */
@Setter
@Getter
@Builder
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class PpodUserDetails implements OAuth2User {
    /**
     * Логин сотрудника
     */
    private String username;
    /**
     * Ф.И.О сотрудника
     */
    private String name;
    /**
     * Мобильный телефон сотрудника
     */
    private String mobile;
    /**
     * Электронная почта сотрудника
     */
    private String email;
    /**
     * Основное подразделение сотрудника
     */
    private String mainDepartment;
    /**
     * Сетевой адрес сотрудника
     */
    private String ipAddress;

    /**
     * Атрибуты пользователя сверх перечисленных полей не хранятся
     * @return - пустой набор атрибутов
     */
    @Override
    public Map<String, Object> getAttributes() {
        return Collections.emptyMap();
    }

    /**
     * Роли пользователя из Blitz не передаются
     * @return - пустой список полномочий
     */
    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return Collections.emptyList();
    }
}
