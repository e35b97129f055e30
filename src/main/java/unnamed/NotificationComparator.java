package unnamed;

import android.location.Address;
import android.location.GpsSatellite;
import android.os.Bundle;

import java.util.Comparator;

/**
 * The comparators of the decompiled code, chosen by kind: 2 GPS satellites by PRN, 3 notifications
 * of the notifications list (type, then newest message first), 4 local backups (newest first), 5 search
 * results (Address) by their "distance" extra, nearest first.
 */
public final class NotificationComparator implements Comparator {
	public final int kind;

	public NotificationComparator(int kind) {
		this.kind = kind;
	}

	@Override
	public int compare(Object first, Object second) {
		switch (kind) {
			case 2:
				return Integer.compare(((GpsSatellite) first).getPrn(), ((GpsSatellite) second).getPrn());
			case 3: {
				// notifications list: upgrade, updates, then messages, newest message first
				com.altevo.navigator.notifications.NavigatorNotification a = (com.altevo.navigator.notifications.NavigatorNotification) first;
				com.altevo.navigator.notifications.NavigatorNotification b = (com.altevo.navigator.notifications.NavigatorNotification) second;
				if (a.getType() != b.getType())
					return Integer.compare(a.getType(), b.getType());
				if (a.getType() == 3)
					return Long.compare(((com.altevo.navigator.notifications.MessageNotification) b).timestamp, ((com.altevo.navigator.notifications.MessageNotification) a).timestamp);
				return 0;
			}
			case 4:
				// local backups (timestamp yyyyMMddHHmmss, date text): newest first
				return ((String) ((android.util.Pair) second).first).compareTo((String) ((android.util.Pair) first).first);
			case 5:
				return Float.compare(distance((Address) first), distance((Address) second));
			default:
				return 0;
		}
	}

	private static float distance(Address address) {
		Bundle extras = address.getExtras();
		return extras != null ? extras.getFloat("distance", Float.MAX_VALUE) : Float.MAX_VALUE;
	}
}
