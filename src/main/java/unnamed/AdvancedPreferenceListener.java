/*
 * Serves several preferences of the advanced settings screen, with mode picking the behaviour in
 * both callbacks. A value change either compares the renderer type or opens or closes a serial
 * port through the settings activity. A click either opens the reset screen or builds a log email.
 * For the email, ANR traces and tombstones are first copied into the log directory, and each log
 * file is then renamed with a group number. The files are copied into app-private storage, shared
 * through a FileProvider and attached to a SEND_MULTIPLE chooser.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.preferences.AdvancedPreferenceFragment;
import com.altevo.navigator.preferences.ResetToDefaultActivity;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public final class AdvancedPreferenceListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    public final AdvancedPreferenceFragment fragment;
    /**
     * The same value drives onPreferenceChange and onPreferenceClick.
     */
    public final int mode;

    public AdvancedPreferenceListener(AdvancedPreferenceFragment advancedPreferenceFragment, int i) {
        this.mode = i;
        this.fragment = advancedPreferenceFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        int i = this.mode;
        AdvancedPreferenceFragment advancedPreferenceFragment = this.fragment;
        switch (i) {
            case 2:
                // The new value arrives as a String; parseInt throws NumberFormatException if it
                // is not numeric. Returning true lets the preference store the value in every
                // case.
                if (Integer.parseInt((String) obj) != NavigatorApplication.getRendererType()) {
                    advancedPreferenceFragment.settingsActivity.handleAction("ACTION_RENDERER_CHANGED");
                }
                return true;
            default:
                // Every mode but 2 reads the new value as a Boolean: true opens the serial port
                // and false closes it.
                if (((Boolean) obj).booleanValue()) {
                    advancedPreferenceFragment.settingsActivity.handleAction("ACTION_OPEN_SERIAL_PORT");
                    return true;
                }
                advancedPreferenceFragment.settingsActivity.handleAction("ACTION_CLOSE_SERIAL_PORT");
                return true;
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        int i = this.mode;
        Fragment fragment2 = this.fragment;
        switch (i) {
            case 0:
                // Request code 25 identifies this result when the activity receives it.
                fragment2.getActivity().startActivityForResult(new Intent(fragment2.getActivity(), ResetToDefaultActivity.class), 25);
                return true;
            default:
                NavigatorApplication navigatorApplication = NavigatorApplication.instance;
                // SEND_MULTIPLE with the message/rfc822 type targets mail apps and allows several
                // attachments.
                Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{fragment2.getString(R.string.email_logs)});
                // This is used as the subject suffix when the version lookup fails.
                String str = " Unable to retrieve version info";
                try {
                    str = navigatorApplication.getPackageManager().getPackageInfo(navigatorApplication.getPackageName(), 0).versionName;
                } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                intent.putExtra("android.intent.extra.SUBJECT", fragment2.getString(R.string.email_logs_subject) + str);
                ArrayList<Uri> arrayList = new ArrayList<>();
                File logDir = navigatorApplication.getInstallation().getLogDir();
                // Copy ANR traces and tombstones into the log directory so they get attached too
                try {
                    String logDirPath = NavigatorApplication.instance.getInstallation().getLogDir().getAbsolutePath();
                    // waitFor blocks the calling thread until each cp exits.
                    Runtime.getRuntime().exec(new String[]{"cp", "/data/anr/traces.txt", logDirPath}).waitFor();
                    // sh -c lets the shell expand the wildcard; the single quotes keep a path with
                    // spaces as one argument.
                    Runtime.getRuntime().exec(new String[]{"sh", "-c", "cp /data/anr/*altevo* '" + logDirPath + "'"}).waitFor();
                } catch (Exception e2) {
                    LogCore.instance.logException(e2);
                }
                try {
                    String absolutePath = NavigatorApplication.instance.getInstallation().getLogDir().getAbsolutePath();
                    // Tries tombstone_00 through tombstone_98. A missing file only makes cp exit
                    // non-zero, which waitFor returns without throwing, so the loop goes on.
                    for (int i2 = 0; i2 < 99; i2++) {
                        String str3;
                        // Pads the number on the left to two digits, e.g. 7 becomes "07".
                        for (str3 = "" + i2; str3.length() < 2; str3 = "0" + str3) {
                        }
                        Runtime runtime = Runtime.getRuntime();
                        StringBuilder sb = new StringBuilder();
                        sb.append("/data/tombstones/tombstone_");
                        sb.append(str3);
                        runtime.exec(new String[]{"cp", sb.toString(), absolutePath}).waitFor();
                    }
                } catch (Exception e3) {
                    LogCore.instance.logException(e3);
                }
                // listFiles gives null when the directory can't be read; the mail is still sent,
                // with no attachments.
                File[] listFiles = logDir.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd_HHmmss", Locale.getDefault());
                    // The sort order sets which file of a group gets counter 1, 2 and so on below.
                    Arrays.sort(listFiles, new FileDateComparator(simpleDateFormat, 0));
                    HashMap hashMap = new HashMap();
                    HashMap hashMap2 = new HashMap();
                    // Prefix each attachment with a number so the files are grouped by their source
                    for (File file : listFiles) {
                        String name = file.getName();
                        // The group is the text before the first underscore. A name with no
                        // underscore, or one starting with it, goes to "other".
                        int indexOf = name.indexOf("_");
                        String substring = indexOf > 0 ? name.substring(0, indexOf) : "other";
                        // Counts files per group, starting at 1.
                        int intValue = ((Integer) hashMap.getOrDefault(substring, 0)).intValue() + 1;
                        hashMap.put(substring, Integer.valueOf(intValue));
                        // The band is 0 for navigator, 100 for downloader, 200 for notification,
                        // 300 for android and 400 otherwise, plus the counter, printed as three
                        // digits. The third "android_x" file becomes "303_android_x".
                        hashMap2.put(name, String.format("%03d", Integer.valueOf((substring.startsWith("downloader") ? 100 : substring.startsWith("notification") ? 200 : substring.startsWith("android") ? 300 : substring.startsWith("navigator") ? 0 : 400) + intValue)) + "_" + name);
                    }
                    for (File file2 : listFiles) {
                        // Directories and empty files are not attached.
                        if (file2.isFile() && file2.length() != 0) {
                            try {
                                String str4 = (String) hashMap2.get(file2.getName());
                                if (str4 != null) {
                                    // Mode 0 is MODE_PRIVATE, so a copy left by an earlier send
                                    // with the same name is overwritten.
                                    FileOutputStream openFileOutput = fragment2.getActivity().openFileOutput(str4, 0);
                                    try {
                                        InputStream fileInputStream = new FileInputStream(file2.getPath());
                                        byte[] bArr = new byte[1024];
                                        while (true) {
                                            int read = fileInputStream.read(bArr);
                                            // read returns -1 at end of file, which ends the copy.
                                            if (read <= 0) {
                                                break;
                                            }
                                            openFileOutput.write(bArr, 0, read);
                                        }
                                        fileInputStream.close();
                                        openFileOutput.close();
                                    } catch (Throwable th) {
                                        try {
                                            openFileOutput.close();
                                        } catch (Throwable th2) {
                                            th.addSuppressed(th2);
                                        }
                                        throw th;
                                    }
                                    openFileOutput.close();
                                    File fileStreamPath = fragment2.getActivity().getFileStreamPath(str4);
                                    // The authority comes from a string resource and must match a
                                    // FileProvider that covers the app's files directory.
                                    arrayList.add(FileProvider.getUriForFile(fragment2.getActivity(), fragment2.getString(R.string.app_file_provider), fileStreamPath));
                                }
                            } catch (Exception e4) {
                                LogCore.instance.logException(e4);
                            }
                        }
                    }
                }
                intent.putExtra("android.intent.extra.TEXT", fragment2.getString(R.string.email_logs_body_devid) + navigatorApplication.getAppDeviceId() + "\n" + fragment2.getString(R.string.email_logs_body) + "\n");
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
                // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the chosen mail app read
                // the attached content URIs.
                intent.addFlags(1);
                try {
                    fragment2.startActivity(Intent.createChooser(intent, fragment2.getString(R.string.choose_email_client)));
                    return true;
                } catch (ActivityNotFoundException unused) {
                    // Duration 0 is Toast.LENGTH_SHORT; the click still counts as handled.
                    Toast.makeText(fragment2.getActivity(), fragment2.getString(R.string.email_logs_no_mail_clients), 0).show();
                    return true;
                }
        }
    }
}
