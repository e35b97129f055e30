package com.altevo.navigator.gps.io;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.R;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.myplaces.Favourite;
import com.altevo.navigator.myplaces.MyRoutesAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/////////////////////////////////////////////////////
// Fragment showing how the route should be exported
/////////////////////////////////////////////////////

public class GPXExportDialogFragment extends DialogFragment {

    private RadioGroup mRadios;
    private Bundle mBundle;

    /**
     * fileName must be a full path, because it is handed straight to exportAsFile.
     */
    public static void shareAsGPX(final String fileName, FragmentActivity activity) {
        exportAsFile(activity, fileName);
    }

    /**
     * Copies in 1024-byte chunks until read reports no more data. This closes the caller's output
     * stream too, so the caller must not write to it afterwards.
     */
    public static void copy(String fromFile, FileOutputStream toFile) throws IOException {
        InputStream in = new FileInputStream(fromFile);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            toFile.write(buf, 0, len);
        }
        in.close();
        toFile.close();
    }

    public static void shareAllAsGPX(final FragmentActivity activity, final List<Favourite.Place> selectedPlaces, final String routeName) {
        // Does nothing for a null or empty selection. A failed file creation is also dropped
        // silently.
        if (selectedPlaces == null || selectedPlaces.size() == 0) return;
        Uri uri = GPXExportWriter.createGpxFile(activity, selectedPlaces, routeName);
        if (uri != null) {
            exportAsFile(activity, uri.getPath());
        }
    }

    /**
     * Loads the route from the given file, exports its routing points to a GPX file and
     * shares it with user's favorite app.
     *
     * @param activity
     * @param fileName
     */
    public static void shareAsGPX(final FragmentActivity activity, final String fileName, final String filePath) {
        // fileName names the route to load, while filePath is the base of the output file. For
        // example, "/x/route" is written as "/x/route.gpx".
        if (fileName == null || fileName.length() == 0 || filePath == null || filePath.length() == 0) return;
        final String name =  filePath + ".gpx";
        // Loading the route and writing the file run off the UI thread. Only the sharing step goes
        // back to it.
        new Thread(() -> {
            // Load the route's routing points.
            RtgNav.getInstance().loadRoutingPoints(fileName);
            RoutingPoint[] points = RtgNav.getInstance().getRoutingPoints();
            Uri file = GPXExportWriter.exportRoute(activity, name, filePath, points); // File saved here
            if (file == null) return;
            // exportAsFile shows toasts and starts an activity, so it has to run on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exportAsFile(activity, file.getPath());
                }
            });

        }, "MF GPXExportDialogFragment::shareAsGPX").start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are kept so the GPX file can be built only when Export is pressed.
        mBundle = getArguments();
    }

    // Creating the GPX export dialog
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout
        View view = inflater.inflate(R.layout.dialog_gpx_export, null, true);

        // Set the dialog title
        getDialog().setTitle(getString(R.string.gpx_export_title));
        // Not cancelable, so only the two buttons close the dialog.
        setCancelable(false);

        mRadios = view.findViewById(R.id.radio_gpx_export);

        // Cancel button listener
        ((Button) view.findViewById(R.id.buttonGPXExCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ((Button) view.findViewById(R.id.buttonGPXExport)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is read before the dialog is dismissed.
                int choice = mRadios.getCheckedRadioButtonId();
                // Create the GPX file to a storage
                Uri file = GPXExportWriter.createGpxFile(getActivity(), mBundle);
                dismiss(); // Close the dialog

                if (file == null) {
                    Toast.makeText(getActivity(), getString(R.string.gpx_export_creating_file_failed), Toast.LENGTH_LONG).show();
                } else {
                    // Any choice other than the e-mail option falls back to sharing as a file,
                    // including when nothing is checked.
                    if (choice == R.id.radio_gpx_export_email)
                        exportAsEmail(getActivity(), file);
                    else
                        exportAsFile(getActivity(), file.getPath());
                }
            }
        });

        return view;
    }

    /**
     * Sends a file URI to user's favourite application (a file manager most probably).
     * The file is first copied to the application's private files directory.
     *
     * @param activity The Activity to start an app with.
     * @param filePath
     */
    public static void exportAsFile(final Activity activity, final String filePath) {
        // The copy goes into the private files directory under the name from
        // MyRoutesAdapter.getName. MODE_PRIVATE overwrites an existing file of that name.
        if (activity == null) return;

        if (filePath == null || filePath.isEmpty()) return;

        String fixedName = MyRoutesAdapter.getName(new File(filePath).getName());
        FileOutputStream out;
        try {
            out = activity.openFileOutput(fixedName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // A failed copy is only logged, and sharing continues with whatever was written.
            copy(filePath, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri uri = Uri.fromFile(activity.getFileStreamPath(fixedName));

        // Get a content URI through the FileProvider and use shared intent
        Uri uriFinal;
        try {
            // This throws if the file lies outside the paths configured for the provider. The user
            // then gets a toast and nothing is shared.
            uriFinal = FileProvider.getUriForFile(
                    activity,
                    activity.getString(R.string.app_file_provider),
                    new File(uri.getPath()));
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.gpx_file_share_failed), Toast.LENGTH_LONG).show();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");											// any file type
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // lets the receiving app read the file
        share.putExtra(Intent.EXTRA_STREAM, uriFinal);

        try {
            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_via)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.no_share_app), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends an intent to a favourite application (an e-mail app most probably) with
     * specified uri of route file.
     *
     * @param activity Activity to send an intent from.
     * @param uri      Uri of route file.
     */
    public static void exportAsEmail(final Activity activity, final Uri uri) {
        if (activity == null) return;

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // The rfc822 type narrows the chooser to e-mail clients.
        emailIntent.setType("message/rfc822");

        // No recipients, only subject and text
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.gpx_export_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.gpx_export_text));

        // Attach the content
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            // Request code 21 comes back through the activity's onActivityResult.
            activity.startActivityForResult(Intent.createChooser(emailIntent, activity.getString(R.string.choose_email_client)), 21);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.email_logs_no_mail_clients), Toast.LENGTH_LONG).show();
        }
    }
}
