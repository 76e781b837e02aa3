package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine's
 * loopback that serves the endpoints the app calls, working on its own data (stubs/backend/data):
 * app descriptors, users and their cards, notifications, pictures. Users it registers, contact
 * messages and devices are kept in memory while it runs.
 */
public class Backend {
    public static final int PORT = 8787;

    private final Path data;
    public final JsonObject apps;
    private final JsonObject notifications;
    private final List<JsonObject> users = new ArrayList<>();
    public final List<JsonObject> contacts = new ArrayList<>();
    public final List<JsonObject> devices = new ArrayList<>();
    private HttpServer server;

    public Backend(Path data) throws IOException {
        this.data = data;
        apps = read("apps.json").getAsJsonObject();
        notifications = read("notifications.json").getAsJsonObject();
        for (JsonElement user : read("users.json").getAsJsonArray()) {
            users.add(user.getAsJsonObject());
        }
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(data.resolve(name)));
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/pictures/")) {
                byte[] picture = Files.readAllBytes(data.resolve("pictures").resolve(Paths.get(path).getFileName()));
                send(exchange, 200, "image/png", picture);
                return;
            }
            switch (path) {
                case "/app":
                    reply(exchange, apps.has(query.get("id")) ? 200 : 404,
                            apps.has(query.get("id")) ? apps.get(query.get("id")) : message("App sconosciuta"));
                    break;
                case "/login":
                case "/logincard":
                    login(exchange, query);
                    break;
                case "/card":
                    card(exchange, query);
                    break;
                case "/forgot":
                    boolean known = findUser(query.get("app_id"), "email", query.get("email")) != null;
                    reply(exchange, known ? 200 : 404,
                            message(known ? "Ti abbiamo inviato le istruzioni via email" : "Email non trovata"));
                    break;
                case "/contact":
                    store(exchange, contacts);
                    break;
                case "/device":
                    store(exchange, devices);
                    break;
                case "/createcard":
                    createCard(exchange, body(exchange));
                    break;
                case "/notifications":
                    reply(exchange, 200, notifications.has(query.get("id")) ? notifications.get(query.get("id")) : new JsonArray());
                    break;
                default:
                    reply(exchange, 404, message("Risorsa sconosciuta"));
            }
        } catch (NoSuchFileException e) {
            reply(exchange, 404, message("Immagine sconosciuta"));
        } catch (RuntimeException e) {
            reply(exchange, 400, message("Richiesta non valida"));
        }
    }

    private void login(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject user = findUser(query.get("app_id"), "email", query.get("email"));
        if (user == null || !user.get("password").getAsString().equals(query.get("password"))) {
            reply(exchange, 401, message("Email o password non corretti"));
            return;
        }
        reply(exchange, 200, answer(user));
    }

    private void card(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject user = findUser(query.get("app_id"), "card", query.get("card"));
        if (user == null) {
            reply(exchange, 404, message("Carta non trovata"));
            return;
        }
        JsonObject answer = answer(user);
        answer.add("points", user.get("points"));
        reply(exchange, 200, answer);
    }

    private void createCard(HttpExchange exchange, JsonObject form) throws IOException {
        for (String field : new String[]{"app_id", "firstname", "lastname", "email", "password"}) {
            if (!form.has(field) || form.get(field).getAsString().trim().isEmpty()) {
                reply(exchange, 400, message("Campo obbligatorio mancante: " + field));
                return;
            }
        }
        if (findUser(form.get("app_id").getAsString(), "email", form.get("email").getAsString()) != null) {
            reply(exchange, 409, message("Email già registrata"));
            return;
        }
        int last = 0;
        for (JsonObject user : users) {
            last = Math.max(last, Math.max(user.get("id").getAsInt(), user.get("card").getAsInt()));
        }
        JsonObject user = form.deepCopy();
        user.addProperty("id", String.valueOf(last + 1));
        user.addProperty("card", String.format("%09d", last + 1));
        user.addProperty("points", 0);
        users.add(user);
        reply(exchange, 200, answer(user));
    }

    private JsonObject findUser(String appId, String key, String value) {
        for (JsonObject user : users) {
            if (user.get("app_id").getAsString().equals(appId) && user.has(key)
                    && user.get(key).getAsString().equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    /** {"data": the user's profile}, as the app sees it: without password and app id. */
    private static JsonObject answer(JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        profile.remove("app_id");
        JsonObject answer = new JsonObject();
        answer.add("data", profile);
        return answer;
    }

    private void store(HttpExchange exchange, List<JsonObject> into) throws IOException {
        JsonObject item = body(exchange);
        synchronized (into) {
            into.add(item);
        }
        reply(exchange, 200, item);
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the backend on its port (or the one given) until the process ends. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new Backend(Paths.get("stubs/backend/data")).start(port);
        System.out.println("Backend stand-in on http://localhost:" + port + "/");
    }
}
