// Stands in for the app's API server (appi.app.example/api/v1/): answers the app's calls from seed data, in process.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves under /api/v1/ on 127.0.0.1. Every answer is {"code":0,"status":"ok","data":...}; a call
 * that needs a token and has none the server issued gets {"code":401,...,"data":null} with HTTP
 * 200; an unknown path or task gets HTTP 404. Params are read from the query string and from a
 * form body. Requests are handled one at a time on the server's thread.
 *
 * Seed: {"categories":[{id,name}], "tasks":[TaskModel and TaskModelH fields plus "category_id"],
 * "squares":[MediaModel], "banners":[BannerModel], "slides":[BannerHomeModel],
 * "contact":{number,icon,type}, "channels":{"<channel name>": id}}.
 */
public final class ApiServer {

    private static final String PREFIX = "/api/v1/";

    private static final List<String> TASK_FIELDS = Arrays.asList("id", "merchant_id", "type_id", "picture",
            "ad_link", "ad_visit_way", "avatar", "title", "introduce", "remuneration", "unit", "join_number",
            "remaining_number", "is_auth", "nickname", "details_url", "is_follow", "follow_number",
            "forward_number", "is_outerlink", "outerlink_text", "service_region", "publish_date",
            "publish_date_text", "share_url", "copy_content", "tasks_type", "contact_list_open", "is_ad", "tags",
            "user_avatars");
    private static final List<String> DETAIL_FIELDS = Arrays.asList("id", "merchant_id", "title", "avatar",
            "company_logo", "company_name", "company_map", "contact_type", "contact_number", "contact_text",
            "contact_visible", "introduce", "remuneration", "unit", "claim", "join_number", "is_auth", "nickname",
            "is_follow", "follow_number", "forward_number", "publish_date", "publish_date_text", "share_url",
            "company_score", "steps", "picture", "tags", "user_avatars", "content");
    private static final List<String> CUT_FIELDS = Arrays.asList("id", "merchant_id", "title", "unit", "avatar",
            "introduce", "remuneration", "is_auth", "nickname", "details_url", "is_outerlink", "outerlink_text",
            "tags");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;

    private final JsonArray categories;
    private final List<JsonObject> tasks = new ArrayList<>();
    private final JsonArray squares;
    private final JsonArray banners;
    private final JsonArray slides;
    private final JsonElement contact;
    private final JsonObject channels;

    /** Issued tokens, each with the ids of the tasks it follows, in the order followed. */
    private final Map<String, Set<Integer>> follows = new HashMap<>();

    private final List<Map<String, String>> events = new ArrayList<>();
    private final List<Map<String, String>> activations = new ArrayList<>();
    private final List<Map<String, String>> copyActivations = new ArrayList<>();
    private final List<Map<String, String>> copies = new ArrayList<>();
    private final List<Map<String, String>> requests = new ArrayList<>();

