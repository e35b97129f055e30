/*
 * Runs one app-wide task picked by an integer code, so a single Runnable class can be posted for
 * many small jobs. The jobs include notifying init listeners, switching map screens, ending the
 * process, choosing a data set, restarting engines and showing warnings on the phone and car
 * screens. Any code without its own case stops navigation.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import androidx.car.app.CarToast;

import com.altevo.navigator.Core;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.auto.NavigatorCarAppService;
import com.altevo.navigator.auto.NavigatorSession;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.preferences.ResetToDefaultActivity;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.DataPathSelector;
import com.altevo.navigator_pro_truck.R;

import java.util.Iterator;
import java.util.List;

public final class ActionRunner implements Runnable {
    /**
     * Fixed at construction. Codes 6 and 10 do nothing; 0, 2, negatives and anything above 14
     * reach the default branch.
     */
    public final int action;

    public ActionRunner(int i) {
        this.action = i;
    }

    private final void noOp() {
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 1:
                List list = Core.initListeners;
                // Holding the list's monitor stops code that also synchronizes on
                // Core.initListeners from changing it mid-loop; listeners are called in list order
                // on this thread.
                synchronized (list) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((Core.InitListener) it.next()).onInit();
                    }
                }
                return;
            case 3:
                // The map is shown only when it is not already the current screen.
                if (!MapActivity.fragmentsManager.getCurrentScreen().equals("MAP")) {
                    MapActivity.fragmentsManager.showScreen("MAP");
                    return;
                }
                return;
            case 4:
                // The data selection screen is shown.
                MapActivity.fragmentsManager.showScreen("SELECT");
                return;
            case 5:
                NavigatorApplication navigatorApplication = NavigatorApplication.instance;
                // The process ends here, so nothing after this call runs.
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            case 6:
                return;
            case 7:
                // The data set is set first and the waiters are woken afterwards; case 9 wakes
                // them without changing it.
                NavigatorApplication.instance.setDataSet("earth_osm");
                NavigatorApplication.instance.wakeWaiters();
                return;
            case 8:
                new DataPathSelector(new InsetsListener(10)).preselectCurrentDirectory();
                return;
            case 9:
                NavigatorApplication.instance.wakeWaiters();
                return;
            case 10:
                return;
            case 11:
                int[] descriptionResIds = ResetToDefaultActivity.BACKUP_DESCRIPTIONS;
                NavigatorApplication.instance.restartEngines();
                return;
            case 12:
                throw null;
            case 13:
                Toast.makeText(MapActivity.instance, R.string.rtg_point_in_restricted_ares, Toast.LENGTH_LONG).show();
                return;
            case 14:
                Activity activity = MapActivity.instance;
                // The dialog is shown only on a live activity, because showing a dialog for a
                // finishing Activity can throw.
                if (activity != null && !activity.isFinishing()) {
                    CommonDlgs.createWarningDialogWithButtons(activity, R.string.warning_caption, R.string.pedestrian_too_quick, 0, null).show();
                }
                // This check is separate from the phone dialog, so a running car service also gets
                // the message and both can appear.
                NavigatorCarAppService carAppService = NavigatorCarAppService.instance;
                if (carAppService != null) {
                    CarToast.makeText(carAppService.session.getCarContext(), R.string.pedestrian_too_quick, CarToast.LENGTH_LONG).show();
                    return;
                }
                return;
            default:
                RtgNav.getInstance().stopNavigation();
                return;
        }
    }
}
