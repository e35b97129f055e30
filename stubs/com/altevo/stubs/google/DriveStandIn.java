/*
 * STAND-IN for Google Drive's REST server (Drive API v3, www.googleapis.com), which cannot be
 * reached here: the app's Drive client (support_utility.GoogleDriveBackup) is pointed at it by the
 * setting cfg_server_base_url. It keeps the files in a folder of its own, Drive's tree as folders
 * and files ("My Drive" is the folder itself; a file id is the URL-safe Base64 of its path there;
 * two files of one name in a folder are one file). Every call needs a bearer token (any): else 401.
 *   - GET /drive/v3/files?q=: the files the query finds, {"files":[{id,name,mimeType}]}; q joins
 *     with "and" the terms '<id>' in parents, name = '...', mimeType = / != '...', trashed = false.
 *   - POST /drive/v3/files: creates the folder (or empty file) of the JSON metadata (name, mimeType,
 *     parents); POST /upload/drive/v3/files?uploadType=multipart (metadata and content) or
 *     uploadType=media (content alone, named "Untitled"): writes the file.
 *   - GET /drive/v3/files/<id>?alt=media: the file's content; without alt=media its metadata.
 *   - DELETE /drive/v3/files/<id>: deletes it with everything under it, 204.
 * Bodies may come gzipped. Errors come as Drive's JSON error, {"error":{"code","message","errors":[{reason,message}]}}.
 */
package com.altevo.stubs.google;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Serves Drive v3 file calls from a local folder: answer checks the bearer header, picks the call
 * by method, path and query, and hands it to list, create, upload or deleteTree, which resolve ids
 * through find against root; DriveError, JSON and I/O failures are turned by sendError into
 * Drive's JSON error.
 */
public final class DriveStandIn
{
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final String STRING = "'((?:[^'\\\\]|\\\\.)*)'";
    private static final Pattern TERM = Pattern.compile("(?:" + STRING + " in parents|(name|mimeType) (=|!=) " + STRING
            + "|trashed = (?:true|false))(?: and |$)");

    private final File root;

    private DriveStandIn(File root)
    {
        this.root = root;
    }

