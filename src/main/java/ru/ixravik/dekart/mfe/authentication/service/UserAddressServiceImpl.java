/*
 * Finds the current caller's network address from the injected servlet request, preferring proxy
 * headers over the direct peer address. The enriched user service stores the result in the user
 * details it builds.
 */
package ru.ixravik.dekart.mfe.authentication.service;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Сервис для возвращения сетевого адреса текущего пользователя
 */
@Slf4j
public class UserAddressServiceImpl implements UserAddressService {

    private final HttpServletRequest request;

    public UserAddressServiceImpl(final HttpServletRequest request) {
        this.request = request;
    }
    /**
     * Возвращает сетевой адрес текущего пользователя: первый адрес из x-forwarded-for,
     * иначе x-real-ip, иначе адрес удаленной стороны запроса
     * @return - сетевой адрес пользователя
     */
    @Override
    public final String getUserAddress() {
        final String userAddresses = request.getHeader("x-forwarded-for");
        String userAddress;
        if (!StringUtils.isEmpty(userAddresses)) {
            String[] addressList = userAddresses.split(",");
            userAddress = addressList[0].trim();
            log.debug("Full x-forwarded-for: {}", userAddresses);
            log.debug("x-forwarded-for: {}", userAddress);
        } else {
            userAddress = request.getHeader("x-real-ip");
            // A missing or empty x-real-ip header falls back to the address of the connection's
            // direct peer.
            if (ObjectUtils.isEmpty(userAddress)) {
                userAddress = request.getRemoteAddr();
                log.debug("httpServletRequest.getRemoteAddr(): {}", userAddress);
            } else {
                log.debug("x-real-ip: {}", userAddress);
            }
        }
        log.debug("Обогащение пользователя IP-адресом: {}", userAddress);
        return userAddress;
    }
}
