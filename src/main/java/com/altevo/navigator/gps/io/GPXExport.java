package com.altevo.navigator.gps.io;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.altevo.navigator.myplaces.MyRoutesRecyclerAdapter;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import androidx.fragment.app.FragmentActivity;

/**
 * GPX export.
 * <P>
 * The exported GPX file is always stored to the app specific folder, so no need to take care 
 * of write permissions here.
 * Later the file is shown in Android Sharing menu to let user upload/export the file somewhere else.
 * 
 */
public class GPXExport {
	public static String exportPath;
	public static ArrayList<String> exportedFiles;

	/**
	 * Lets the user save the file somewhere (Storage Access Framework). The activity's result for
	 * request 10 copies exportPath to the chosen document.
	 */
	public static void exportFile(FragmentActivity activity, String filepath) {
		if (activity == null || filepath == null || filepath.isEmpty())
			return;
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/gpx+xml");
		intent.putExtra(Intent.EXTRA_TITLE, new File(filepath).getName());
		exportPath = filepath;
		activity.startActivityForResult(intent, 10);
	}
	
	/** exports given GPX file and sends it to Sharing activity (so user can select where to send/upload the file) */
	public static void shareGpxFile(Activity thisActivity, String filepath) {
		// A missing activity or an empty path ends the call silently, with no toast.
		if (thisActivity == null || filepath == null || filepath.isEmpty())
			return;
		
		File tf = new File(filepath);
		String eName = MyRoutesRecyclerAdapter.exportFileName(tf.getName(), false);
		
		// copy GPX file to app specific data folder
		FileOutputStream destination = null;
		try {
			// The copy goes into the app's private files directory under the export name. An
			// existing file with that name is replaced, not appended to.
			destination = thisActivity.openFileOutput(eName, Activity.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// read GPX file into byte buffer b and write b to output file
		try {
			InputStream dbis = new FileInputStream(filepath);
			byte[] b = new byte[1024];
			int read;
			// read() returns -1 at end of stream, so the loop copies 1024-byte chunks until the
			// whole file is written.
			while ((read = dbis.read(b)) > 0)
				destination.write(b, 0, read);
			dbis.close();
			destination.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// now get URI for exported track and send it to Sharing application
		// get URI of the file to be exported
		Uri fileUri = Uri.fromFile(thisActivity.getFileStreamPath(eName));
		
		try {
			// The authority string must match a FileProvider declared for the app. Otherwise this
			// throws, and the user gets a failure toast instead of the chooser.
			fileUri = FileProvider.getUriForFile(thisActivity, thisActivity.getString(R.string.app_file_provider), 
					new File(fileUri.getPath()));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(thisActivity, thisActivity.getString(R.string.gpx_file_share_failed), Toast.LENGTH_LONG).show();			
			return;
		}
			
		Intent Sharingintent = new Intent(android.content.Intent.ACTION_SEND);
			
		Sharingintent.setType("*/*");  
		// The read grant lets the chosen app open the content URI without holding any storage
		// permission of its own.
		Sharingintent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION);  		
		Sharingintent.putExtra(Intent.EXTRA_STREAM, fileUri);

		try {
			thisActivity.startActivity(Intent.createChooser(Sharingintent, thisActivity.getString(R.string.share_via)));
		} catch (android.content.ActivityNotFoundException e) {
			Toast.makeText(thisActivity, thisActivity.getString(R.string.no_share_app), Toast.LENGTH_LONG).show();			
		}	
		
	}
	
}
