package unnamed;

import com.altevo.navigator.preferences.ResetToDefaultActivity;
import com.altevo.navigator.support_utility.GoogleDriveBackup;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

/**
 * Drive work of the backups, by type. 0: uploads the app file name into the backup folder
 * folderId and returns the new file's id. 1: returns the id of the file name in the backup folder
 * folderId (fails when the backup does not hold it).
 */
public final class DriveBackupFileCallable implements Callable<String> {
	public final int type;
	public final String name;
	public final String folderId;

	public DriveBackupFileCallable(int type, String name, String folderId) {
		this.type = type;
		this.name = name;
		this.folderId = folderId;
	}

	@Override
	public final String call() throws Exception {
		switch (this.type) {
			case 0: {
				File file = new File(ResetToDefaultActivity.getAppDirectory(), name);
				if (!file.exists())
					throw new FileNotFoundException(file.getPath());
				return GoogleDriveBackup.upload(folderId, file);
			}
			default: {
				String id = GoogleDriveBackup.findFile(folderId, name);
				if (id == null)
					throw new FileNotFoundException(name);
				return id;
			}
		}
	}
}
