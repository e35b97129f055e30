/*
 * Builds a navigation template for moving around the map: a top action strip with back and search
 * buttons and, on hosts at car app API level 2 or higher, a map action strip with pan, map mode,
 * minus and plus buttons. Each custom button gets a PanModeClickListener holding this screen and
 * its own code from 0 to 4. The map mode icon is looked up again on every template build from
 * MapModeManager's current mode.
 */
package com.altevo.navigator.auto;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.core.graphics.drawable.IconCompat;

import com.altevo.navigator.map.MapModeButton;
import com.altevo.navigator.map.MapModeManager;
import com.altevo.navigator_pro_truck.R;

import unnamed.InsetsListener;
import unnamed.PanModeClickListener;

public class PanModeScreen extends Screen {
    public final NavigatorSession session;
    /**
     * Drawable resource id of the map mode icon, set by each onGetTemplate call and used for the
     * mode button.
     */
    public int mapMode;

    public PanModeScreen(CarContext carContext, NavigatorSession session) {
        super(carContext);

        this.session = session;
    }

    @Override
    public final Template onGetTemplate() {
        NavigationTemplate.Builder builder = new NavigationTemplate.Builder();

        mapMode = MapModeButton.getModeIcon(MapModeManager.getInstance().mode);

        Action action;
        // Action strip with back and search buttons
        ActionStrip.Builder actionBuilder = new ActionStrip.Builder();

        // The same action variable is reused; each action is added to the strip before the next
        // one is built.
        action = new Action.Builder()
                .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_baseline_arrow_back_24))
                .build())
                .setOnClickListener(new PanModeClickListener(this, 0))
                .build();
        actionBuilder.addAction(action);

        action = new Action.Builder()
                .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_search_white_24dp))
                        .build())
                .setOnClickListener(new PanModeClickListener(this, 1))
                .build();
        actionBuilder.addAction(action);

        builder.setActionStrip(actionBuilder.build());

        // Map action strip is only available from car app API level 2
        if (getCarContext().getCarAppApiLevel() >= 2) {
            // A new builder is needed because the first one still holds back and search; adding to
            // it would put those into the map strip too.
            actionBuilder = new ActionStrip.Builder();

            // The built-in pan action carries no click listener; the icon only replaces its
            // default look.
            action = new Action.Builder(Action.PAN)
                    .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_baseline_open_in_full_24))
                            .build())
                    .build();
            actionBuilder.addAction(action);

            action = new Action.Builder()
                    .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), mapMode))
                            .build())
                    .setOnClickListener(new PanModeClickListener(this, 2))
                    .build();
            actionBuilder.addAction(action);

            action = new Action.Builder()
                    .setOnClickListener(new PanModeClickListener(this, 3))
                    .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_baseline_remove_white_48dp))
                            .build())
                    .build();
            actionBuilder.addAction(action);

            action = new Action.Builder()
                    .setOnClickListener(new PanModeClickListener(this, 4))
                    .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_add_white_48dp))
                            .build())
                    .build();
            actionBuilder.addAction(action);

            builder.setMapActionStrip(actionBuilder.build());
            // The pan mode listener is set inside the same API level check as the map strip.
            builder.setPanModeListener(new InsetsListener(16));
        }
        return builder.build();
    }
}
