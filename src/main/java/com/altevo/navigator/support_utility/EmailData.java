package com.altevo.navigator.support_utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends the support e-mail: the zipped logs and user data as attachments and the user's message,
 * through the e-mail app the user picks. The result comes back to the activity as request 666.
 */
public class EmailData {

    public static void sendEmail(Activity activity, File logs, File userData, String message) {
        ArrayList<Uri> attachments = new ArrayList<>();
        for (File f : new File[]{logs, userData}) {
            if (f == null || !f.isFile()) continue;
            try {
                attachments.add(FileProvider.getUriForFile(activity, activity.getString(R.string.app_file_provider), f));
            } catch (IllegalArgumentException e) {
                // outside the shared folders: sent as a plain file Uri where the platform still allows it
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    attachments.add(Uri.fromFile(f));
            }
        }
        Intent intent = new Intent(attachments.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.about_email_value)});
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_logs));
        intent.putExtra(Intent.EXTRA_TEXT, message != null ? message : activity.getString(R.string.email_logs_body));
        if (attachments.size() > 1)
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        else if (attachments.size() == 1)
            intent.putExtra(Intent.EXTRA_STREAM, attachments.get(0));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.choose_email_client)), 666);
    }
}
