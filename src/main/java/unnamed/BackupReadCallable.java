package unnamed;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.support_utility.GoogleDriveBackup;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Drive reads of the backups, by type. 0: downloads the file id to a temporary file and returns
 * it. 1: records in the backup log that the file id (a name) could not be uploaded.
 */
public final class BackupReadCallable implements Callable<Object> {
	public final String id;
	public final int type;

	public BackupReadCallable(String id, int type) {
		this.id = id;
		this.type = type;
	}

	@Override
	public final Object call() throws Exception {
		switch (this.type) {
			case 0: {
				File tmp = File.createTempFile("drive", ".bkp", NavigatorApplication.instance.getCacheDir());
				GoogleDriveBackup.download(id, tmp);
				return tmp;
			}
			default:
				GoogleDriveBackup.UtilGD.log("Backup incomplete: " + id + " not uploaded");
				return null;
		}
	}
}
