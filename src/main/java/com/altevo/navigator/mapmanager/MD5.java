/*
 * Computes the MD5 digest of a file's contents as lower-case hexadecimal, reading it in 2048-byte
 * chunks.
 */
package com.altevo.navigator.mapmanager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

class MD5
{
    public MD5() {}

    /** Returns the MD5 of a file as lower-case hex, or null on error. */
    public static String md5OfFile(String path)
    {
        String s = "";

        try
        {
            InputStream is = new FileInputStream(path);
            MessageDigest m;
            try
            {
                byte[] buffer = new byte[2048];
                m = MessageDigest.getInstance("MD5");
                int read;

                while ((read = is.read(buffer)) != -1)
                    if (read > 0)
                        m.update(buffer, 0, read);
            } finally
            {
                // Closing in finally releases the file even when reading fails, and the outer
                // catch still returns null.
                is.close();
            }

            byte[] md5sum = m.digest();

            // Adding 0x100 keeps a leading zero: byte 0x0A gives 0x10A, then "10a", then "0a".
            for (byte b : md5sum)
                s += Integer.toString((b & 0xff) + 0x100, 16).substring(1);
        } catch (Exception e)
        {
            return null;
        }

        return s;
    }
}
