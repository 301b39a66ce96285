/*
 * Tests both library modes end to end. It starts the OAuth2 stub on a free port, then starts the
 * example application twice: once under the server profile and once under the gateway profile.
 * Both point at the stub, and the gateway also points at the server. The static fields carry the
 * three endpoints from the JUnit lifecycle methods to the tests, so start must run before any
 * test. Tokens are fetched straight from the stub by login. A cookie-keeping client lets each
 * gateway test follow one session across requests.
 */
package ru.ixravik.dekart.mfe.authentication.autoconfigure;

import blitz.BlitzStub;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import ru.ixravik.dekart.mfe.example.ExampleApplication;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Оба режима библиотеки в примере сервиса против стенда Blitz
 */
class BlitzModesTest {

    private static HttpServer blitz;
    private static String blitzUrl;
    private static ConfigurableApplicationContext server;
    private static String serverUrl;
    private static ConfigurableApplicationContext gateway;
    private static String gatewayUrl;

    /**
     * JUnit creates a new test instance per method by default, so each test gets a fresh cookie
     * jar. HttpClient follows no redirects by default, which lets tests read Location headers
     * themselves.
     */
    private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the OS pick a free port; the users file path is relative to the working
        // directory, so tests must run from the project root.
        blitz = BlitzStub.start(0, Path.of("stubs/blitz/users.properties"));
        blitzUrl = "http://localhost:" + blitz.getAddress().getPort();
        server = run("server", "--server.port=0", "--blitz.host=" + blitzUrl);
        // Spring Boot sets local.server.port once the embedded server has bound the random port
        // requested by server.port=0.
        serverUrl = "http://localhost:" + server.getEnvironment().getProperty("local.server.port");
        gateway = run("gateway", "--server.port=0", "--blitz.host=" + blitzUrl, "--example.server-url=" + serverUrl,
                "--blitz.unprotected=/public/**,/api/public/**");
        gatewayUrl = "http://localhost:" + gateway.getEnvironment().getProperty("local.server.port");
    }

    private static ConfigurableApplicationContext run(final String profile, final String... args) {
        return new SpringApplicationBuilder(ExampleApplication.class).profiles(profile).run(args);
    }

    @AfterAll
    static void stop() {
        // Closes in reverse start order: the gateway calls the server, and both call the stub.
        gateway.close();
        server.close();
        blitz.stop(0);
    }

    private HttpResponse<String> get(final String url, final String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
        // HttpRequest.Builder.headers rejects an empty or odd-length argument list with
        // IllegalArgumentException, hence the guard.
        if (headers.length > 0) {
            request.headers(headers);
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private String tokenOf(final String login) throws Exception {
        // Signs in at the stub by login alone; the stub answers 302 with the code appended to
        // redirect_uri, which is never fetched.
        String location = get(blitzUrl + "/oauth/authorize?redirect_uri=http://localhost/cb&login=" + login)
                .headers().firstValue("Location").orElseThrow();
        String code = location.substring(location.indexOf("code=") + 5);
        String body = http.send(HttpRequest.newBuilder(URI.create(blitzUrl + "/oauth/token"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("grant_type=authorization_code&code=" + code))
                .build(), HttpResponse.BodyHandlers.ofString()).body();
        // Extracts the token with a regex over the compact JSON; if access_token is absent,
        // replaceAll matches nothing and the whole body is returned unchanged.
        return body.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }

    @Test
    void serverAuthenticatesBearerTokenAtBlitz() throws Exception {
        // X-Forwarded-For carries a chain of two addresses; the assertion expects the first one as
        // the user's address.
        HttpResponse<String> response = get(serverUrl + "/user", "Authorization", "Bearer " + tokenOf("ivanov"),
                "X-Forwarded-For", "192.0.2.1, 198.51.100.1");

        assertThat(response.statusCode()).isEqualTo(200);
        // The full name comes from the users file via the stub's userinfo answer.
        assertThat(response.body()).contains("\"userLogin\":\"ivanov\"", "\"userFullName\":\"Иванов Иван Иванович\"",
                "\"userIpAddress\":\"192.0.2.1\"");
    }

    @Test
    void serverRefusesWrongOrMissingTokenAndOpensUnprotectedUrls() throws Exception {
        // An unknown token and a missing Authorization header both give 401, while the open path
        // answers 200 without any token.
        assertThat(get(serverUrl + "/user", "Authorization", "Bearer wrong").statusCode()).isEqualTo(401);
        assertThat(get(serverUrl + "/user").statusCode()).isEqualTo(401);
        assertThat(get(serverUrl + "/public/index.html").statusCode()).isEqualTo(200);
    }

    @Test
    void gatewaySignsOnRelaysTokenAndLogsOut() throws Exception {
        // An anonymous request to a protected path is redirected to the gateway's own /login.
        assertThat(get(gatewayUrl + "/user").headers().firstValue("Location")).hasValue(gatewayUrl + "/login");
        String authorize = get(gatewayUrl + "/login").headers().firstValue("Location").orElseThrow();
        assertThat(authorize).startsWith(blitzUrl + "/oauth/authorize?");
        // Appending login=petrov to the authorize URL signs that user in at the stub, which
        // redirects back to the gateway callback with code and state.
        String back = get(authorize + "&login=petrov").headers().firstValue("Location").orElseThrow();
        // Following the callback makes the gateway redeem the code and send the browser back to
        // the originally requested /user, with the session kept in the CookieManager.
        assertThat(get(back).headers().firstValue("Location")).hasValue(gatewayUrl + "/user");

        // запрос через прокси и вызов от имени пользователя доходят до сервиса ресурсов с его токеном
        assertThat(get(gatewayUrl + "/api/user").body()).contains("\"userLogin\":\"petrov\"");
        assertThat(get(gatewayUrl + "/user").body()).contains("\"userLogin\":\"petrov\"");

        HttpResponse<String> logout = get(gatewayUrl + "/logout");
        // Logout empties the GATEWAYSESSION cookie, after which /user redirects to login again.
        assertThat(logout.headers().allValues("Set-Cookie")).anyMatch(c -> c.startsWith("GATEWAYSESSION=;"));
        assertThat(get(gatewayUrl + "/user").headers().firstValue("Location")).hasValue(gatewayUrl + "/login");
    }

    @Test
    void gatewayOpensUnprotectedUrlsWithCorsAndCacheHeaders() throws Exception {
        // The Origin header makes the gateway add CORS headers, echoing that origin.
        HttpResponse<String> response = get(gatewayUrl + "/public/index.html", "Origin", "http://example.ru");

        assertThat(response.statusCode()).isEqualTo(200);
        assertThat(response.headers().firstValue("Access-Control-Allow-Origin")).hasValue("http://example.ru");
        assertThat(response.headers().firstValue("Access-Control-Allow-Credentials")).hasValue("true");
        // Compared literally, spacing included.
        assertThat(response.headers().firstValue("Cache-Control")).hasValue("no-cache,max-age=0, must-revalidate");
        assertThat(response.headers().firstValue("Expires")).hasValue("0");

        // открытый URL через прокси без входа: токена нет, запрос уходит без Authorization
        assertThat(get(gatewayUrl + "/api/public/index.html").statusCode()).isEqualTo(200);
    }
}
