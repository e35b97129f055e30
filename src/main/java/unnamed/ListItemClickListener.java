package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.search.NearestActivity;
import com.altevo.navigator.search.Search;
import com.altevo.navigator.search.SearchActivity;
import com.altevo.navigator.search.SearchCenterPoiActionFragment;
import com.altevo.navigator.search.SearchCommon;
import com.altevo.navigator_pro_truck.R;

/**
 * Merged list click listener of the decompiled code; the type selects the action.
 * 0: a row of the notifications list (NotificationsActivity) opens the map manager for it.
 * 1: the POI grid of the search menu (SearchCenterPoiActionFragment, argument its ScpAdapter):
 * "by address" opens the step search in POI mode, the other items open the nearest places near
 * the map centre, the GPS position, the destination or along the route. The results go to the
 * map activity (requests 3 and 4).
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
	public final int type;
	public final Object target;
	public final Object argument;

	public ListItemClickListener(int type, Object target, Object argument) {
		this.type = type;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (type) {
			case 0: {
				// notifications list: an upgrade opens the map manager's shop for the TT data, an
				// update its downloader for the update's data set
				com.altevo.navigator.notifications.NotificationsActivity activity = (com.altevo.navigator.notifications.NotificationsActivity) target;
				com.altevo.navigator.notifications.NavigatorNotification n = (com.altevo.navigator.notifications.NavigatorNotification) parent.getItemAtPosition(position);
				if (n.getType() == 1)
					activity.startNavigator(1, "earth_ta");
				else if (n.getType() == 2)
					activity.startNavigator(2, ((com.altevo.navigator.notifications.UpdateNotification) n).source);
				return;
			}
			case 1: {
				SearchCenterPoiActionFragment fragment = (SearchCenterPoiActionFragment) target;
				SearchCenterPoiActionFragment.ScpAdapter adapter = (SearchCenterPoiActionFragment.ScpAdapter) argument;
				SearchCenterPoiActionFragment.ScpAdapter.Item item = (SearchCenterPoiActionFragment.ScpAdapter.Item) adapter.getItem(position);
				Activity activity = fragment.getActivity();
				if (activity == null)
					return;
				if (item.positionSource == Search.PositionSource.ENoSource && position == 0) {
					SearchCommon common = SearchCommon.getInstance();
					common.searchMode = Search.SearchMode.POI;
					common.useLastSearch = false;
					activity.startActivityForResult(new Intent(activity, SearchActivity.class), 3);
					return;
				}
				int latitude = 0;
				int longitude = 0;
				if (item.positionSource == Search.PositionSource.EGpsPosition) {
					Location l = GPS2.getInstance(activity).location();
					if (l == null) {
						Toast.makeText(activity, R.string.nearest_no_gps, Toast.LENGTH_LONG).show();
						return;
					}
					latitude = (int) Math.round(l.getLatitude() * 3.6E06);
					longitude = (int) Math.round(l.getLongitude() * 3.6E06);
				} else if (item.positionSource == Search.PositionSource.EDestination) {
					RoutingPoint[] points = RtgNav.getInstance().getRoutingPoints();
					if (points != null) {
						for (RoutingPoint rp : points) {
							if (rp.type == 1) { // destination
								latitude = rp.lat;
								longitude = rp.lon;
								break;
							}
						}
					}
				}
				Intent intent = new Intent(activity, NearestActivity.class);
				intent.putExtra(activity.getString(R.string.extra_find_where), item.positionSource.ordinal());
				intent.putExtra(activity.getString(R.string.extra_lon), longitude);
				intent.putExtra(activity.getString(R.string.extra_lat), latitude);
				intent.putExtra(activity.getString(R.string.extra_name), item.text);
				activity.startActivityForResult(intent, 4);
				return;
			}
			default:
				return;
		}
	}
}
