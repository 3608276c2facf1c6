/*
 * Stand-in for the remote cloud data service that EverliveCloudClient talks to, which can't be
 * had here. A small working replacement written from the client's calls: a plain HTTP server on
 * this machine (the JDK's), tables kept in memory, every answer computed from what was stored.
 */
package com.fenrato.widget.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Serves /{version}/{apiKey}/{table} and /{version}/{apiKey}/{table}/_count: GET with the
 * X-Everlive-Filter, -Sort, -Fields, -Skip and -Take headers, POST of an array, PUT and DELETE by
 * filter (no filter means every item). Answers are {"Result": ...}; a request whose Authorization
 * header is not the server's key gets {"message": ...} instead.
 */
public class CloudStandInServer {

    private static final String[] SYSTEM_FIELDS = { "Id", "CreatedAt", "ModifiedAt", "CreatedBy", "ModifiedBy" };

    private final HttpServer server;
    private final String apiKey;
    /**
     * Items live only in this map, so every table starts empty and is lost on stop, unlike the
     * hosted service, which keeps what was stored.
     */
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private long lastStamp;

    private CloudStandInServer(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on 127.0.0.1; port 0 takes a free one.
     */
    public static CloudStandInServer start(int port, String apiKey) throws IOException {
        return new CloudStandInServer(port, apiKey);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The items of a table, for looking at what the client stored.
     */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String key = args.length > 1 ? args[1] : "KEY";
        CloudStandInServer server = start(port, key);
        System.out.println("Cloud stand-in on http://127.0.0.1:" + server.port() + "/v1/" + key + "/<table>");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            boolean count = path.length > 0 && path[path.length - 1].equals("_count");
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                answer.addProperty("message", "Invalid API key.");
            } else if (path.length < 4) {
                status = 404;
                answer.addProperty("message", "No table in the path.");
            } else {
                List<JsonObject> items = table(path[count ? path.length - 2 : path.length - 1]);
                String filterHeader = exchange.getRequestHeaders().getFirst("X-Everlive-Filter");
                JsonObject filter = filterHeader == null ? null : JsonParser.parseString(filterHeader).getAsJsonObject();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer.add("Result", answer(exchange, items, filter, body, count));
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = new JsonObject();
            answer.addProperty("message", "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(HttpExchange exchange, List<JsonObject> items, JsonObject filter, String body, boolean count) {
        String method = exchange.getRequestMethod();
        if (count) {
            return new JsonPrimitive(select(items, filter).size());
        }
        switch (method) {
            case "GET":
                return read(exchange, select(items, filter));
            case "POST":
                return insert(items, JsonParser.parseString(body).getAsJsonArray());
            case "PUT":
                List<JsonObject> matches = select(items, filter);
                JsonObject changes = JsonParser.parseString(body).getAsJsonObject();
                for (JsonObject item : matches) {
                    for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                        if (!isSystemField(change.getKey())) {
                            item.add(change.getKey(), change.getValue());
                        }
                    }
                    item.addProperty("ModifiedAt", stamp());
                }
                return new JsonPrimitive(matches.size());
            case "DELETE":
                List<JsonObject> removed = select(items, filter);
                items.removeAll(removed);
                return new JsonPrimitive(removed.size());
            default:
                throw new IllegalArgumentException("method " + method);
        }
    }

    private JsonArray insert(List<JsonObject> items, JsonArray newItems) {
        JsonArray created = new JsonArray();
        for (JsonElement element : newItems) {
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                if (!isSystemField(field.getKey()) || !field.getValue().getAsString().isEmpty()) {
                    item.add(field.getKey(), field.getValue());
                }
            }
            if (!item.has("Id")) {
                item.addProperty("Id", UUID.randomUUID().toString());
            }
            String now = stamp();
            item.addProperty("CreatedAt", now);
            item.addProperty("ModifiedAt", now);
            items.add(item);
            JsonObject info = new JsonObject();
            info.add("Id", item.get("Id"));
            info.add("CreatedAt", item.get("CreatedAt"));
            created.add(info);
        }
        return created;
    }

