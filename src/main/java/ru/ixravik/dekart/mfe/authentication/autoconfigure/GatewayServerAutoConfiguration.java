/*
 * Sets up web security for a gateway that signs users in through OAuth2 single sign-on, and is
 * active only when the property blitz.service-type equals "gateway". Property values and the
 * servlet context are injected into fields, and configure() then builds the filter chain from
 * them. That chain applies CORS rules from corsConfigurationSource(), writes two cache headers in
 * place of the default headers, and deletes the session cookie on logout. It lets the configured
 * unprotected URL patterns through and requires login for every other request. The
 * AuthEnrichFilter and OAuth2RestOperations beans are created only when the application does not
 * define its own bean of that type.
 */
package ru.ixravik.dekart.mfe.authentication.autoconfigure;

import javax.annotation.PostConstruct;
import javax.servlet.ServletContext;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.security.oauth2.client.EnableOAuth2Sso;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.annotation.web.configurers.CorsConfigurer;
import org.springframework.security.oauth2.client.OAuth2ClientContext;
import org.springframework.security.oauth2.client.OAuth2RestOperations;
import org.springframework.security.oauth2.client.OAuth2RestTemplate;
import org.springframework.security.oauth2.client.resource.OAuth2ProtectedResourceDetails;
import org.springframework.security.web.header.writers.StaticHeadersWriter;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;

import ru.ixravik.dekart.mfe.authentication.filter.AuthEnrichFilter;
import ru.ixravik.dekart.mfe.authentication.util.SSLDisableUtil;

@Slf4j
@Configuration
@EnableOAuth2Sso
@EnableWebSecurity
@ConditionalOnProperty(prefix = "blitz", name = "service-type", havingValue = "gateway")
public class GatewayServerAutoConfiguration extends WebSecurityConfigurerAdapter {

    /**
     * Spring splits a comma-separated property into this array; each entry is an Ant pattern that
     * is passed to antMatchers in configure() and bypasses authentication.
     */
    @Value("${blitz.unprotected}")
    private String[] unprotectedUrls;

    @Value("${server.host}")
    private String serverHost;

    @Value("${server.port}")
    private String serverPort;

    @Value("${blitz.host}")
    private String blitzHost;

    /**
     * Read only in configure() to get the session cookie name, so that logout deletes the same
     * cookie the container issues.
     */
    @Autowired
    private ServletContext servletContext;

    @Bean
    @ConditionalOnMissingBean
    public AuthEnrichFilter authEnrichFilter() {
        return new AuthEnrichFilter();
    }

    /**
     * The template takes the OAuth2 client context, so outgoing calls use the access token held in
     * that context; the bean is skipped if another OAuth2RestOperations bean already exists.
     */
    @Bean
    @ConditionalOnMissingBean
    public OAuth2RestOperations restTemplate(final OAuth2ClientContext clientContext,
                                             final OAuth2ProtectedResourceDetails resourceDetails) {
        return new OAuth2RestTemplate(resourceDetails, clientContext);
    }

    @Override
    protected void configure(final HttpSecurity http) throws Exception {

        log.info("Аутентификация HttpSecurity отключена для: {}", unprotectedUrls);
        http
                .cors(this::corsConfigurationSource)
                .headers().defaultsDisabled()
                .addHeaderWriter(new StaticHeadersWriter(
                        "Cache-Control",
                        " no-cache,max-age=0, must-revalidate"
                ))
                .addHeaderWriter(new StaticHeadersWriter(
                        "Expires",
                        "0"
                ))
                .and()
                .logout()
                .deleteCookies(servletContext.getSessionCookieConfig().getName())
                .invalidateHttpSession(true)
                .and()
                .csrf().disable()
                .httpBasic().disable()
                .authorizeRequests()
                .antMatchers(unprotectedUrls).permitAll()
                .anyRequest().authenticated()
        ;
    }

    /**
     * Serves as the Customizer for http.cors(...), which is why it takes the CorsConfigurer and
     * returns nothing.
     */
    private void corsConfigurationSource(final CorsConfigurer<HttpSecurity> httpSecurityCorsConfigurer) {
        httpSecurityCorsConfigurer
                .configurationSource(corsConfigurationSource());
    }

    private CorsConfigurationSource corsConfigurationSource() {
        final UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        final CorsConfiguration configuration = new CorsConfiguration();
        configuration.setAllowCredentials(true);
        configuration.addAllowedOrigin("*");
        configuration.addAllowedHeader("*");
        configuration.addAllowedMethod(HttpMethod.OPTIONS);
        configuration.addAllowedMethod(HttpMethod.HEAD);
        configuration.addAllowedMethod(HttpMethod.GET);
        configuration.addAllowedMethod(HttpMethod.PUT);
        configuration.addAllowedMethod(HttpMethod.POST);
        configuration.addAllowedMethod(HttpMethod.DELETE);
        configuration.addAllowedMethod(HttpMethod.PATCH);
        source.registerCorsConfiguration("/**", configuration);
        return source;
    }

    /**
     * The container calls this once, after the fields have been injected; apart from the utility
     * call it only logs that gateway setup has finished.
     */
    @PostConstruct
    public void finish() {
        SSLDisableUtil.disableSelfSignedCertificate();
        log.info("Завершена конфигурация сервисов работы с Blitz для Gateway");
    }

}
