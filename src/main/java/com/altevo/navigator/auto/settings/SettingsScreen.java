/*
 * Builds the root settings screen for the car display as a list template with two sections. Each
 * section holds one browsable row, map management and night mode. A click hands this screen and a
 * fixed number to a ScreenClickListener, which does the navigation. When the screen observes a
 * lifecycle, onCreate asks the host to rebuild the template.
 */
package com.altevo.navigator.auto.settings;

import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.SectionedItemList;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.auto.NavigatorSession;
import com.altevo.navigator_pro_truck.R;

import unnamed.ScreenClickListener;

public class SettingsScreen extends Screen implements DefaultLifecycleObserver
{
    public NavigatorSession session;

    public SettingsScreen(@NonNull CarContext carContext)
    {
        super(carContext);
    }

    @NonNull
    @Override
    public final Template onGetTemplate()
    {
        ListTemplate.Builder templateBuilder = new ListTemplate.Builder();
        ItemList.Builder listBuilder = new ItemList.Builder();

        // Browsable marks the row as leading to another screen; the listener gets code 1 here and
        // 0 for the night-mode row, so these numbers must stay in step with what
        // ScreenClickListener expects.
        Row rowMapManager = new Row.Builder()
                .setTitle(getCarContext().getString(R.string.menu_map_manager_download))
                .setBrowsable(true)
                .setImage(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_map_white_48dp)).build())
                .setOnClickListener(new ScreenClickListener(this, 1))
                .build();

        listBuilder.addItem(rowMapManager);
        SectionedItemList sectionMapManager = SectionedItemList.create(listBuilder.build(), getCarContext().getString(R.string.map_manager));
        templateBuilder.addSectionedList(sectionMapManager);

        // A second builder is needed because listBuilder was already built into the map-manager
        // section; each section wraps its own ItemList.
        ItemList.Builder appearanceListBuilder = new ItemList.Builder();
        Row rowNightMode = new Row.Builder()
                .setTitle(getCarContext().getString(R.string.night_mode))
                .setBrowsable(true)
                .setImage(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_theme_light_dark_36dp)).build())
                .setOnClickListener(new ScreenClickListener(this, 0))
                .build();
        appearanceListBuilder.addItem(rowNightMode);
        SectionedItemList appearanceSection = SectionedItemList.create(appearanceListBuilder.build(), getCarContext().getString(R.string.pref_map_customisation));
        templateBuilder.addSectionedList(appearanceSection);

        // The header is set through setHeaderAction and setTitle on the template builder, unlike
        // NightModeScreen, which uses a Header object.
        Template template = templateBuilder.setHeaderAction(Action.BACK).setTitle(getCarContext().getString(R.string.settings_activity_name)).build();
        return template;
    }

    @Override
    public final void onCreate(@NonNull LifecycleOwner owner)
    {
        // Both return values are discarded, so these two calls only have whatever side effects
        // their own code has.
        PreferenceManager.getDefaultSharedPreferences(getCarContext());
        NavigatorApplication.getInstance();
        // invalidate asks the host to call onGetTemplate again, so the list is rebuilt once the
        // screen is created.
        invalidate();
    }
}
