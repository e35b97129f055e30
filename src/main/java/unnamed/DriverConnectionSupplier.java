package unnamed;

import androidx.room.BaseRoomConnectionManager;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function0;

public final class DriverConnectionSupplier implements Function0 {
	public final int type;
	public final BaseRoomConnectionManager.DriverWrapper driver;
	public final String fileName;

	public DriverConnectionSupplier(BaseRoomConnectionManager.DriverWrapper driver, String fileName, int type) {
		this.type = type;
		this.driver = driver;
		this.fileName = fileName;
	}

	@Override
	public final Object invoke() {
		int type = this.type;
		String fileName = this.fileName;
		BaseRoomConnectionManager.DriverWrapper driver = this.driver;
		switch (type) {
			case 0:
				// read-only connection
				SQLiteConnection connection = driver.a(fileName);
				// With query_only set, SQLite rejects any statement that would change the database
				// on this connection.
				SQLite.execSQL(connection, "PRAGMA query_only = 1");
				return connection;
			default:
				return driver.a(fileName);
		}
	}
}