    private ApiServer(String seedJson, int port) throws IOException {
        JsonObject seed = JsonParser.parseString(seedJson).getAsJsonObject();
        categories = array(seed, "categories");
        for (JsonElement task : array(seed, "tasks")) {
            tasks.add(task.getAsJsonObject());
        }
        squares = array(seed, "squares");
        banners = array(seed, "banners");
        slides = array(seed, "slides");
        contact = seed.has("contact") ? seed.get("contact") : JsonNull.INSTANCE;
        channels = seed.has("channels") ? seed.getAsJsonObject("channels") : new JsonObject();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on a free port of 127.0.0.1 serving the given seed JSON text.
     */
    public static ApiServer start(String seedJson) {
        try {
            return new ApiServer(seedJson, 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the API server", e);
        }
    }

    /**
     * "http://127.0.0.1:PORT/api/v1/", ending in a slash, for the app's "api.base.url".
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    /** The params of each "action" call (statistics events), oldest first. */
    public List<Map<String, String>> events() {
        return snapshot(events);
    }

    /** The params of each "activate" call. */
    public List<Map<String, String>> activations() {
        return snapshot(activations);
    }

    /** The params of each "activate/copy" call. */
    public List<Map<String, String>> copyActivations() {
        return snapshot(copyActivations);
    }

    /** The params of each accepted "copy" call (one with a valid token). */
    public List<Map<String, String>> copies() {
        return snapshot(copies);
    }

    /**
     * Every request, oldest first: its params under their own names, plus "method", "path" (after
     * /api/v1/, e.g. "tasks/3") and "authorization" (the header, "" when none).
     */
    public List<Map<String, String>> requests() {
        return snapshot(requests);
    }

    private List<Map<String, String>> snapshot(List<Map<String, String>> list) {
        synchronized (this) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> row : list) {
                copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(row)));
            }
            return Collections.unmodifiableList(copy);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String fullPath = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
                    readForm(body, params);
                }
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String path = fullPath.startsWith(PREFIX) ? fullPath.substring(PREFIX.length()) : null;

            synchronized (this) {
                Map<String, String> row = new LinkedHashMap<>(params);
                row.put("method", method);
                row.put("path", path == null ? fullPath : path);
                row.put("authorization", authorization == null ? "" : authorization);
                requests.add(row);

                String token = authorization != null && follows.containsKey(authorization) ? authorization : null;
                Answer answer = path == null ? notFound() : answer(method, path, params, token);
                if (answer.token != null) {
                    exchange.getResponseHeaders().set("Authorization", answer.token);
                }
                send(exchange, answer.status, answer.json);
            }
        } catch (RuntimeException e) {
            JsonObject json = envelope(500, "server error: " + e, JsonNull.INSTANCE);
            send(exchange, 500, json);
        } finally {
            exchange.close();
        }
    }

    private Answer answer(String method, String path, Map<String, String> params, String token) {
        switch (path) {
            case "getChannelAb": {
                String name = params.getOrDefault("channel_id", "");
                if (!channels.has(name)) {
                    return new Answer(200, envelope(1, "unknown channel: " + name, JsonNull.INSTANCE));
                }
                JsonObject data = new JsonObject();
                data.add("channel_id", channels.get(name));
                return ok(data);
            }
            case "activate":
                activations.add(params);
                return ok(new JsonPrimitive(true));
            case "activate/copy":
                copyActivations.add(params);
                return ok(new JsonPrimitive(true));
            case "copy":
                if (token == null) {
                    return unauthorized();
                }
                copies.add(params);
                return ok(new JsonPrimitive(true));
            case "categorys":
                return ok(categories);
            case "slide":
                return ok(slides);
            case "banners":
                return ok(banners);
            case "contact":
                return ok(contact);
            case "squares":
                return ok(page(toList(squares), params));
            case "tasks":
                return ok(page(listTasks(params, token), params));
            case "follow":
                return follow(method, params, token);
            case "forward": {
                JsonObject task = findTask(params.get("task_id"));
                if (task == null) {
                    return notFound();
                }
                task.addProperty("forward_number", intOf(task, "forward_number") + 1);
                return ok(new JsonPrimitive(true));
            }
            case "myFollow": {
                if (token == null) {
                    return unauthorized();
                }
                List<JsonElement> rows = new ArrayList<>();
                for (int id : follows.get(token)) {
                    JsonObject task = findTask(String.valueOf(id));
                    if (task != null) {
                        rows.add(project(task, CUT_FIELDS));
                    }
                }
                return ok(page(rows, params));
            }
            case "search": {
                String keyword = params.getOrDefault("keyword", "");
                List<JsonElement> rows = new ArrayList<>();
                for (JsonObject task : tasks) {
                    if (stringOf(task, "title").contains(keyword) || stringOf(task, "introduce").contains(keyword)) {
                        rows.add(project(task, CUT_FIELDS));
                    }
                }
                return ok(page(rows, params));
            }
            case "action":
                events.add(params);
                return ok(new JsonPrimitive(true));
            case "task_log_event":
                return ok(new JsonPrimitive(true));
            case "flashLogin": {
                String issued = "token-" + (follows.size() + 1);
                follows.put(issued, new LinkedHashSet<>());
                Answer answer = ok(new JsonPrimitive(true));
                answer.token = issued;
                return answer;
            }
            default:
                if (path.startsWith("tasks/")) {
                    JsonObject task = findTask(path.substring("tasks/".length()));
                    if (task == null) {
                        return notFound();
                    }
                    JsonObject detail = project(task, DETAIL_FIELDS);
                    detail.addProperty("is_follow", isFollowing(token, task) ? 1 : 0);
                    return ok(detail);
                }
                return notFound();
        }
    }

    /** POST sets the caller's follow of task_id, DELETE clears it; follow_number follows suit. */
    private Answer follow(String method, Map<String, String> params, String token) {
        if (!method.equals("POST") && !method.equals("DELETE")) {
            return notFound();
        }
        if (token == null) {
            return unauthorized();
        }
        JsonObject task = findTask(params.get("task_id"));
        if (task == null) {
            return notFound();
        }
        Set<Integer> followed = follows.get(token);
        int id = intOf(task, "id");
        int change = 0;
        if (method.equals("POST") && followed.add(id)) {
            change = 1;
        } else if (method.equals("DELETE") && followed.remove(id)) {
            change = -1;
        }
        task.addProperty("follow_number", intOf(task, "follow_number") + change);
        return ok(new JsonPrimitive(true));
    }

    /** Tasks of categroy_id (all when 0 or absent) serving service_region (all when empty). */
    private List<JsonElement> listTasks(Map<String, String> params, String token) {
        int category = parseInt(params.get("categroy_id"), 0);
        String region = params.getOrDefault("service_region", "");
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject task : tasks) {
            if (category != 0 && intOf(task, "category_id") != category) {
                continue;
            }
            String taskRegion = stringOf(task, "service_region");
            if (!region.isEmpty() && !taskRegion.isEmpty() && !taskRegion.equals(region)) {
                continue;
            }
            JsonObject row = project(task, TASK_FIELDS);
            row.addProperty("is_follow", isFollowing(token, task) ? 1 : 0);
            rows.add(row);
        }
        return rows;
    }

    private boolean isFollowing(String token, JsonObject task) {
        return token != null && follows.get(token).contains(intOf(task, "id"));
    }

    private JsonObject findTask(String id) {
        int wanted = parseInt(id, -1);
        for (JsonObject task : tasks) {
            if (intOf(task, "id") == wanted) {
                return task;
            }
        }
        return null;
    }

    /** Page "page" (from 1) of "page_size" rows; page 1 of 10 rows when absent. */
    private static JsonArray page(List<JsonElement> rows, Map<String, String> params) {
        int page = Math.max(1, parseInt(params.get("page"), 1));
        int size = Math.max(1, parseInt(params.get("page_size"), 10));
        JsonArray result = new JsonArray();
        long from = (long) (page - 1) * size;
        for (long i = from; i < Math.min(rows.size(), from + size); i++) {
            result.add(rows.get((int) i));
        }
        return result;
    }

    private static JsonObject project(JsonObject task, List<String> fields) {
        JsonObject row = new JsonObject();
        for (String field : fields) {
            if (task.has(field)) {
                row.add(field, task.get(field).deepCopy());
            }
        }
        return row;
    }

    private static List<JsonElement> toList(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        return list;
    }

    private static JsonArray array(JsonObject seed, String name) {
        return seed.has(name) && seed.get(name).isJsonArray() ? seed.getAsJsonArray(name) : new JsonArray();
    }

    private static int intOf(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static String stringOf(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int parseInt(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void readForm(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static JsonObject envelope(int code, String status, JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("status", status);
        json.add("data", data);
        return json;
    }

    private static Answer ok(JsonElement data) {
        return new Answer(200, envelope(0, "ok", data));
    }

    private static Answer unauthorized() {
        return new Answer(200, envelope(401, "token missing or unknown", JsonNull.INSTANCE));
    }

    private static Answer notFound() {
        return new Answer(404, envelope(404, "not found", JsonNull.INSTANCE));
    }

    private void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Answer {
        final int status;
        final JsonObject json;
        String token;

        Answer(int status, JsonObject json) {
            this.status = status;
            this.json = json;
        }
    }
}
