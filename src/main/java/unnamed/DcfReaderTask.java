/*
 * One Runnable with two jobs, chosen by the constructor, which sets type. The first builds a query
 * from the activation code, app version, source, version type and early-maps flag, reads the first
 * line of the server's answer on the calling thread and posts it to the DownloaderDcf listener's
 * onError on the main looper. The second parses the byte counts, stores the formatted sizes and
 * percent on the DownloadFragment and, once its views exist, shows them.
 */
package unnamed;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.altevo.navigator.mapmanager.DcfReader;
import com.altevo.navigator.mapmanager.DownloadFragment;
import com.altevo.navigator.mapmanager.DownloaderDcf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Type 0 (runs on its own thread): asks the map-data location server where the region list (DCF)
 * for this activation code, app version, data source and version type is, and hands the answer
 * (its URL, or "" when there is none) to the DownloaderDcf listener's onError on the main thread.
 * Type 1 (runs on the UI thread): shows the download progress in the DownloadFragment.
 */
public final class DcfReaderTask implements Runnable {
    /**
     * Given to DcfReader.serverUrl, whose result is the base of the query.
     */
    public static final String LOCATION_SERVER = "http://android.navigator.example/pn_update/getAddr/hybrid_11_0.php";

    public final int type;
    public final Object target;
    public final Object context;
    /**
     * The four strings hold different values per type; the constructors show which.
     */
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final Object versionType;
    public final boolean flag;

    public DcfReaderTask(DownloaderDcf dcf, ContextWrapper context, String activationCode, String appVersion, String source, DcfReader.DataVersionType versionType, boolean earlyMaps) {
        this.type = 0;
        this.target = dcf;
        this.context = context;
        this.first = activationCode;
        this.second = appVersion;
        this.third = source;
        this.fourth = null;
        this.versionType = versionType;
        this.flag = earlyMaps;
    }

    public DcfReaderTask(DownloadFragment fragment, String total, String downloadedSize, String remainingSize, String progressText, String partProgress, boolean isPartProgress) {
        this.type = 1;
        this.target = fragment;
        this.context = null;
        this.first = total;
        this.second = downloadedSize;
        this.third = remainingSize;
        this.fourth = progressText;
        this.versionType = partProgress;
        this.flag = isPartProgress;
    }

    private static String enc(String text) {
        try {
            // Null is sent as an empty value; UTF-8 is always present, so the catch only meets the
            // checked exception.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    private String readLocation() {
        ContextWrapper ctx = (ContextWrapper) this.context;
        // Each text value is URL-encoded; type is the enum constant's name and early is 1 or 0.
        String address = DcfReader.serverUrl(ctx, LOCATION_SERVER)
                + "?code=" + enc(this.first)
                + "&version=" + enc(this.second)
                + "&source=" + enc(this.third)
                + "&type=" + ((DcfReader.DataVersionType) this.versionType).name()
                + "&early=" + (this.flag ? "1" : "0");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status but 200, an empty body or any exception gives "", which the listener
            // receives as no location.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line = reader.readLine();
                // Only the first line counts, with surrounding spaces trimmed.
                return line == null ? "" : line.trim();
            }
        } catch (Exception e) {
            return "";
        } finally {
            // Runs on every path, the early returns included, so no connection stays open.
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                final DownloaderDcf dcf = (DownloaderDcf) this.target;
                final String location = readLocation();
                // Only the result crosses to the main thread, so the listener is always called
                // there.
                new Handler(Looper.getMainLooper()).post(() -> dcf.listener.onError(location));
                return;
            }
            default: {
                DownloadFragment fragment = (DownloadFragment) this.target;
                // parseLong throws on anything but a plain number, so both size strings must hold
                // digits only.
                long total = Long.parseLong(this.first);
                long downloaded = Long.parseLong(this.second);
                fragment.downloadedSizeString = DownloadFragment.formatSize(this.second);
                fragment.dataToDownloadString = DownloadFragment.formatSize(this.first);
                fragment.downloadedTextProgress = this.fourth;
                // Percent of bytes: 250 of 1000 gives 25.0; a total of 0 gives 0 instead of a
                // division by zero.
                fragment.downloadProgress = total > 0 ? downloaded * 100f / total : 0f;
                // Until the views are set, only the fields change and nothing is shown.
                if (fragment.partProgressText == null)
                    return;
                fragment.downloadedSizeText.setText(fragment.downloadedSizeString);
                fragment.dataToDownloadText.setText(fragment.dataToDownloadString);
                fragment.partProgressText.setText(this.fourth);
                fragment.circularProgressBar.setProgress(fragment.downloadProgress);
                // The indeterminate bar is visible only when isPartProgress is true.
                fragment.unknownTimeProgressBar.setVisibility(this.flag ? View.VISIBLE : View.GONE);
                return;
            }
        }
    }
}
