/*
 * STAND-IN for the map-data servers the map manager calls (their .example addresses are replaced
 * by the app setting cfg_server_base_url, e.g. "http://127.0.0.1:8765"):
 *   - GET /pn_update/getAddr/hybrid_11_0.php?code=&version=&source=&type=&early=   (map-data location)
 *       answers, as plain text, the URL of the region list (DCF) for that source: the free OSM
 *       maps (osm) and the shop's list of what is sold (purchase). Which TT maps a code may
 *       download (ta | gp_purchases) is a licence decision: this stand-in refuses it. The answer
 *       is empty for those, for an activation code that is not 10 letters/digits and for an
 *       unknown source.
 *   - GET /dcf/<source>.dcf   the region list (osm or purchase), built from the map packages this server holds
 *       (format: mapmanager.DcfReader): one line per package, with size, data version, build,
 *       MD5 and download address.
 *   - GET /maps/<sheet_id>.mca   a map package; needs HTTP Basic auth whose user is an activation
 *       code a region list was asked for (401 otherwise; TT packages 403); "Range: bytes=N-" with a matching
 *       "If-Range" (ETag or Last-Modified) answers 206 with the rest of the file. Torrent files
 *       are not offered (404), so the app downloads directly.
 *   - answerTtDataVersion: GET /android_keys?action=ttdataversion answers
 *       {"result":"ok","data_version":"<newest data_version of the TT packages>"}.
 * The packages are the "*.mca" files of the directory given to register (by default the
 * "mapdata" folder beside this file), in the plain text format of the engine stand-in (see
 * stubs/com/altevo/navigator/engine/EngineCore.java). Extra header keys read here: continent
 * (the group the region is listed under), code, type (regular | required; sound packages are
 * purpose=sound), sale_region / sale_region_name (the continent a TT package is sold with) and
 * country (ISO 3166 alpha-3 code of the country it covers, listed in the purchase list),
 * region_id (the id of the continent it belongs to, e.g. europe_ta: the region list names a
 * package by "region_id/sheet_id").
 */
