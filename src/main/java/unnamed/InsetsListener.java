package unnamed;

import android.view.View;

import androidx.car.app.navigation.model.PanModeListener;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.utils.DataPathSelector;
import com.altevo.navigator.utils.Storage;
import com.altevo.utils.log.LogCore;

import java.io.File;

/**
 * Merged listener: 2 = toolbar takes the top system-bar inset as padding, 3 = a view takes the
 * bottom system-bar inset as padding (window insets); 10 = the storage chosen for Android Auto
 * becomes the root (DataPathSelector); 16, 23 = pan mode of the car map and routing screens.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener, DataPathSelector.OnOkListener, PanModeListener {
    public final int code;

    public InsetsListener(int code) {
        this.code = code;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        switch (this.code) {
            case 2:
                view.setPadding(view.getPaddingLeft(), bars.top, view.getPaddingRight(), view.getPaddingBottom());
                break;
            case 3:
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bars.bottom);
                break;
        }
        return insets;
    }

    @Override
    public void onPathSelected(String path, Storage.Type type) {
        // 10: root folder of the app data on the preselected storage
        NavigatorApplication.instance.getInstallation().setRootDir(new File(path));
    }

    @Override
    public void onPanModeChanged(boolean isInPanMode) {
        // 16: map screen, 23: routing screen
        LogCore.instance.debug("Auto pan mode " + (this.code == 16 ? "map" : "routing") + ": " + isInPanMode);
    }
}
