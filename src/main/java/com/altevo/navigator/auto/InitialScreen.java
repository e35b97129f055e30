/*
 * Builds a single message screen for the car display, headed by the app label and showing the
 * launcher icon, whose text depends on whether the device reports the automotive system feature.
 */
package com.altevo.navigator.auto;

import android.content.pm.PackageManager;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.Header;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;

import com.altevo.navigator_pro_truck.R;

public final class InitialScreen extends Screen {
    /**
     * Kept alongside the base class context so onGetTemplate can read string resources and the
     * package manager.
     */
    public final CarContext carContext;

    public InitialScreen(CarContext carContext) {
        super(carContext);
        this.carContext = carContext;
    }

    @Override
    public Template onGetTemplate() {
        String message;
        int resId;
        // Devices with the automotive feature get a wait message; all others get the warning that
        // initial setup is not completed.
        if (carContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)) {
            resId = R.string.wait;
        }
        else {
            resId = R.string.initial_setup_not_completed_warning;
        }
        message = carContext.getString(resId);
        return new MessageTemplate.Builder(message)
                .setHeader(new Header.Builder()
                        .setTitle(carContext.getString(R.string.app_label))
                        .build())
                .setIcon(new CarIcon.Builder(IconCompat.createWithResource(carContext, R.mipmap.ic_launcher))
                        .build())
                .build();
    }
}
