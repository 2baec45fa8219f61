/*
 * Stand-in for the app's mobile backend (an Azure Mobile Services server that can't be had here):
 * a small in-memory HTTP + JSON table server on the JDK's com.sun.net.httpserver.
 *   POST   tables/{T}          insert (id made when missing; 409 if the id exists) -> 201 + row
 *   PUT    tables/{T}/{id}     merge the fields -> 200 + row; 404 if missing
 *   DELETE tables/{T}/{id}     -> 204; 404 if missing
 *   GET    tables/{T}?f=v&...  rows whose fields equal the values (compared as strings) -> 200 + array
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory tables, created on first insert, served over HTTP.
 */
public class MobileBackendStandIn {

    private final Gson mGson = new Gson();
    private final Map<String, Map<String, JsonObject>> mTables = new HashMap<>();
    private final HttpServer mServer;

    private MobileBackendStandIn(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/tables/", this::handle);
        mServer.start();
    }

    /** Starts the backend on the port (0 = a free one). */
    public static MobileBackendStandIn start(int port) throws IOException {
        return new MobileBackendStandIn(port);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/tables/".length()).split("/", 2);
        Map<String, JsonObject> table = mTables.get(path[0]);
        String id = path.length > 1 ? path[1] : null;
        String method = exchange.getRequestMethod();
        JsonElement reply = null;
        int code;
        if ("POST".equals(method) && id == null) {
            JsonObject row = readBody(exchange);
            if (!row.has("id") || row.get("id").isJsonNull()) {
                row.addProperty("id", UUID.randomUUID().toString());
            }
            if (table == null) {
                table = new LinkedHashMap<>();
                mTables.put(path[0], table);
            }
            code = table.containsKey(row.get("id").getAsString()) ? 409 : 201;
            if (code == 201) {
                table.put(row.get("id").getAsString(), row);
                reply = row;
            }
        } else if ("PUT".equals(method) && id != null) {
            JsonObject row = table == null ? null : table.get(id);
            code = row == null ? 404 : 200;
            if (row != null) {
                for (Map.Entry<String, JsonElement> field : readBody(exchange).entrySet()) {
                    if (!"id".equals(field.getKey())) {
                        row.add(field.getKey(), field.getValue());
                    }
                }
                reply = row;
            }
        } else if ("DELETE".equals(method) && id != null) {
            code = table == null || table.remove(id) == null ? 404 : 204;
        } else if ("GET".equals(method) && id == null) {
            Map<String, String> filters = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] parts = pair.split("=", 2);
                filters.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
            JsonArray rows = new JsonArray();
            for (JsonObject row : table == null ? new java.util.ArrayList<JsonObject>() : table.values()) {
                boolean matches = true;
                for (Map.Entry<String, String> filter : filters.entrySet()) {
                    JsonElement value = row.get(filter.getKey());
                    matches &= value != null && value.isJsonPrimitive() && value.getAsString().equals(filter.getValue());
                }
                if (matches) {
                    rows.add(row);
                }
            }
            code = 200;
            reply = rows;
        } else {
            code = 405;
        }
        byte[] body = reply == null ? new byte[0] : mGson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return mGson.fromJson(reader, JsonObject.class);
        }
    }

    /** Runs the backend on args[0] (default 8081) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        MobileBackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println(backend.getUrl());
    }
}
