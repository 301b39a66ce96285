package blitz;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Стенд Blitz: заглушка поставщика удостоверений OAuth2, которого здесь нет.
 * Выдаёт коды авторизации и токены доступа и отвечает на userinfo по данным файла пользователей
 * (строки вида {@code <логин>.<атрибут>=<значение>}).
 * Запуск из корня проекта: {@code java stubs/blitz/BlitzStub.java [порт, 9000] [файл пользователей]}
 */
public final class BlitzStub {

    private final Map<String, Map<String, String>> users = new HashMap<>();

    /** Выданные коды авторизации: код - логин */
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    /** Выданные токены доступа: токен - логин */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();

    private BlitzStub(final Path usersFile) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(usersFile, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        for (String key : properties.stringPropertyNames()) {
            int dot = key.indexOf('.');
            users.computeIfAbsent(key.substring(0, dot), login -> new TreeMap<>())
                    .put(key.substring(dot + 1), properties.getProperty(key));
        }
    }

    public static void main(final String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        Path usersFile = Path.of(args.length > 1 ? args[1] : "stubs/blitz/users.properties");
        HttpServer server = start(port, usersFile);
        System.out.println("Стенд Blitz запущен: http://localhost:" + server.getAddress().getPort());
    }

    /**
     * Запускает стенд на адресе обратной петли
     * @param port - порт, 0 - любой свободный
     * @param usersFile - файл пользователей
     * @return - запущенный сервер
     */
    public static HttpServer start(final int port, final Path usersFile) throws IOException {
        BlitzStub stub = new BlitzStub(usersFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oauth/authorize", stub::authorize);
        server.createContext("/oauth/token", stub::token);
        server.createContext("/oauth/userinfo", stub::userInfo);
        server.start();
        return server;
    }

    /**
     * Вход пользователя, названного параметром login: перенаправление на redirect_uri с новым кодом и state
     */
    private void authorize(final HttpExchange exchange) throws IOException {
        // Signs the user in by the login query parameter alone, with no credentials or client_id
        // check, whereas a standard OAuth2 authorization endpoint authenticates the user itself
        // and checks the client and its registered redirect_uri.
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String login = query.get("login");
        String redirectUri = query.get("redirect_uri");
        if (login == null || !users.containsKey(login) || redirectUri == null) {
            send(exchange, 403, "text/plain", "Пользователь не найден: " + login);
            return;
        }
        String code = newSecret();
        codes.put(code, login);
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code;
        if (query.containsKey("state")) {
            location += "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /**
     * Обмен кода авторизации (однократный) на новый токен доступа
     */
    private void token(final HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // Issues a token for any code it handed out, without client authentication or a
        // redirect_uri match, both of which a standard OAuth2 token endpoint checks.
        String login = form.get("code") == null ? null : codes.remove(form.get("code"));
        if (!"authorization_code".equals(form.get("grant_type")) || login == null) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String token = newSecret();
        tokens.put(token, login);
        send(exchange, 200, "application/json", toJson(Map.of("access_token", token, "token_type", "bearer")));
    }

    /**
     * Атрибуты пользователя по токену доступа из заголовка Authorization
     */
    private void userInfo(final HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String login = header != null && header.regionMatches(true, 0, "Bearer ", 0, 7)
                ? tokens.get(header.substring(7).trim()) : null;
        if (login == null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
            return;
        }
        send(exchange, 200, "application/json", toJson(users.get(login)));
    }

    private String newSecret() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, String> parse(final String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static String toJson(final Map<String, String> values) {
        return values.entrySet().stream()
                .map(e -> quote(e.getKey()) + ":" + quote(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    private static String quote(final String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(final HttpExchange exchange, final int status, final String type,
                             final String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
