package unnamed;

import androidx.car.app.Screen;

/**
 * Asks the host for the screen's template again (29: the route preview).
 */
public final class ScreenUpdateRunnable implements Runnable {
    public final Screen screen;
    public final int code;

    public ScreenUpdateRunnable(Screen screen, int code) {
        this.screen = screen;
        this.code = code;
    }

    @Override
    public final void run() {
        screen.invalidate();
    }
}
