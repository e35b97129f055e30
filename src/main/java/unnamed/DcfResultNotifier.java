/*
 * Runs one action chosen by type on whatever thread executes it, and target, first and second must
 * have the classes that branch casts to. Type 12 copies each picked document into a folder, stops
 * at the first failure, and posts the copied files and an overall success flag to the settings
 * screen on its UI thread. Any other type does nothing.
 */
package unnamed;

import com.altevo.navigator.mapmanager.DownloaderDcf;

import java.util.ArrayList;

/**
 * Hands a result on. Type 6: the region list read by a DownloaderDcf goes to its listener
 * (onLocationsLoaded) on the thread this runs on.
 */
public final class DcfResultNotifier implements Runnable {
    /**
     * Selects the branch in run; values other than 6 and 12 make run return at once.
     */
    public final int type;
    public final Object target;
    public final Object first;
    public final Object second;

    public DcfResultNotifier(int type, Object target, Object first, Object second) {
        this.type = type;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 6: {
                DownloaderDcf dcf = (DownloaderDcf) this.target;
                dcf.listener.onLocationsLoaded((ArrayList) this.first, (ArrayList) this.second);
                return;
            }
            case 12: {
                // Map files picked in the settings are copied into the data folder (first: the
                // document uris, second: the folder); the result goes to the settings screen.
                com.altevo.navigator.preferences.SettingsActivity activity = (com.altevo.navigator.preferences.SettingsActivity) this.target;
                java.io.File dir = (java.io.File) this.second;
                ArrayList<java.io.File> imported = new ArrayList<>();
                // success is false from the start when dir is null or cannot be made; the loop
                // then breaks on its first pass and an empty list is reported with false.
                boolean success = dir != null && (dir.isDirectory() || dir.mkdirs());
                for (Object o : (java.util.List) this.first) {
                    // After the first failed copy the remaining uris are skipped, so imported
                    // holds only the files copied before it.
                    if (!success)
                        break;
                    android.net.Uri uri = (android.net.Uri) o;
                    androidx.documentfile.provider.DocumentFile doc = androidx.documentfile.provider.DocumentFile.fromSingleUri(activity, uri);
                    String name = doc != null ? doc.getName() : null;
                    if (name == null)
                        name = uri.getLastPathSegment();
                    // Only the last path element of the name is kept, so a name such as
                    // "sub/a.map" is written directly into dir as "a.map".
                    java.io.File target = new java.io.File(dir, new java.io.File(name).getName());
                    boolean opened = false;
                    try (java.io.InputStream in = activity.getContentResolver().openInputStream(uri);
                         java.io.OutputStream out = new java.io.FileOutputStream(target)) {
                        // opened becomes true only once both streams exist, so on an error a
                        // partly written target is deleted, while a target that could not be
                        // opened is left alone.
                        opened = true;
                        byte[] buf = new byte[65536];
                        int n;
                        // read returns -1 at the end of the stream, which ends the loop; each pass
                        // copies up to 64 KiB.
                        while ((n = in.read(buf)) > 0)
                            out.write(buf, 0, n);
                        imported.add(target);
                    } catch (Exception e) {
                        success = false;
                        if (opened)
                            target.delete();
                    }
                }
                // The result goes through runOnUiThread because this copy may run on a worker
                // thread.
                activity.runOnUiThread(new com.altevo.navigator.preferences.MapImportResultRunnable(activity, success, imported));
                return;
            }
            default:
                return;
        }
    }
}
