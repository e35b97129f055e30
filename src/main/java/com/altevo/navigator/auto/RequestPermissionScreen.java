/*
 * Shows a message screen saying location permission is denied, with one button that asks the host
 * for the permissions. When the host reports the user's answer, a long toast follows any
 * rejection, then the screen closes and the application's waiters are woken. On an automotive
 * system the fixed PERMISSIONS list is requested; otherwise NavigatorPermissions supplies the set
 * without background location.
 */
package com.altevo.navigator.auto;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.Header;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.ParkedOnlyOnClickListener;
import androidx.car.app.model.Template;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.NavigatorPermissions;
import com.altevo.navigator_pro_truck.R;

import java.util.Arrays;

/**
 * Asks for the permissions the app needs on the car (start-up's PERMISSIONS message). Once the
 * user has answered, the start-up goes on.
 */
public class RequestPermissionScreen extends Screen
{
    /** The permissions the app needs on a car (NavigatorApplication.hasMissingPermissions). */
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public NavigatorSession session;

    public RequestPermissionScreen(CarContext carContext)
    {
        super(carContext);
    }

    @NonNull
    @Override
    public Template onGetTemplate()
    {
        // The button uses a parked-only listener, so the host runs request only while the car is
        // parked.
        return new MessageTemplate.Builder(getCarContext().getString(R.string.warning_location_permission_denied))
                .setHeader(new Header.Builder().setTitle(getCarContext().getString(R.string.app_label)).build())
                .addAction(new Action.Builder()
                        .setTitle(getCarContext().getString(R.string.info_permissions_button))
                        .setOnClickListener(ParkedOnlyOnClickListener.create(this::request))
                        .build())
                .build();
    }

    public final void request()
    {
        // the permissions that the start-up checks (NavigatorApplication.hasMissingPermissions)
        String[] wanted = getCarContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE) ? PERMISSIONS
                : NavigatorPermissions.getRequiredPermissions(getCarContext(), NavigatorPermissions.PermissionTypes.ALL_BUT_BACKGROUND_LOCATION);
        // The host calls back with the granted and rejected lists; whatever was rejected, the
        // screen still finishes and the waiters are woken, so start-up is not left waiting on this
        // screen after a refusal.
        getCarContext().requestPermissions(Arrays.asList(wanted), (granted, rejected) -> {
            if (!rejected.isEmpty())
                CarToast.makeText(getCarContext(), R.string.warning_location_permission_denied, CarToast.LENGTH_LONG).show();
            // The screen is finished before the waiters are woken, so whatever they resume with no
            // longer has this screen on the stack.
            finish();
            NavigatorApplication.instance.wakeWaiters();
        });
    }
}
