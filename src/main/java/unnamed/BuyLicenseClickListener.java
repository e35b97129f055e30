package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.altevo.navigator.map.MapActivity;

/**
 * Buy button of the traffic licences tab: opens the map and traffic shop (map manager in buy
 * mode) from the map, and closes the traffic screen.
 */
public final class BuyLicenseClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        MapActivity mapActivity = MapActivity.instance;
        if (mapActivity == null)
            return;
        mapActivity.startMapManager("BUY", null);
        Context context = view.getContext();
        if (context instanceof Activity && context != mapActivity)
            ((Activity) context).finish();
    }
}
