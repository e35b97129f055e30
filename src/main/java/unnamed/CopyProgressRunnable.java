package unnamed;

import com.altevo.navigator.mapmanager.NavigatorUsbDataImport;
import com.altevo.navigator.utils.Format;

/**
 * Shows the USB copy progress (percent of all data, bytes copied) on the import screen.
 */
public final class CopyProgressRunnable implements Runnable {
    public final NavigatorUsbDataImport activity;
    public final int percent;
    public final long copied;

    public CopyProgressRunnable(NavigatorUsbDataImport activity, int percent, long copied) {
        this.activity = activity;
        this.percent = percent;
        this.copied = copied;
    }

    @Override
    public final void run() {
        activity.progressBar.setProgress(percent);
        activity.downloadedText.setText(Format.formatSize(false, copied));
    }
}
