/*
 * Boots a Spring Boot service that scans its own package and the authentication library's package,
 * so the library's beans are wired in. The active profile decides which controller exists. Under
 * server, GET /user answers with the current user's PrincipalInfo from SecurityService. Under
 * gateway, a Zuul proxy is enabled and GET /user calls the server's /user through
 * OAuth2RestOperations, which sends the signed-in user's access token.
 */
package ru.ixravik.dekart.mfe.example;

import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.context.annotation.Profile;
import org.springframework.security.oauth2.client.OAuth2RestOperations;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.ixravik.dekart.mfe.authentication.domain.PrincipalInfo;
import ru.ixravik.dekart.mfe.authentication.service.SecurityService;

/**
 * Пример сервиса компании, подключающего библиотеку сканированием её пакета.
 * Профиль server - сервис ресурсов, профиль gateway - шлюз.
 */
@SpringBootApplication(scanBasePackages = {"ru.ixravik.dekart.mfe.example", "ru.ixravik.dekart.mfe.authentication"})
public class ExampleApplication {

    public static void main(final String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Текущий пользователь сервиса ресурсов
     */
    @RestController
    @Profile("server")
    public static class UserController {
        private final SecurityService securityService;

        public UserController(final SecurityService securityService) {
            this.securityService = securityService;
        }

        @GetMapping("/user")
        public PrincipalInfo user() {
            // Delegates entirely to SecurityService; the PrincipalInfo is serialised to JSON,
            // which gives keys such as userLogin that the tests check.
            return securityService.getPrincipalInfo();
        }
    }

    /**
     * Вызов сервиса ресурсов шлюзом от имени вошедшего пользователя
     */
    @RestController
    @EnableZuulProxy
    @Profile("gateway")
    public static class GatewayUserController {
        private final OAuth2RestOperations restTemplate;

        /**
         * Set from the example.server-url property; "/user" is appended directly, so a trailing
         * slash here would give a double slash.
         */
        @Value("${example.server-url}")
        private String serverUrl;

        public GatewayUserController(final OAuth2RestOperations restTemplate) {
            this.restTemplate = restTemplate;
        }

        @GetMapping("/user")
        public Map<?, ?> user() {
            // The body is read as a raw Map, so the server's JSON fields are passed through
            // without binding them to PrincipalInfo.
            return restTemplate.getForObject(serverUrl + "/user", Map.class);
        }
    }
}
