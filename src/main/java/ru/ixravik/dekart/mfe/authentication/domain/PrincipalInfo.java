/*
 * Carries a short summary of an employee: login, full name, mobile phone, network address and
 * roles. Lombok generates the accessors, a builder, both constructors and equality over every
 * field.
 */
package ru.ixravik.dekart.mfe.authentication.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Builder fields left unset stay null, and the enabled security service never sets roles.
 */
@Setter
@Getter
@Builder
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class PrincipalInfo {
    /**
     * Логин сотрудника
     */
    private String userLogin;
    /**
     * Ф.И.О сотрудника
     */
    private String userFullName;
    /**
     * Мобильный телефон сотрудника
     */
    private String userMobile;
    /**
     * Сетевой адрес сотрудника
     */
    private String userIpAddress;
    /**
     * Роли сотрудника
     */
    private List<String> roles;
}