    /** Answers Drive's paths on server from the folder root. */
    public static void register(HttpServer server, File root)
    {
        DriveStandIn drive = new DriveStandIn(root);
        server.createContext("/drive/v3/files", drive::answer);
        server.createContext("/upload/drive/v3/files", drive::answer);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        try
        {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7)
                throw new DriveError(401, "authError", "Login Required.");
            String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getRawQuery();
            String method = exchange.getRequestMethod();
            String id = path.replaceFirst("^(/upload)?/drive/v3/files/?", "");
            byte[] body = ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()).readAllBytes();
            if (path.startsWith("/upload/") && method.equals("POST"))
                send(exchange, 200, describe(upload(exchange.getRequestHeaders().getFirst("Content-Type"), param(query, "uploadType"), body)));
            else if (id.isEmpty() && method.equals("GET"))
                send(exchange, 200, new JSONObject().put("files", list(param(query, "q"))).toString().getBytes(StandardCharsets.UTF_8));
            else if (id.isEmpty() && method.equals("POST"))
                send(exchange, 200, describe(create(new JSONObject(new String(body, StandardCharsets.UTF_8)), null)));
            else if (method.equals("GET") && "media".equals(param(query, "alt")) && find(id).isFile())
                send(exchange, 200, Files.readAllBytes(find(id).toPath()));
            else if (method.equals("GET"))
                send(exchange, 200, describe(find(id)));
            else if (method.equals("DELETE"))
            {
                File file = find(id);
                if (file.equals(root)) throw new DriveError(403, "insufficientFilePermissions", "The root cannot be deleted.");
                deleteTree(file);
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
            else throw new DriveError(400, "badRequest", "Unsupported call " + method + " " + path);
        }
        catch (DriveError e)
        {
            sendError(exchange, e.code, e.reason, e.getMessage());
        }
        catch (JSONException | IllegalArgumentException e)
        {
            sendError(exchange, 400, "invalid", "Invalid Value: " + e.getMessage());
        }
        catch (IOException e)
        {
            sendError(exchange, 500, "backendError", e.toString());
        }
    }

    /** The files of the terms of q (see the top), sorted by name. */
    private JSONArray list(String q) throws DriveError
    {
        String text = q == null ? "trashed = false" : q;
        Matcher m = TERM.matcher(text);
        File parent = null;
        String name = null;
        List<String[]> types = new ArrayList<>();
        int at = 0;
        // A trashed term is matched but filters nothing, so trashed = true still returns every
        // file, unlike Drive, which then returns only trashed files.
        while (at < text.length() && m.region(at, text.length()).lookingAt())
        {
            if (m.group(1) != null) parent = find(unescape(m.group(1)));
            else if ("name".equals(m.group(2))) name = unescape(m.group(4));
            else if (m.group(2) != null) types.add(new String[]{m.group(3), unescape(m.group(4))});
            at = m.end();
        }
        if (at != text.length()) throw new DriveError(400, "invalid", "Invalid Value: q " + q);
        List<File> found = new ArrayList<>();
        collect(parent == null ? root : parent, parent == null, found);
        found.sort((a, b) -> a.getName().compareTo(b.getName()));
        // All matches come back in one response with no nextPageToken, unlike Drive, which pages
        // the results (100 per page by default).
        JSONArray files = new JSONArray();
        for (File f : found)
        {
            boolean typeOk = true;
            for (String[] type : types) typeOk &= type[0].equals("=") == mimeType(f).equals(type[1]);
            if (typeOk && (name == null || name.equals(f.getName()))) files.put(json(f));
        }
        return files;
    }

    private static void collect(File dir, boolean deep, List<File> into)
    {
        File[] children = dir.listFiles();
        if (children != null) for (File child : children)
        {
            into.add(child);
            if (deep && child.isDirectory()) collect(child, true, into);
        }
    }

    /** Creates the file of metadata (in its first parent, else at the top) with content, or a folder. */
    private File create(JSONObject metadata, byte[] content) throws IOException, JSONException, DriveError
    {
        JSONArray parents = metadata.optJSONArray("parents");
        File parent = parents == null || parents.length() == 0 ? root : find(parents.getString(0));
        if (!parent.isDirectory()) throw new DriveError(404, "notFound", "File not found: " + parents.getString(0) + ".");
        String name = metadata.optString("name", "Untitled");
        if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("/"))
            throw new DriveError(400, "invalid", "Invalid Value: name " + name);
        File file = new File(parent, name);
        if (FOLDER.equals(metadata.optString("mimeType")) && content == null)
        {
            if (!file.isDirectory() && !file.mkdir()) throw new DriveError(500, "internalError", "Cannot create " + name);
        }
        else Files.write(file.toPath(), content == null ? new byte[0] : content);
        return file;
    }

    /** An upload: multipart/related (the metadata JSON, then the content) or the content alone. */
    private File upload(String contentType, String uploadType, byte[] body) throws IOException, JSONException, DriveError
    {
        if ("media".equals(uploadType)) return create(new JSONObject(), body);
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        // Only media and multipart uploads are accepted here; Drive also accepts
        // uploadType=resumable, which gets a 400 badContent in this stub.
        if (!"multipart".equals(uploadType) || !boundary.find())
            throw new DriveError(400, "badContent", "Unsupported upload type " + uploadType);
        String all = new String(body, StandardCharsets.ISO_8859_1), mark = "--" + boundary.group(1);
        String[] parts = all.split(Pattern.quote("\r\n" + mark), -1);
        if (!parts[0].startsWith(mark) || parts.length < 3) throw new DriveError(400, "badContent", "Malformed multipart body");
        parts[0] = parts[0].substring(mark.length());
        String metadata = parts[0].substring(parts[0].indexOf("\r\n\r\n") + 4);
        String content = parts[1].substring(parts[1].indexOf("\r\n\r\n") + 4);
        return create(new JSONObject(new String(metadata.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)),
                content.getBytes(StandardCharsets.ISO_8859_1));
    }

    private File find(String id) throws DriveError
    {
        if (id.equals("root")) return root;
        try
        {
            String path = new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
            File file = new File(root, path);
            if (!path.isEmpty() && !path.contains("..") && file.exists()) return file;
        }
        catch (IllegalArgumentException e)
        {
            // not an id of this store
        }
        throw new DriveError(404, "notFound", "File not found: " + id + ".");
    }

    private String mimeType(File file)
    {
        // Each file that is not a folder is reported as application/octet-stream, whatever
        // mimeType its metadata gave, unlike Drive, which keeps the given type.
        return file.isDirectory() ? FOLDER : "application/octet-stream";
    }

    private JSONObject json(File file)
    {
        String path = root.toPath().relativize(file.toPath()).toString();
        try
        {
            return new JSONObject().put("kind", "drive#file").put("name", file.getName()).put("mimeType", mimeType(file))
                    .put("id", Base64.getUrlEncoder().withoutPadding().encodeToString(path.getBytes(StandardCharsets.UTF_8)));
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private byte[] describe(File file)
    {
        return json(file).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String param(String query, String name)
    {
        if (query != null) for (String pair : query.split("&"))
            if (pair.startsWith(name + "="))
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        return null;
    }

    private static String unescape(String quoted)
    {
        return quoted.replaceAll("\\\\(.)", "$1");
    }

    private static void deleteTree(File f)
    {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    private static void sendError(HttpExchange exchange, int code, String reason, String message) throws IOException
    {
        try
        {
            JSONObject error = new JSONObject().put("code", code).put("message", message)
                    .put("errors", new JSONArray().put(new JSONObject().put("domain", "global").put("reason", reason).put("message", message)));
            send(exchange, code, new JSONObject().put("error", error).toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static final class DriveError extends Exception
    {
        final int code;
        final String reason;

        DriveError(int code, String reason, String message)
        {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }
}
