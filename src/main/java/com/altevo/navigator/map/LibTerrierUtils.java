package com.altevo.navigator.map;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Integrity check of the map data files (.mca): each file of a folder is read and checked
 * against the data format, and the caller is told the result file by file.
 */
public class LibTerrierUtils
{
    /** Progress of a check: the number of files first, then each file's result. */
    public interface SignaturePlusCheckCallback
    {
        void started(int iNumberOfFiles);

        /** nCurrentFileIndex counts from 1; file is the name, sFilePath the folder. */
        void checked(int nCurrentFileIndex, boolean bSuccess, String file, String sFilePath);
    }

    /**
     * Checks every file of the folder in name order on the calling thread. A missing folder
     * counts as empty.
     */
    public static void checkSignaturePlusMcas(String dir, SignaturePlusCheckCallback callback)
    {
        File folder = new File(dir);
        File[] files = folder.listFiles(File::isFile);
        if (files == null)
            files = new File[0];
        Arrays.sort(files);
        callback.started(files.length);
        for (int i = 0; i < files.length; i++)
        {
            File f = files[i];
            boolean ok = !f.getName().toLowerCase().endsWith(".mca") || checkMca(f);
            callback.checked(i + 1, ok, f.getName(), folder.getAbsolutePath());
        }
    }

    /**
     * A map file is sound when it is UTF-8 text whose header names its sheet (sheet_id=...) and
     * whose place lines (place, name, type, lat, lon[, address] separated by tabs) hold valid
     * coordinates.
     */
    public static boolean checkMca(File file)
    {
        boolean sheetId = false;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                if (line.startsWith("place\t"))
                {
                    String[] parts = line.split("\t");
                    if (parts.length < 5)
                        return false;
                    double lat = Double.parseDouble(parts[3]);
                    double lon = Double.parseDouble(parts[4]);
                    if (Math.abs(lat) > 90 || Math.abs(lon) > 180)
                        return false;
                }
                else if (line.indexOf('=') > 0)
                {
                    if (line.startsWith("sheet_id=") && line.length() > "sheet_id=".length())
                        sheetId = true;
                }
                else
                    return false;
            }
        }
        catch (IOException | NumberFormatException e)
        {
            return false;
        }
        return sheetId;
    }
}
