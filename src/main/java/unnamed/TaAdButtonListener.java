package unnamed;

import android.content.DialogInterface;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.map.TaAdDlg;

/**
 * Buttons of the commercial data offer: type 0 switches to the commercial data set, type 1
 * stays with the free one, type 2 continues with the set in use. A waiting start-up goes on.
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
                app.setDataSet("earth_ta");
                break;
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
