// Stand-in for the Google Drive REST server (Drive v3 files in the app's own folder): Google's
// server cannot be reached here. It keeps folders and files under <app files>/drive-standin, with
// the same operations GoogleDriveBackup needs from Drive: list, create folder, write, read, delete.
package com.altevo.stubs.google;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.support_utility.GoogleDriveBackup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public final class DriveStandIn {
    private DriveStandIn() {
    }

    /** The store's root; ids are paths relative to it. */
    public static File root() throws IOException {
        NavigatorApplication app = NavigatorApplication.instance;
        if (app == null) throw new IOException("Drive not available");
        File root = new File(app.getFilesDir(), "drive-standin");
        if (!root.isDirectory() && !root.mkdirs()) throw new IOException("Drive not available");
        return root;
    }

    private static File resolve(String id) throws IOException {
        File root = root();
        if (id == null || id.isEmpty()) return root;
        File f = new File(root, id);
        if (!f.getCanonicalPath().startsWith(root.getCanonicalPath())) throw new IOException("Bad id " + id);
        return f;
    }

    /** The entries of a folder (null: the top level), sorted by name. */
    public static ArrayList<GoogleDriveBackup.GDFileData> list(String folderId) throws IOException {
        File dir = resolve(folderId);
        ArrayList<GoogleDriveBackup.GDFileData> result = new ArrayList<>();
        String[] names = dir.list();
        if (names == null) return result;
        Arrays.sort(names);
        for (String name : names)
            result.add(new GoogleDriveBackup.GDFileData(folderId == null || folderId.isEmpty() ? name : folderId + "/" + name, name));
        return result;
    }

    public static String createFolder(String name) throws IOException {
        File dir = resolve(name);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + name);
        return name;
    }

    public static String write(String folderId, String name, InputStream in) throws IOException {
        String id = folderId == null || folderId.isEmpty() ? name : folderId + "/" + name;
        try (OutputStream out = new FileOutputStream(resolve(id))) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        }
        return id;
    }

    public static void read(String id, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(resolve(id))) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        }
    }

    public static void delete(String id) throws IOException {
        File f = resolve(id);
        if (f.equals(root())) throw new IOException("Cannot delete the root");
        deleteTree(f);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