package com.altevo.stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public final class MapDataServer
{
    /** Map packages served. */
    private static volatile File dataDir = defaultDataDir();
    /** Activation codes a region list was given to. */
    private static final Set<String> knownCodes = ConcurrentHashMap.newKeySet();

    private MapDataServer()
    {
    }

    public static File defaultDataDir()
    {
        return new File("stubs/com/altevo/stubs/servers/mapdata");
    }

    /** Answers the map-data paths on server, serving the packages of mapsDir. */
    public static void register(HttpServer server, File mapsDir)
    {
        dataDir = mapsDir;
        server.createContext("/pn_update/getAddr/", MapDataServer::location);
        server.createContext("/dcf/", MapDataServer::regionList);
        server.createContext("/maps/", MapDataServer::mapFile);
    }

    /** Starts a server on port (0 = any free port) answering the map-data paths and the TT data version. */
    public static HttpServer start(int port, File mapsDir) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        register(server, mapsDir);
        server.createContext("/android_keys", exchange -> {
            if (!answerTtDataVersion(exchange))
                send(exchange, 404, "");
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = args.length > 1 ? new File(args[1]) : defaultDataDir();
        HttpServer server = start(port, dir);
        System.out.println("map data server on http://127.0.0.1:" + server.getAddress().getPort() + " serving " + dir.getAbsolutePath());
    }

    //---------------------------------------------------------------------------------------------

    private static Map<String, String> query(HttpExchange exchange)
    {
        Map<String, String> result = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null)
            return result;
        for (String pair : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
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

    private static String baseUrl(HttpExchange exchange)
    {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null)
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        return "http://" + host;
    }

    /** The header lines ("key=value") of a package. */
    static Map<String, String> header(File file) throws IOException
    {
        Map<String, String> header = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
        {
            if (line.startsWith("place\t"))
                break;
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            int eq = line.indexOf('=');
            if (eq > 0)
                header.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        return header;
    }

    static String md5(File file) throws IOException
    {
        try (InputStream in = Files.newInputStream(file.toPath()))
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0)
                digest.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest())
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IOException(e);
        }
    }

    private static List<File> packages()
    {
        List<File> result = new ArrayList<>();
        File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".mca"));
        if (files != null)
        {
            java.util.Arrays.sort(files);
            for (File f : files)
                result.add(f);
        }
        return result;
    }

    //---------------------------------------------------------------------------------------------

    private static void location(HttpExchange exchange) throws IOException
    {
        Map<String, String> q = query(exchange);
        String code = q.getOrDefault("code", "");
        String source = q.getOrDefault("source", "");
        boolean validCode = code.matches("[A-Za-z0-9]{10}");
        // TT data (ta, gp_purchases) is licensed per code: refused
        boolean validSource = source.equals("osm") || source.equals("purchase");
        if (!validCode || !validSource)
        {
            send(exchange, 200, "");
            return;
        }
        knownCodes.add(code);
        send(exchange, 200, baseUrl(exchange) + "/dcf/" + source + ".dcf");
    }

    private static void regionList(HttpExchange exchange) throws IOException
    {
        String name = exchange.getRequestURI().getPath().substring("/dcf/".length());
        if (!name.endsWith(".dcf"))
        {
            send(exchange, 404, "");
            return;
        }
        String source = name.substring(0, name.length() - 4);
        boolean purchaseList = source.equals("purchase");
        String wantedSet;
        if (source.equals("osm"))
            wantedSet = "earth_osm";
        else if (purchaseList)
            wantedSet = "earth_ta";
        else
        {
            send(exchange, 404, "");
            return;
        }
        StringBuilder dcf = new StringBuilder("# region list: ").append(source).append('\n');
        for (File file : packages())
        {
            Map<String, String> h = header(file);
            String id = h.getOrDefault("sheet_id", file.getName().replace(".mca", ""));
            boolean sound = "sound".equals(h.get("purpose"));
            String dataSet = h.getOrDefault("data_set", "");
            if (!sound && !dataSet.equals(wantedSet))
                continue;
            if (purchaseList && sound)
                continue;
            String type = sound ? "sound" : (purchaseList ? "regular" : h.getOrDefault("type", "regular"));
            String continent = purchaseList ? h.getOrDefault("sale_region", "") : h.getOrDefault("continent", "");
            String path = purchaseList ? h.getOrDefault("sale_region_name", continent) : h.getOrDefault("sheet_caption", id);
            String code = purchaseList ? h.getOrDefault("country", id) : h.getOrDefault("code", "");
            String build = h.getOrDefault("version", "").replaceAll("[^0-9]", "");
            String[] fields = {
                    "region", continent, path, id, code, type,
                    Long.toString(file.length()), h.getOrDefault("data_version", "-1"), build.isEmpty() ? "-1" : build,
                    md5(file), baseUrl(exchange) + "/maps/", id + ".mca", "", "",
                    purchaseList || !sound && dataSet.equals("earth_ta") ? "1" : "0", "1",
                    sound ? "" : (dataSet.equals("earth_osm") ? "osm" : "ta"),
                    h.getOrDefault("region_id", id) + "/" + id
            };
            dcf.append(String.join("\t", fields)).append('\n');
        }
        send(exchange, 200, dcf.toString());
    }

    private static boolean authorized(HttpExchange exchange)
    {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic "))
            return false;
        String decoded;
        try
        {
            decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
        int colon = decoded.indexOf(':');
        if (colon <= 0 || colon == decoded.length() - 1)
            return false;
        return knownCodes.contains(decoded.substring(0, colon));
    }

    private static void mapFile(HttpExchange exchange) throws IOException
    {
        String name = exchange.getRequestURI().getPath().substring("/maps/".length());
        if (!authorized(exchange))
        {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"maps\"");
            send(exchange, 401, "");
            return;
        }
        File file = new File(dataDir, name);
        if (name.contains("/") || !name.endsWith(".mca") || !file.isFile())
        {
            send(exchange, 404, "");
            return;
        }
        if ("earth_ta".equals(header(file).get("data_set")))
        {
            // licensed TT data: refused
            send(exchange, 403, "");
            return;
        }
        String etag = "\"" + md5(file) + "\"";
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        String lastModified = http.format(new Date(file.lastModified()));
        long length = file.length();
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        String ifRange = exchange.getRequestHeaders().getFirst("If-Range");
        boolean rangeValid = range != null && range.matches("bytes=\\d+-")
                && (ifRange == null || ifRange.equals(etag) || ifRange.equals(lastModified));
        if (rangeValid)
            start = Long.parseLong(range.substring(6, range.length() - 1));
        if (start > length)
        {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            send(exchange, 416, "");
            return;
        }
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Last-Modified", lastModified);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (rangeValid)
        {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
            exchange.sendResponseHeaders(206, length - start == 0 ? -1 : length - start);
        }
        else
            exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody())
        {
            in.seek(start);
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
        exchange.close();
    }

    /**
     * Answers GET /android_keys?action=ttdataversion; returns false (and answers nothing) for any
     * other action, which the key-server stand-in answers.
     */
    public static boolean answerTtDataVersion(HttpExchange exchange) throws IOException
    {
        if (!"ttdataversion".equals(query(exchange).get("action")))
            return false;
        int version = -1;
        for (File file : packages())
        {
            Map<String, String> h = header(file);
            if (!"earth_ta".equals(h.get("data_set")))
                continue;
            try
            {
                version = Math.max(version, Integer.parseInt(h.getOrDefault("data_version", "-1")));
            }
            catch (NumberFormatException ignored)
            {
            }
        }
        if (version < 0)
            send(exchange, 200, "{\"result\":\"no_data\"}");
        else
            send(exchange, 200, "{\"result\":\"ok\",\"data_version\":\"" + version + "\"}");
        return true;
    }
}
