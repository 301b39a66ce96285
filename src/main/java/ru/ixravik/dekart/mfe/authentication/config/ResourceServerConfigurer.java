/*
 * Defines the filter chain for a resource server that accepts opaque bearer tokens and validates
 * each one through the injected introspector. Requests matching the unprotected patterns are let
 * through, and all other requests must carry a valid token.
 */
package ru.ixravik.dekart.mfe.authentication.config;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

import ru.ixravik.dekart.mfe.authentication.introspector.PpodUserDetailsIntrospector;

@Slf4j
@Order(99)
public class ResourceServerConfigurer extends WebSecurityConfigurerAdapter {
    private final PpodUserDetailsIntrospector introspector;
    private final String[] unprotectedUrls;

    public ResourceServerConfigurer(final PpodUserDetailsIntrospector introspector,
                                    final String[] unprotectedUrls) {
        this.introspector = introspector;
        this.unprotectedUrls = unprotectedUrls;
    }

    @Override
    public void configure(final HttpSecurity http) throws Exception {
        log.info("Аутентификация HttpSecurity отключена для: {}", unprotectedUrls);
        // frameOptions().sameOrigin() lets pages from this origin frame the responses. The
        // unprotected patterns must be listed before anyRequest(), since the first matching rule
        // decides.
        http.csrf().disable()
                .headers(headers -> headers.frameOptions().sameOrigin())
                .authorizeRequests().antMatchers(unprotectedUrls).permitAll()
                .anyRequest().authenticated()
                .and().oauth2ResourceServer().opaqueToken().introspector(introspector)
        ;
    }
}
