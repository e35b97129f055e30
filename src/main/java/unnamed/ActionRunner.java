package unnamed;

import android.app.Activity;
import android.widget.Toast;

import androidx.car.app.CarToast;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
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

/**
 * The action code picks one of several unrelated tasks. Codes above 14 fall to the default branch.
 */
public final class ActionRunner implements Runnable {
    public final int action;

    public ActionRunner(int i) {
        this.action = i;
    }

    private final void noOp() {
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                int i = AlarmManagerSchedulerBroadcastReceiver.a;
                return;
            case 1:
                List list = Core.initListeners;
                // The list's lock is held for the whole loop, so other code locking the same list
                // waits until every listener has run.
                synchronized (list) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((Core.InitListener) it.next()).onInit();
                    }
                }
                return;
            case 2:
                CrashlyticsWorker.c();
                return;
            case 3:
                // The fragment is switched and committed only when it is not already MAP, so
                // repeated runs add no commits.
                if (!MapActivity.fragmentsManager.getCurrentFragment().equals("MAP")) {
                    MapActivity.fragmentsManager.setCurrentFragment("MAP");
                    MapActivity.fragmentsManager.commit();
                    return;
                }
                return;
            case 4:
                // Unlike action 3, this sets the fragment without calling commit.
                MapActivity.fragmentsManager.setCurrentFragment("SELECT");
                return;
            case 5:
                NavigatorApplication navigatorApplication = NavigatorApplication.instance;
                // This kills the app's own process, so nothing after this call runs.
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            case 6:
                int i5 = NavigatorSession.sessionId;
                return;
            case 7:
                int i2 = NavigatorSession.sessionId;
                // The data set is changed before the waiters are woken, so they resume with
                // "earth_osm" already in place.
                NavigatorApplication.instance.setDataSet("earth_osm");
                NavigatorApplication.instance.wakeWaiters();
                return;
            case 8:
                int i6 = NavigatorSession.sessionId;
                new DataPathSelector(new InsetsListener(10)).preselectCurrentDirectory();
                return;
            case 9:
                int i3 = NavigatorSession.sessionId;
                NavigatorApplication.instance.wakeWaiters();
                return;
            case 10:
                return;
            case 11:
                int[] descriptionResIds = ResetToDefaultActivity.descriptionResIds;
                NavigatorApplication.instance.restartEngines();
                return;
            case 12:
                throw null;
            case 13:
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(MapActivity.instance, R.string.rtg_point_in_restricted_ares, 1).show();
                return;
            case 14:
                Activity activity = MapActivity.instance;
                // The dialog is shown only while the activity exists and is not finishing.
                if (activity != null && !activity.isFinishing()) {
                    CommonDlgs.createWarningDialogWithButtons(activity, R.string.warning_caption, R.string.pedestrian_too_quick, 0, null).show();
                }
                // The car toast is shown independently of the phone dialog, so both can appear.
                NavigatorCarAppService carAppService = NavigatorCarAppService.instance;
                if (carAppService != null) {
                    CarToast.makeText(carAppService.session.getCarContext(), R.string.pedestrian_too_quick, 1).show();
                    return;
                }
                return;
            default:
                RtgNav.getInstance().stopNavigation();
                return;
        }
    }
}
