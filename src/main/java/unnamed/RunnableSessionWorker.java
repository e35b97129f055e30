package unnamed;

import androidx.car.app.Screen;

import com.altevo.navigator.billing.BuyProVersionMapsActivity;

/**
 * Hands the country texts read from atlas_ids.xml to the main thread: 1 shows them on the phone's
 * subscription screen, 2 shows the car's continent grid.
 */
public final class RunnableSessionWorker implements Runnable {
    public final Object target;
    public final int code;

    public RunnableSessionWorker(Object target, int code) {
        this.target = target;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (code) {
            case 1: {
                BuyProVersionMapsActivity activity = (BuyProVersionMapsActivity) target;
                activity.updateCountryText();
                activity.updateViewState();
                return;
            }
            case 2:
                ((Screen) target).invalidate();
                return;
            default:
                return;
        }
    }
}
