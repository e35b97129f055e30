package unnamed;

import android.content.DialogInterface;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.map.TaAdDlg;

/**
 * Buttons of the commercial data offer: type 0 opens the purchase of the commercial data, type 1
 * stays with the free data set, type 2 continues with the set in use. A waiting start-up goes on.
 */
public final class TaAdButtonListener implements DialogInterface.OnClickListener {
    public final TaAdDlg dialog;
    public final int type;

    public TaAdButtonListener(TaAdDlg dialog, int type) {
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        NavigatorApplication app = NavigatorApplication.instance;
        switch (type) {
            case 0:
                // The commercial data are bought in the map manager (start-up restarts with them).
                dialog.dismiss();
                app.openBuyScreen();
                return;
            case 1:
                app.setDataSet("earth_osm");
                break;
            default:
                break;
        }
        dialog.dismiss();
        app.wakeWaiters();
    }
}
