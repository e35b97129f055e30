/*
 * Closes the e-shop offer dialog on any click; type 0 stops there, and any other type opens the
 * map manager with "BUY" when a map screen instance exists.
 */
package unnamed;

import android.view.View;

import com.altevo.navigator.map.EshopAdDlg;
import com.altevo.navigator.map.MapActivity;

/**
 * Buttons of the e-shop offer: type 0 continues, type 1 opens the shop of the map manager.
 */
public final class EshopAdButtonListener implements View.OnClickListener {
    public final EshopAdDlg dialog;
    public final int type;

    public EshopAdButtonListener(EshopAdDlg dialog, int type) {
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing first closes the dialog even when no map screen is available.
        dialog.dismiss();
        switch (type) {
            case 0:
                return;
            default:
                MapActivity activity = MapActivity.instance;
                if (activity != null)
                    activity.startMapManager("BUY", null);
                return;
        }
    }
}
