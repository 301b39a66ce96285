/*
 * Sets up an OAuth2 resource server and is active only when the property blitz.service-type equals
 * "server". Its beans form a dependency chain: a UserAddressService built on the current request
 * feeds an EnrichedOAuth2UserService. That service in turn feeds the SecurityService and, together
 * with the client registrations, the PpodUserDetailsIntrospector. The introspector and the
 * unprotected URL list then go into the ResourceServerConfigurer, which builds the filter chain.
 * Beans marked @ConditionalOnMissingBean are skipped when the application already defines a bean
 * of that type.
 */
package ru.ixravik.dekart.mfe.authentication.autoconfigure;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;

import ru.ixravik.dekart.mfe.authentication.config.ResourceServerConfigurer;
import ru.ixravik.dekart.mfe.authentication.introspector.PpodUserDetailsIntrospector;
import ru.ixravik.dekart.mfe.authentication.service.EnabledSecurityService;
import ru.ixravik.dekart.mfe.authentication.service.EnrichedOAuth2UserService;
import ru.ixravik.dekart.mfe.authentication.service.SecurityService;
import ru.ixravik.dekart.mfe.authentication.service.UserAddressService;
import ru.ixravik.dekart.mfe.authentication.service.UserAddressServiceImpl;
import ru.ixravik.dekart.mfe.authentication.util.SSLDisableUtil;

@Slf4j
@Configuration
@EnableWebSecurity
@ConditionalOnProperty(prefix = "blitz", name = "service-type", havingValue = "server")
public class ResourceServerAutoConfiguration {

    /**
     * Bound from a comma-separated property; the same array is handed to ResourceServerConfigurer
     * and decides which paths skip authentication.
     */
    @Value("${blitz.unprotected}")
    private String[] unprotectedUrls;

    /**
     * The injected HttpServletRequest is a request-scoped proxy, so this singleton service sees
     * whichever request is current on the calling thread.
     */
    @Bean
    @ConditionalOnMissingBean
    public UserAddressService userAddressService(final HttpServletRequest request) {
        return new UserAddressServiceImpl(request);
    }

    @Bean
    @ConditionalOnBean
    public EnrichedOAuth2UserService userService(final UserAddressService userAddressService) {
        return new EnrichedOAuth2UserService(userAddressService);
    }

    @Bean
    @ConditionalOnMissingBean
    public EnrichedOAuth2UserService userServiceWithoutAbac(final UserAddressService userAddressService) {
        return new EnrichedOAuth2UserService(userAddressService);
    }

    /**
     * The user service passed in is the EnrichedOAuth2UserService bean resolved from the context.
     */
    @Bean
    @ConditionalOnMissingBean
    public SecurityService securityService(final EnrichedOAuth2UserService userService) {
        return new EnabledSecurityService(userService);
    }

    /**
     * Uses the client registrations from the OAuth2 client setup together with the user service to
     * turn an introspected token into a user.
     */
    @Bean
    @ConditionalOnMissingBean
    public PpodUserDetailsIntrospector introspector(final ClientRegistrationRepository clientRegistrationRepository,
                                                    final EnrichedOAuth2UserService userService) {
        return new PpodUserDetailsIntrospector(clientRegistrationRepository, userService);
    }

    @Bean
    @ConditionalOnMissingBean
    public ResourceServerConfigurer configurer(final PpodUserDetailsIntrospector introspector) {
        // The array is wrapped in List.of so that the log shows its elements; List.of throws if
        // any entry is null.
        log.info("Аутентификация отключена для следующих URL: {}", List.of(unprotectedUrls));
        return new ResourceServerConfigurer(introspector, unprotectedUrls);
    }

    /**
     * Called once after injection, mirroring the gateway configuration, and logs when
     * resource-server setup is done.
     */
    @PostConstruct
    public void finish() {
        SSLDisableUtil.disableSelfSignedCertificate();
        log.info("Завершена конфигурация сервисов работы с Blitz для ResourceServer");
    }


}
