/*
 * Pushes the settings sub-screen picked by the code fixed at construction onto the car screen
 * stack, built with the settings screen's car context.
 */
package unnamed;

import androidx.car.app.ScreenManager;
import androidx.car.app.model.OnClickListener;

import com.altevo.navigator.auto.DataDownloadScreen;
import com.altevo.navigator.auto.settings.NightModeScreen;
import com.altevo.navigator.auto.settings.SettingsScreen;

/**
 * The car settings' rows: 0 night mode, 1 map and voice data download.
 */
public final class ScreenClickListener implements OnClickListener {
    public final SettingsScreen screen;
    public final int code;

    public ScreenClickListener(SettingsScreen screen, int code) {
        this.screen = screen;
        this.code = code;
    }

    @Override
    public final void onClick() {
        // The manager comes from the settings screen, so the new screen goes on top of it and back
        // returns there.
        ScreenManager screenManager = screen.getScreenManager();
        switch (code) {
            case 0:
                screenManager.push(new NightModeScreen(screen.getCarContext()));
                return;
            case 1:
                // The download screen is also given the settings screen's session and the flag
                // true; unknown codes push nothing.
                screenManager.push(new DataDownloadScreen(screen.getCarContext(), screen.session, true));
                return;
            default:
                return;
        }
    }
}
