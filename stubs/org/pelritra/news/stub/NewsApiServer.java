/*
 * Stand-in for the news API server, which can't be had: a small HTTP server that serves
 * GET /client/menus, /client/ads and /client/articles?cateid=&nums=&page= from the data files
 * beside it (menus.json, ads.json, articles.json), in the shape that Responses reads.
 */
package org.pelritra.news.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class NewsApiServer implements HttpHandler {

    private final Gson gson = new Gson();
    private final HttpServer server;

    /** Port 0 takes a free one. */
    public NewsApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    /** Starts serving and gives the base URL, for the news.api setting. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        NewsApiServer server = new NewsApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("news API stand-in at " + server.start());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = new JsonObject();
        int status = 200;
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                status = 405;
            } else if ("/client/menus".equals(path)) {
                body.add("data", read("menus.json"));
            } else if ("/client/ads".equals(path)) {
                body.add("data", read("ads.json"));
            } else if ("/client/articles".equals(path)) {
                body.add("data", articles(query(exchange.getRequestURI().getRawQuery())));
            } else {
                status = 404;
            }
        } catch (NumberFormatException e) {
            status = 400;
        }
        body.addProperty("status", status);
        body.addProperty("message", status == 200 ? "OK" : "error " + status);
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The articles of one category, newest first as the file holds them, one page of them. */
    private JsonArray articles(Map<String, String> query) throws IOException {
        int categoryId = Integer.parseInt(query.get("cateid"));
        int pageSize = Integer.parseInt(query.get("nums"));
        int page = Integer.parseInt(query.get("page"));
        JsonArray result = new JsonArray();
        int index = 0;
        for (JsonElement article : read("articles.json")) {
            if (article.getAsJsonObject().get("cateid").getAsInt() != categoryId) {
                continue;
            }
            if (index >= (page - 1) * pageSize && index < page * pageSize) {
                result.add(article);
            }
            index++;
        }
        return result;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return values;
    }

    private JsonArray read(String name) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                NewsApiServer.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, JsonArray.class);
        }
    }
}
