/*
 * Loads a key-to-text translation table for the app language from a dictionary file and answers
 * lookups from it. loadForLanguage picks the language and the file, loadDictionary parses the
 * binary file into entries, and translate falls back to the key itself when it has no entry, so an
 * empty or failed load leaves text untranslated rather than missing.
 */
package com.altevo.navigator;

import android.content.Context;
import android.content.SharedPreferences;

import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import unnamed.ErrorLogger;

public class QMM
{
    public void loadForLanguage(String prefix_path, Context p_context, SharedPreferences prefs)
    {
        // A stored value of default means follow the device locale, kept only if it appears in the
        // languages_values array and replaced by en otherwise.
        String lang_code = prefs.getString( p_context.getString( R.string.cfg_app_lang ), "default" );
        if (lang_code.equals("default")) {
            lang_code = p_context.getResources().getConfiguration().locale.getLanguage();
            boolean lang_code_valid = false;
            for (String s : p_context.getResources().getStringArray(R.array.languages_values)) {
                if (lang_code.equals(s)) {
                    lang_code_valid = true;
                    break;
                }
            }
            if (!lang_code_valid) lang_code = "en";
        }

        try
        {
            File f;

            // Files are tried from most to least specific: with a code such as pt_BR it looks for
            // dictionary_pt_BR.qmm, then dictionary_pt.qmm, then dictionary_en.qmm. Any exception
            // here, including one from parsing, is printed, and entries stay as loadDictionary
            // left them.
            f = new File(prefix_path, "dictionary/dictionary_" + lang_code + ".qmm");
            if (!f.exists()) {
                f = new File(prefix_path, "dictionary/dictionary_" + lang_code.substring(0, 2) + ".qmm");
                if (!f.exists())
                    f = new File(prefix_path, "dictionary/dictionary_en.qmm");
            }
            loadDictionary(f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadDictionary( File p_path ) throws IOException
    {
        // Entries are cleared first, so a missing file or a bad signature leaves an empty table,
        // and a read failure partway keeps only the pairs read before it.
        entries.clear();

        if (!p_path.exists())
        {
            LogCore.instance.log("Localization: file " + p_path.getName() + " does not exist.");
            return;
        }

        LogCore.instance.log("Localization: file " + p_path.getName());

        DataInputStream stream = new DataInputStream(new FileInputStream(p_path));
        try
        {
        byte[] sig = new byte[4];
        stream.read(sig);
        byte[] expected_sig = new byte[]{(byte) 0x71, (byte) 0x6D, (byte) 0x6D, (byte) 2};
        // The first four bytes must equal the expected signature exactly; anything else stops the
        // load.
        if (!Arrays.equals(expected_sig, sig))
        {
            stream.close();
            ErrorLogger.log("Localization: invalid format");
            return;
        }

        // The entry count is two bytes, low byte first: bytes 0x10 then 0x02 give 0x0210, which is
        // 528 entries.
        int num_entries = (stream.read() | (stream.read() << 8));
        LogCore.instance.log("Localization: reading " + num_entries + " entries.");
        for (int i = 0; i < num_entries; ++i)
        {
            // Each key and each value is a zero-terminated UTF-8 string. The buffer doubles when
            // full, so a 1500-byte key grows it from 1024 to 2048 bytes.
            int bytes_read = 0;
            byte[] line = new byte[1024];
            String key = null;
            while (true)
            {
                byte b = stream.readByte();
                if (b == 0) break;
                if (bytes_read == line.length) line = Arrays.copyOf(line, line.length * 2);
                line[bytes_read] = b;
                ++bytes_read;
            }
            key = new String(line, 0, bytes_read, StandardCharsets.UTF_8);

            String value = null;
            bytes_read = 0;
            line = new byte[1024];
            while (true)
            {
                byte b = stream.readByte();
                if (b == 0) break;
                if (bytes_read == line.length) line = Arrays.copyOf(line, line.length * 2);
                line[bytes_read] = b;
                ++bytes_read;
            }
            value = new String(line, 0, bytes_read, StandardCharsets.UTF_8);

            // A later duplicate key replaces the earlier value.
            entries.put(key, value);
        }

        LogCore.instance.log("Localization: reading finisged. Dictionary has " + entries.size() + " entries.");
        }
        finally
        {
            stream.close();
        }
    }

    public String translate(String in_key)
    {
        if (!entries.containsKey(in_key))
            return in_key;
        else
            return entries.get(in_key);
    }

    /**
     * Public and filled only by loadDictionary, which clears it on each call.
     */
    public final HashMap<String, String> entries = new HashMap<>();

}
