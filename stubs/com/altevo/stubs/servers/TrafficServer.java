/*
 * STAND-IN for the traffic (OTIS) server the traffic loader calls: the app reaches it through its
 * settings cfg_otis_server_address / cfg_otis_server_port (e.g. "http://127.0.0.1" and the port).
 * Requests: GET /<service>/<productKey>~<clientId>?<vars>.
 *   - reset, reset_new (licence check with the product key or store purchases): this licence
 *     stand-in always refuses, 403.
 *   - create?rects=<minLat,minLon,maxLat,maxLon;...>&ia=<N>: keeps the rects of the client as
 *     "N.0", "N.1", ... and answers the situations inside them;
 *   - update: the situations inside the client's rects now (removed ones as deletions);
 *   - delete?ia=<N.i>: forgets that rect and answers the situations no longer covered as deletions.
 * Answers are one line of records, each ended by '|', fields TAB separated: "S id lat lon type
 * minutes description" (lat/lon in 1/3,600,000 degree) or "D id" (see otis.Otis). The situations come from a text file,
 * one per line: "situation<TAB>id<TAB>lat<TAB>lon<TAB>type<TAB>minutes<TAB>description" (lat/lon
 * in degrees), read again on every request; by default traffic/situations.txt beside this file.
 */
package com.altevo.stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TrafficServer
{
    private static volatile File situationsFile = new File("stubs/com/altevo/stubs/servers/traffic/situations.txt");

    /** Per client ("key~client"): its rects by id, and the situations it was sent. */
    private static final Map<String, Map<String, int[]>> clientRects = new HashMap<>();
    private static final Map<String, Set<String>> clientSent = new HashMap<>();

    private TrafficServer()
    {
    }

    public static void register(HttpServer server, File situations)
    {
        situationsFile = situations;
        server.createContext("/reset", exchange -> send(exchange, 403, ""));
        server.createContext("/reset_new", exchange -> send(exchange, 403, ""));
        server.createContext("/create", TrafficServer::create);
        server.createContext("/update", TrafficServer::update);
        server.createContext("/delete", TrafficServer::delete);
    }

    public static HttpServer start(int port, File situations) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        register(server, situations);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3101;
        HttpServer server = start(port, args.length > 1 ? new File(args[1]) : situationsFile);
        System.out.println("traffic server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
        {
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static String client(HttpExchange exchange)
    {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        return parts.length > 2 ? parts[2] : "";
    }

    private static Map<String, String> query(HttpExchange exchange)
    {
        Map<String, String> result = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null)
            return result;
        for (String pair : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    /** id -> {lat, lon, type, minutes} in map units, and the descriptions. */
    private static Map<String, String> readSituations(Map<String, int[]> positions) throws IOException
    {
        Map<String, String> lines = new LinkedHashMap<>();
        if (!situationsFile.isFile())
            return lines;
        for (String line : Files.readAllLines(situationsFile.toPath(), StandardCharsets.UTF_8))
        {
            String[] f = line.split("\t");
            if (f.length < 7 || !f[0].equals("situation"))
                continue;
            try
            {
                int lat = (int) Math.round(Double.parseDouble(f[2]) * 3600000.0);
                int lon = (int) Math.round(Double.parseDouble(f[3]) * 3600000.0);
                positions.put(f[1], new int[]{lat, lon});
                lines.put(f[1], "S\t" + f[1] + "\t" + lat + "\t" + lon + "\t" + Integer.parseInt(f[4]) + "\t" + Integer.parseInt(f[5]) + "\t" + f[6]);
            }
            catch (NumberFormatException ignored)
            {
            }
        }
        return lines;
    }

    private static boolean inside(int[] rect, int[] position)
    {
        return position[0] >= rect[0] && position[1] >= rect[1] && position[0] < rect[2] && position[1] < rect[3];
    }

    /** Situations inside the client's rects now, as S lines, plus D lines for ones sent before that are gone. */
    private static synchronized String answer(String client) throws IOException
    {
        Map<String, int[]> positions = new HashMap<>();
        Map<String, String> lines = readSituations(positions);
        Map<String, int[]> rects = clientRects.computeIfAbsent(client, c -> new LinkedHashMap<>());
        Set<String> sent = clientSent.computeIfAbsent(client, c -> new HashSet<>());
        StringBuilder body = new StringBuilder();
        Set<String> covered = new HashSet<>();
        for (Map.Entry<String, int[]> entry : positions.entrySet())
        {
            for (int[] rect : rects.values())
            {
                if (inside(rect, entry.getValue()))
                {
                    covered.add(entry.getKey());
                    break;
                }
            }
        }
        for (String id : covered)
            body.append(lines.get(id)).append('|');
        List<String> gone = new ArrayList<>();
        for (String id : sent)
            if (!covered.contains(id))
                gone.add(id);
        for (String id : gone)
            body.append("D\t").append(id).append('|');
        sent.clear();
        sent.addAll(covered);
        return body.toString();
    }

    private static void create(HttpExchange exchange) throws IOException
    {
        Map<String, String> q = query(exchange);
        String client = client(exchange);
        String ia = q.getOrDefault("ia", "");
        String rects = q.getOrDefault("rects", "");
        if (ia.isEmpty() || rects.isEmpty())
        {
            send(exchange, 400, "");
            return;
        }
        synchronized (TrafficServer.class)
        {
            Map<String, int[]> known = clientRects.computeIfAbsent(client, c -> new LinkedHashMap<>());
            String[] list = rects.split(";");
            for (int i = 0; i < list.length; i++)
            {
                String[] v = list[i].split(",");
                if (v.length != 4)
                {
                    send(exchange, 400, "");
                    return;
                }
                try
                {
                    known.put(ia + "." + i, new int[]{Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()), Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim())});
                }
                catch (NumberFormatException e)
                {
                    send(exchange, 400, "");
                    return;
                }
            }
        }
        send(exchange, 200, answer(client));
    }

    private static void update(HttpExchange exchange) throws IOException
    {
        send(exchange, 200, answer(client(exchange)));
    }

    private static void delete(HttpExchange exchange) throws IOException
    {
        String client = client(exchange);
        String ia = query(exchange).getOrDefault("ia", "");
        synchronized (TrafficServer.class)
        {
            Map<String, int[]> known = clientRects.get(client);
            if (known == null || known.remove(ia) == null)
            {
                send(exchange, 404, "");
                return;
            }
        }
        send(exchange, 200, answer(client));
    }
}
