/*
 * Handles two kinds of result for SettingsActivity. A fragment result can ask to finish the
 * activity for a speed camera download, and an activity result can carry one or more picked Uris
 * for map data import. Picked Uris are gathered into a list and passed, with the installation data
 * directory, to a DcfResultNotifier on a new Thread, so the import runs off the calling thread. An
 * OK result with no Uri shows an import failure dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentResultListener;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.preferences.SettingsActivity;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SettingsResultHandler implements FragmentResultListener, ActivityResultCallback {

    public final SettingsActivity activity;

    public SettingsResultHandler(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        final int[] dummyxml_ids = SettingsActivity.preferenceXmlIds;
        final SettingsActivity activity = this.activity;

        // The extra key comes from a string resource, and a missing key reads as false. requestKey
        // is not checked, so any fragment result carrying this flag finishes the activity.
        boolean camerasDownloadRequest = result.getBoolean(activity.getString(R.string.extra_download_speedcameras), false);
        if (camerasDownloadRequest) {
            activity.finishWithResult(result);
        }
    }

    @Override
    public void onActivityResult(Object result) {
        final ActivityResult activityResult = (ActivityResult) result;
        final int[] dummyxml_ids = SettingsActivity.preferenceXmlIds;
        // A cancelled or failed pick returns silently, without a dialog.
        if (activityResult.getResultCode() != Activity.RESULT_OK) {
            return;
        }

        Intent resultIntent = activityResult.getData();
        Uri uri = null;
        // Both getData and getClipData are read. A multi-select result carries its Uris in
        // ClipData, which is used before the single data Uri.
        if (resultIntent != null) {
            uri = resultIntent.getData();
        }
        ClipData clip = null;
        if (resultIntent != null) {
            clip = resultIntent.getClipData();
        }

        final SettingsActivity activity = this.activity;

        if (clip != null) {
            List<Uri> list = new ArrayList<>();
            // Keeps each item's Uri in clip order.
            for (int i = 0; i < clip.getItemCount(); i++) {
                list.add(clip.getItemAt(i).getUri());
            }
            File sd_path = NavigatorApplication.instance.getInstallation().getDataDir();
            // Code 12 selects the notifier's import behaviour. The data directory is resolved here
            // on the calling thread, and the callback returns at once.
            new Thread(new DcfResultNotifier(12, activity, list, sd_path)).start();
        } else if (uri != null) {
            // A single picked Uri goes through the same import path as a one-item list.
            List<Uri> list = Collections.singletonList(uri);
            File sd_path = NavigatorApplication.instance.getInstallation().getDataDir();
            new Thread(new DcfResultNotifier(12, activity, list, sd_path)).start();
        } else {
            // Reached only for an OK result with neither ClipData nor a data Uri.
            // ImportErrorListener with code 0 is attached to the dialog.
            CommonDlgs.createMessageDialog(activity, R.string.app_name, R.string.map_data_import_failed, 0,
                    new ImportErrorListener(activity, 0)).show();
        }
    }
}
