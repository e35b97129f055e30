/*
 * Turns a click on one of the car map screen's buttons into a single call, chosen by the code
 * fixed at construction: back finishes the screen itself, and every other button goes to the
 * screen's session.
 */
package unnamed;

import androidx.car.app.model.OnClickListener;

import com.altevo.navigator.auto.PanModeScreen;

/**
 * The map screen's buttons. 0: back; 1: search; 2: next map mode; 3: zoom out; 4: zoom in.
 */
public final class PanModeClickListener implements OnClickListener {
    public final PanModeScreen screen;
    public final int code;

    public PanModeClickListener(PanModeScreen screen, int code) {
        this.screen = screen;
        this.code = code;
    }

    @Override
    public final void onClick() {
        switch (code) {
            case 0:
                screen.finish();
                return;
            case 1:
                screen.session.handleAction("ACTION_SEARCH");
                return;
            case 2:
                screen.session.onChangeNavigationMode();
                return;
            case 3:
                // Zoom moves in steps of one: -1 for zooming out, +1 for zooming in.
                screen.session.onZoomChange(-1);
                return;
            case 4:
                screen.session.onZoomChange(1);
                return;
            // Any other code does nothing.
            default:
                return;
        }
    }
}
