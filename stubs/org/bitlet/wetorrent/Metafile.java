// Stand-in for org.bitlet.wetorrent.Metafile (BitTorrent library, not served): reads a .torrent
// file (bencoded dictionary) and keeps what the map downloader uses: the file name and its length. Only the members the app calls.
package org.bitlet.wetorrent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the whole stream into memory and closes it, then walks the bencoded bytes recursively from
 * the root dictionary, remembering where the value under an info key starts and ends so that those
 * exact bytes can be hashed with SHA-1. The name comes from the info dictionary as UTF-8 text, and
 * the length from its integer length entry, or 0 when that entry is missing.
 */
public class Metafile
{
    private final String name;
    private final long length;
    /** SHA-1 of the info dictionary: the torrent's id in a swarm. */
    private final byte[] infoSha1;

    private final byte[] data;
    private int pos;

    public Metafile(InputStream in) throws IOException, NoSuchAlgorithmException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        in.close();
        data = out.toByteArray();
        pos = 0;
        Object root = next();
        if (!(root instanceof Map))
            throw new IOException("not a torrent file");
        Object info = ((Map<?, ?>) root).get("info");
        if (!(info instanceof Map))
            throw new IOException("torrent file without info");
        Map<?, ?> infoMap = (Map<?, ?>) info;
        name = text(infoMap.get("name"));
        length = infoMap.get("length") instanceof Long ? (Long) infoMap.get("length") : 0L;
        infoSha1 = MessageDigest.getInstance("SHA-1").digest(infoBytes());
    }

    private static String text(Object o)
    {
        return o instanceof byte[] ? new String((byte[]) o, StandardCharsets.UTF_8) : "";
    }

    private int infoStart = -1, infoEnd = -1;

    private byte[] infoBytes()
    {
        byte[] b = new byte[Math.max(0, infoEnd - infoStart)];
        System.arraycopy(data, infoStart, b, 0, b.length);
        return b;
    }

    // bencode: i<n>e, <len>:<bytes>, l...e, d...e
    private Object next() throws IOException
    {
        if (pos >= data.length)
            throw new IOException("truncated torrent file");
        byte c = data[pos];
        if (c == 'i')
        {
            int end = indexOf('e', pos);
            long v = Long.parseLong(new String(data, pos + 1, end - pos - 1, StandardCharsets.US_ASCII));
            pos = end + 1;
            return v;
        }
        if (c == 'l')
        {
            pos++;
            java.util.ArrayList<Object> list = new java.util.ArrayList<>();
            while (data[pos] != 'e')
                list.add(next());
            pos++;
            return list;
        }
        if (c == 'd')
        {
            pos++;
            Map<String, Object> map = new LinkedHashMap<>();
            while (data[pos] != 'e')
            {
                String key = text(next());
                int valueStart = pos;
                Object value = next();
                if (key.equals("info"))
                {
                    infoStart = valueStart;
                    infoEnd = pos;
                }
                map.put(key, value);
            }
            pos++;
            return map;
        }
        int colon = indexOf(':', pos);
        int len = Integer.parseInt(new String(data, pos, colon - pos, StandardCharsets.US_ASCII));
        byte[] b = new byte[len];
        System.arraycopy(data, colon + 1, b, 0, len);
        pos = colon + 1 + len;
        return b;
    }

    private int indexOf(char ch, int from) throws IOException
    {
        for (int i = from; i < data.length; i++)
            if (data[i] == ch)
                return i;
        throw new IOException("bad torrent file");
    }

    public String getName()
    {
        return name;
    }

    public long getLength()
    {
        return length;
    }

}
