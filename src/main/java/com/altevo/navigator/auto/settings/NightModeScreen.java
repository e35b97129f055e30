/*
 * Shows a car-screen list for choosing the night mode, with the stored preference pre-selected.
 * The constructor reads the row labels and their preference values from two string-array resources
 * and finds the current value's position once. onGetTemplate then builds a single-section list
 * from that fixed index, so a preference changed elsewhere shows only on a new instance.
 */
package com.altevo.navigator.auto.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.Header;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.SectionedItemList;
import androidx.car.app.model.Template;

import com.altevo.navigator_pro_truck.R;

import java.util.Arrays;

import unnamed.ItemSelectListener;

public class NightModeScreen extends Screen
{
    public final CarContext carContext;
    /**
     * Used in parallel with values: the row at index i is labelled names[i], and selectedIndex is
     * found in values, so both arrays must keep the same order.
     */
    public final String[] names;
    public final String[] values;
    public final int selectedIndex;

    public NightModeScreen(CarContext carContext)
    {
        super(carContext);
        this.carContext = carContext;
        this.names = carContext.getResources().getStringArray(R.array.app_night_mode_names);
        this.values = carContext.getResources().getStringArray(R.array.app_night_mode_values);

        SharedPreferences sharedCfg = PreferenceManager.getDefaultSharedPreferences(carContext);
        String currentNightMode = sharedCfg.getString(carContext.getString(R.string.cfg_night_mode), "auto");
        // The preference defaults to "auto" when unset. indexOf gives -1 if the stored string is
        // not in values; the first row is selected then.
        this.selectedIndex = Arrays.asList(this.values).indexOf(currentNightMode);
    }

    @Override
    public final Template onGetTemplate() {
        ListTemplate.Builder templateBuilder = new ListTemplate.Builder();
        ItemList.Builder listBuilder = new ItemList.Builder();

        // Exactly three rows are built, so names must hold at least three entries or this throws
        // ArrayIndexOutOfBoundsException; entries past the third are never shown.
        ItemList itemList = listBuilder.addItem(new Row.Builder().setTitle(this.names[0]).build())
                .addItem(new Row.Builder().setTitle(this.names[1]).build())
                .addItem(new Row.Builder().setTitle(this.names[2]).build())
                .setOnSelectedListener(new ItemSelectListener(this, 21))
                .setSelectedIndex(Math.max(0, this.selectedIndex)).build();
        templateBuilder.addSectionedList(SectionedItemList.create(itemList, this.carContext.getString(R.string.night_mode)));

        // The header gets the localized settings title and a back action, so the host can pop this
        // screen.
        Template template =templateBuilder
                .setHeader(new Header.Builder().setTitle(this.carContext.getString(R.string.settings_activity_name)).setStartHeaderAction(Action.BACK).build())
        .build();
        return template;
    }
}
