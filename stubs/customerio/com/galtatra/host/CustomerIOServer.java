// Stand-in for the Customer.io Track API, which can't be reached here: a small HTTP server on
// 127.0.0.1 that keeps customers and events, refuses requests without the expected Basic
// credentials (401) and prints each request it takes.
package com.galtatra.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomerIOServer {
    /** Customer id to its form fields. */
    public final Map<String, Map<String, String>> customers = new ConcurrentHashMap<>();
    /** Each event's fields, with the customer id under "customer". */
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final String authorization;

    public CustomerIOServer(String siteId, String apiKey) throws IOException {
        authorization = "Basic " + Base64.getEncoder().encodeToString((siteId + ":" + apiKey).getBytes(StandardCharsets.UTF_8));
        // Listens over plain HTTP on the loopback address at a port the system picks (port 0),
        // rather than on the real service's fixed HTTPS host; url() reports the port that was
        // bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/customers/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        // "", "api", "v1", "customers", id[, "events"]
        String[] parts = path.split("/");
        Map<String, String> form = parseForm(exchange.getRequestBody());
        int status = 200;
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else if (parts.length == 5 && method.equals("PUT")) {
            customers.computeIfAbsent(parts[4], id -> new ConcurrentHashMap<>()).putAll(form);
        } else if (parts.length == 5 && method.equals("DELETE")) {
            customers.remove(parts[4]);
        } else if (parts.length == 6 && parts[5].equals("events") && method.equals("POST")) {
            form.put("customer", parts[4]);
            events.add(form);
        } else {
            status = 404;
        }
        System.out.println("Customer.io: " + method + " " + path + " " + form + " -> " + status);
        byte[] body = (status == 200 ? "{}" : "{\"meta\":{\"error\":\"" + status + "\"}}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new TreeMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
