package com.altevo.navigator.support_utility;

import android.util.Log;

import com.altevo.stubs.google.DriveStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Backups of the user data files on Google Drive: one folder per backup, named by its time
 * (yyyyMMddHHmmss), holding copies of the files. The Drive calls run on executor. Google's
 * server is not reachable here, so the file store is the stand-in DriveStandIn.
 */
public class GoogleDriveBackup {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** A file or folder on Drive. */
    public static class GDFileData {
        public final String id;
        public final String name;

        public GDFileData(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** The backup folders. */
    public static ArrayList<GDFileData> listBackups() throws IOException {
        return DriveStandIn.list(null);
    }

    /** The files of the backup folder folderId. */
    public static ArrayList<GDFileData> listFiles(String folderId) throws IOException {
        return DriveStandIn.list(folderId);
    }

    /** The id of the backup folder name, created when missing. */
    public static String getBackupFolder(String name) throws IOException {
        for (GDFileData f : DriveStandIn.list(null))
            if (f.name.equals(name)) return f.id;
        return DriveStandIn.createFolder(name);
    }

    /** The id of fileName in the backup folder folderId, or null. */
    public static String findFile(String folderId, String fileName) throws IOException {
        for (GDFileData f : DriveStandIn.list(folderId))
            if (f.name.equals(fileName)) return f.id;
        return null;
    }

    /** Uploads file into the folder; returns the new file's id. */
    public static String upload(String folderId, File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return DriveStandIn.write(folderId, file.getName(), in);
        }
    }

    /** Downloads the file fileId to destination. */
    public static void download(String fileId, File destination) throws IOException {
        try (OutputStream out = new FileOutputStream(destination)) {
            DriveStandIn.read(fileId, out);
        }
    }

    /** Deletes a file or a backup folder with its files. */
    public static void delete(String id) throws IOException {
        DriveStandIn.delete(id);
    }

    public static class UtilGD {
        public static final String TAG = "GoogleDriveBackup";

        public static void log(String message) {
            Log.i(TAG, message);
        }

        /** Copies a file, or a folder with its content; returns whether all was copied. */
        public static boolean copyFile(File source, File destination) {
            if (source.isDirectory()) {
                if (!destination.isDirectory() && !destination.mkdirs()) return false;
                String[] names = source.list();
                if (names == null) return false;
                boolean ok = true;
                for (String name : names) ok &= copyFile(new File(source, name), new File(destination, name));
                return ok;
            }
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                return true;
            } catch (IOException e) {
                log("Copy failed: " + e);
                return false;
            }
        }
    }
}
