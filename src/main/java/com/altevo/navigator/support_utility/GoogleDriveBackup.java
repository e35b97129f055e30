package com.altevo.navigator.support_utility;

import android.content.Context;
import android.util.Log;

import com.altevo.navigator.mapmanager.DcfReader;
import com.altevo.navigator.preferences.UserDataManager;
import com.altevo.navigator_pro_truck.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Backups of the user data files on Google Drive, through the Drive v3 client as the signed-in
 * account: the app's folder of backups ("<app name> Backups") holds one folder per backup, named
 * by its time (yyyyMMddHHmmss), holding copies of the files. The Drive calls run on executor.
 * The client's root URL is Drive's own, unless the setting cfg_server_base_url points the app's
 * servers elsewhere (DcfReader.serverUrl).
 */
public class GoogleDriveBackup {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static Drive drive;

    /** A file or folder on Drive. */
    public static class GDFileData {
        public final String id;
        public final String name;

        public GDFileData(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** The Drive client for the account that signed in (the drive.file scope). */
    public static void signIn(Context context, GoogleSignInAccount account) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(account.getAccount());
        drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setRootUrl(DcfReader.serverUrl(context, Drive.DEFAULT_ROOT_URL))
                .setApplicationName(context.getString(R.string.app_name))
                .build();
    }

    private static Drive drive() throws IOException {
        if (drive == null) throw new IOException("Not signed in to Google Drive");
        return drive;
    }

    private static String quote(String value) {
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /** The files and folders that the Drive query q finds, not trashed. */
    private static ArrayList<GDFileData> list(String q) throws IOException {
        ArrayList<GDFileData> result = new ArrayList<>();
        for (com.google.api.services.drive.model.File f : drive().files().list().setQ(q + " and trashed = false")
                .setSpaces("drive").setPageSize(1000).setFields("files(id, name)").execute().getFiles())
            result.add(new GDFileData(f.getId(), f.getName()));
        return result;
    }

    /** Creates the folder name in the folder parentId; returns its id. */
    private static String createFolder(String name, String parentId) throws IOException {
        com.google.api.services.drive.model.File folder = new com.google.api.services.drive.model.File()
                .setName(name).setMimeType(FOLDER).setParents(Collections.singletonList(parentId));
        return drive().files().create(folder).setFields("id").execute().getId();
    }

    /** The id of the app's folder of backups, created when missing. */
    private static String appFolder() throws IOException {
        ArrayList<GDFileData> found = list("name = " + quote(UserDataManager.BACKUP_DIR_NAME) + " and mimeType = '" + FOLDER + "' and 'root' in parents");
        return found.isEmpty() ? createFolder(UserDataManager.BACKUP_DIR_NAME, "root") : found.get(0).id;
    }

    /** The backup folders. */
    public static ArrayList<GDFileData> listBackups() throws IOException {
        return list(quote(appFolder()) + " in parents and mimeType = '" + FOLDER + "'");
    }

    /** The files of the backup folder folderId. */
    public static ArrayList<GDFileData> listFiles(String folderId) throws IOException {
        return list(quote(folderId) + " in parents");
    }

    /** The id of the backup folder name, created when missing. */
    public static String getBackupFolder(String name) throws IOException {
        for (GDFileData f : listBackups())
            if (f.name.equals(name)) return f.id;
        return createFolder(name, appFolder());
    }

    /** The id of fileName in the backup folder folderId, or null. */
    public static String findFile(String folderId, String fileName) throws IOException {
        ArrayList<GDFileData> found = list("name = " + quote(fileName) + " and " + quote(folderId) + " in parents");
        return found.isEmpty() ? null : found.get(0).id;
    }

    /** Uploads file into the folder; returns the new file's id. */
    public static String upload(String folderId, File file) throws IOException {
        com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                .setName(file.getName()).setParents(Collections.singletonList(folderId));
        Drive.Files.Create create = drive().files().create(metadata, new FileContent("application/octet-stream", file)).setFields("id");
        create.getMediaHttpUploader().setDirectUploadEnabled(true);
        return create.execute().getId();
    }

    /** Downloads the file fileId to destination. */
    public static void download(String fileId, File destination) throws IOException {
        try (OutputStream out = new FileOutputStream(destination)) {
            drive().files().get(fileId).executeMediaAndDownloadTo(out);
        }
    }

    /** Deletes a file or a backup folder with its files. */
    public static void delete(String id) throws IOException {
        drive().files().delete(id).execute();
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