    private JsonArray read(HttpExchange exchange, List<JsonObject> matches) {
        String sort = exchange.getRequestHeaders().getFirst("X-Everlive-Sort");
        if (sort != null) {
            List<Map.Entry<String, JsonElement>> keys = new ArrayList<>(JsonParser.parseString(sort).getAsJsonObject().entrySet());
            matches.sort((a, b) -> {
                for (Map.Entry<String, JsonElement> key : keys) {
                    int order = compare(a.get(key.getKey()), b.get(key.getKey())) * key.getValue().getAsInt();
                    if (order != 0) {
                        return order;
                    }
                }
                return 0;
            });
        }
        int skip = intHeader(exchange, "X-Everlive-Skip", 0);
        int take = intHeader(exchange, "X-Everlive-Take", Integer.MAX_VALUE);
        String fieldsHeader = exchange.getRequestHeaders().getFirst("X-Everlive-Fields");
        JsonObject fields = fieldsHeader == null ? null : JsonParser.parseString(fieldsHeader).getAsJsonObject();
        JsonArray result = new JsonArray();
        for (JsonObject item : matches.subList(Math.min(skip, matches.size()), matches.size())) {
            if (result.size() == take) {
                break;
            }
            result.add(project(item, fields));
        }
        return result;
    }

    /**
     * With fields set to 1 only those (and Id) are kept; with fields set to 0 those are left out.
     */
    private static JsonObject project(JsonObject item, JsonObject fields) {
        JsonObject copy = item.deepCopy();
        if (fields == null || fields.size() == 0) {
            return copy;
        }
        boolean including = fields.entrySet().iterator().next().getValue().getAsInt() == 1;
        for (Iterator<Map.Entry<String, JsonElement>> it = copy.entrySet().iterator(); it.hasNext();) {
            String name = it.next().getKey();
            if (including ? !fields.has(name) && !name.equals("Id") : fields.has(name)) {
                it.remove();
            }
        }
        return copy;
    }

    private static int intHeader(HttpExchange exchange, String name, int absent) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? absent : Integer.parseInt(value.trim());
    }

    private static List<JsonObject> select(List<JsonObject> items, JsonObject filter) {
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject item : items) {
            if (filter == null || matches(item, filter)) {
                matches.add(item);
            }
        }
        return matches;
    }

    private static boolean matches(JsonObject item, JsonObject filter) {
        for (Map.Entry<String, JsonElement> condition : filter.entrySet()) {
            String key = condition.getKey();
            if (key.equals("$and") || key.equals("$or")) {
                boolean and = key.equals("$and");
                boolean result = and;
                for (JsonElement part : condition.getValue().getAsJsonArray()) {
                    boolean partMatches = matches(item, part.getAsJsonObject());
                    result = and ? result && partMatches : result || partMatches;
                }
                if (!result) {
                    return false;
                }
            } else if (!matchesField(item.get(key), condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesField(JsonElement value, JsonElement condition) {
        if (!condition.isJsonObject()) {
            return value != null && compare(value, condition) == 0;
        }
        for (Map.Entry<String, JsonElement> operator : condition.getAsJsonObject().entrySet()) {
            JsonElement operand = operator.getValue();
            boolean result;
            switch (operator.getKey()) {
                case "$ne":
                    result = value == null || compare(value, operand) != 0;
                    break;
                case "$gt":
                    result = value != null && compare(value, operand) > 0;
                    break;
                case "$gte":
                    result = value != null && compare(value, operand) >= 0;
                    break;
                case "$lt":
                    result = value != null && compare(value, operand) < 0;
                    break;
                case "$lte":
                    result = value != null && compare(value, operand) <= 0;
                    break;
                case "$in":
                    result = false;
                    for (JsonElement candidate : operand.getAsJsonArray()) {
                        result |= value != null && compare(value, candidate) == 0;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("operator " + operator.getKey());
            }
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * Numbers compare as numbers when both sides are numbers; anything else, dates included,
     * compares as text. A missing value comes first.
     */
    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        String left = a.getAsString();
        String right = b.getAsString();
        try {
            return Double.compare(Double.parseDouble(left), Double.parseDouble(right));
        } catch (NumberFormatException notNumbers) {
            return left.compareTo(right);
        }
    }

    private static boolean isSystemField(String name) {
        for (String field : SYSTEM_FIELDS) {
            if (field.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The time now in UTC, in the client's date format, always later than the one before.
     */
    private String stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(lastStamp));
    }
}
