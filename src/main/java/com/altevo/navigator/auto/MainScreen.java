/*
 * Shows the car app's root place list: a loading spinner while the loading flag is set, otherwise
 * browsable rows for the current destination, favourites, routing points and settings, plus an
 * action strip of two buttons. Each row and button gets a MainScreenClickListener carrying this
 * screen and a distinct code, so one listener type tells the taps apart. setLoading2 changes the
 * flag and posts a RefreshRunnable to the main thread. Each time the screen resumes, it asks the
 * shared session to show the local map.
 */
package com.altevo.navigator.auto;

import android.os.Handler;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.PlaceListNavigationTemplate;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapModeButton;
import com.altevo.navigator.map.MapModeManager;
import com.altevo.navigator.vehiclesmanager.Vehicles;
import com.altevo.navigator_pro_truck.R;

import unnamed.MainScreenClickListener;
import unnamed.RefreshRunnable;

public final class MainScreen extends Screen implements DefaultLifecycleObserver {
    public final NavigatorSession session;
    /**
     * Read by onGetTemplate; while true the screen shows only the loading template.
     */
    public boolean loading = false;

    public MainScreen(CarContext carContext, NavigatorSession session) {
        super(carContext);
        // Registering the screen as its own observer is what makes onResume below get called.
        getLifecycle().addObserver(this);

        this.session = session;
    }

    public final void setLoading2(boolean state) {
        loading = state;
        // A Handler on the car context's main looper runs the posted runnable on the main thread,
        // whatever thread called this method.
        Handler handler = new Handler(getCarContext().getMainLooper());
        handler.post(new RefreshRunnable(this, 18));
    }

    @Override
    public Template onGetTemplate() {
        MapModeButton.getModeIcon(MapModeManager.getInstance().mode);

        // The place list template takes either a loading state or an item list, so the loading
        // branch returns before any rows are built.
        if (loading) {
            String title = getCarContext().getString(R.string.app_label);
            return new PlaceListNavigationTemplate.Builder()
                    .setLoading(true)
                    .setHeaderAction(Action.APP_ICON)
                    .setTitle(title)
                    .build();
        }

        // Ends up with three rows, or four when a destination is set.
        ItemList.Builder builder = new ItemList.Builder();

        // Navigate to destination
        if (RtgNav.getInstance().hasDestination()) {
            Row.Builder row = new Row.Builder();
            row.setTitle(getCarContext().getString(R.string.navigate_to));
            row.setBrowsable(true);
            row.addText(RtgNav.getInstance().getDestinationName());
            row.setOnClickListener(new MainScreenClickListener(this, 2));
            // The row icon comes from the current vehicle profile.
            row.setImage(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), Vehicles.getProfileIconRes()))
                        .build());
            builder.addItem(row.build());
        }
        // Favourites
        Row.Builder row2 = new Row.Builder();
        row2.setTitle(getCarContext().getString(R.string.myplaces_favourites));
        row2.setBrowsable(true);
        row2.setOnClickListener(new MainScreenClickListener(this, 3));
        builder.addItem(row2.build());

        // Routing points
        Row.Builder row3 = new Row.Builder();
        row3.setTitle(getCarContext().getString(R.string.routing_points));
        row3.setBrowsable(true);
        row3.setOnClickListener(new MainScreenClickListener(this, 4));
        builder.addItem(row3.build());

        // Settings
        Row.Builder row4 = new Row.Builder();
        row4.setTitle(getCarContext().getString(R.string.settings_activity_name));
        row4.setBrowsable(true);
        row4.setOnClickListener(new MainScreenClickListener(this, 5));
        builder.addItem(row4.build());

        // Action strip
        ActionStrip.Builder actionBuilder = new ActionStrip.Builder();

        // Action codes 0 and 1 sit alongside row codes 2 to 5, so every control on this screen
        // carries its own code.
        Action action = new Action.Builder()
                .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_baseline_open_in_full_24))
                        .build())
                .setOnClickListener(new MainScreenClickListener(this, 0))
                .build();
        actionBuilder.addAction(action);

        Action action2 = new Action.Builder()
                .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_search_white_24dp))
                        .build())
                .setOnClickListener(new MainScreenClickListener(this, 1))
                .build();
        actionBuilder.addAction(action2);

        return new PlaceListNavigationTemplate.Builder()
                .setHeaderAction(Action.APP_ICON)
                .setActionStrip(actionBuilder.build())
                .setTitle(getCarContext().getString(R.string.app_label))
                .setItemList(builder.build())
                .build();
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // Runs on each resume, including when a screen pushed above this one is popped, so
        // returning to the root menu sends the same session action again.
        session.performAction("ACTION_SHOW_LOCAL_MAP");
    }
}
