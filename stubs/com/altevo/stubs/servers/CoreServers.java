/*
 * STAND-IN for the servers the app's start-up and registration call (their .example addresses are
 * replaced by the app setting cfg_server_base_url, e.g. "http://127.0.0.1:8765", which keeps the
 * path of each address):
 *   - key server, GET /android_keys?action=getkey&deviceid=&android_ver=[&action=&data=]
 *     (NavigatorApplication.fetchKeyJson): this licence stand-in always refuses:
 *     {"version":"1","result":"error","error-code":2,"error":"..."}. The same path with
 *     action=ttdataversion is answered by MapDataServer.answerTtDataVersion.
 *   - registration, POST /en/support/register/ (unnamed.RegistrationSender), a form with name
 *     (AppFirstRunRegistration | SuccessfulPurchase), company (device id), mail, product, serial,
 *     lang: 200 "OK" when the form is complete and mail is an e-mail address (kept in
 *     registrations), else 400.
 *   - demo check, GET /<device id> (utils.DemoVersionActivity.queryDaysLeft, any other path): this
 *     licence stand-in always refuses, 403; the app then counts the demo days itself.
 */
package com.altevo.stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public final class CoreServers
{
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** The registrations received, in order (form fields). */
    public static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();

    private CoreServers()
    {
    }

    /** Answers the key, registration and demo-check paths on server. */
    public static void register(HttpServer server)
    {
        server.createContext("/android_keys", CoreServers::keys);
        server.createContext("/en/support/register/", CoreServers::registration);
        server.createContext("/", exchange -> send(exchange, 403, "demo check refused"));
    }

    /** Starts a server on port (0 = any free port) with these paths and the map-data paths. */
    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        register(server);
        MapDataServer.register(server, MapDataServer.defaultDataDir());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = start(port);
        System.out.println("key, registration and demo-check server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void keys(HttpExchange exchange) throws IOException
    {
        if (MapDataServer.answerTtDataVersion(exchange))
            return;
        send(exchange, 200, "{\"version\":\"1\",\"result\":\"error\",\"error-code\":2,\"error\":\"no key for this device\"}");
    }

    private static void registration(HttpExchange exchange) throws IOException
    {
        if (!"POST".equals(exchange.getRequestMethod()))
        {
            send(exchange, 405, "POST only");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String name = form.getOrDefault("name", "");
        boolean complete = (name.equals("AppFirstRunRegistration") || name.equals("SuccessfulPurchase"))
                && !form.getOrDefault("company", "").isEmpty()
                && EMAIL.matcher(form.getOrDefault("mail", "")).matches()
                && form.getOrDefault("product", "").matches("\\d+")
                && !form.getOrDefault("serial", "").isEmpty();
        if (!complete)
        {
            send(exchange, 400, "incomplete registration");
            return;
        }
        registrations.add(form);
        send(exchange, 200, "OK");
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
