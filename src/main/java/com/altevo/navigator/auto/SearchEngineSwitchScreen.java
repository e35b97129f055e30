/*
 * Shows a list of search-engine choices on the car screen and marks the current one as selected.
 * Each build clears engineKeys and refills it in row order, so a selected row index maps to the
 * key at the same index. The first option is always listed; the Google pair and the HERE pair are
 * added only when their provider status is not DISABLED. Selection events go to an
 * ItemSelectListener built with this screen.
 */
package com.altevo.navigator.auto;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

import unnamed.ItemSelectListener;

public class SearchEngineSwitchScreen extends Screen {
    public final String selectedEngine;
    /**
     * Preference keys parallel to the list rows. Rebuilt on every onGetTemplate call, so it always
     * matches the last template built.
     */
    public final ArrayList engineKeys = new ArrayList();

    public SearchEngineSwitchScreen(@NonNull CarContext carContext, String selectedEngine) {
        super(carContext);
        this.selectedEngine = selectedEngine;
    }

    @NonNull
    @Override
    public final Template onGetTemplate() {
        ListTemplate.Builder builder = new ListTemplate.Builder();

        ItemList.Builder listBuilder = new ItemList.Builder();
        // Cleared first, so repeated builds do not append duplicate keys and shift the index
        // mapping.
        engineKeys.clear();
        listBuilder.addItem(createRow(getCarContext().getString(R.string.search_engine_prefer_altevo)));
        engineKeys.add("search_engine_mpfc");

        // Each enabled provider adds two rows and two keys in the same order, keeping rows and
        // keys the same length.
        if (Flavors.getGoogleSearchEngineStatus(getCarContext()) != Flavors.SearchEngineStatus.DISABLED) {
            listBuilder.addItem(createRow(getCarContext().getString(R.string.search_engine_google_autocomplete)));
            engineKeys.add("search_engine_autocomplete");

            listBuilder.addItem(createRow(getCarContext().getString(R.string.search_engine_prefer_google)));
            engineKeys.add("search_engine_google");
        }
        if (Flavors.getHereSearchEngineStatus(getCarContext()) != Flavors.SearchEngineStatus.DISABLED) {
            listBuilder.addItem(createRow(getCarContext().getString(R.string.search_engine_here_autocomplete)));
            engineKeys.add("search_engine_here_autocomplete");

            listBuilder.addItem(createRow(getCarContext().getString(R.string.search_engine_here)));
            engineKeys.add("search_engine_here");
        }

        listBuilder.setOnSelectedListener(new ItemSelectListener(this, 26));
        // indexOf gives -1 when selectedEngine matches none of the listed keys, for example one
        // whose provider is disabled; the first row is selected then.
        listBuilder.setSelectedIndex(Math.max(0, engineKeys.indexOf(selectedEngine)));
        builder.setSingleList(listBuilder.build());

        builder.setTitle(getCarContext().getString(R.string.search_engine));
        builder.setHeaderAction(Action.BACK);
        return builder.build();
    }

    /**
     * Rows carry only a title; the list holds the selection, not the rows.
     */
    public static Row createRow(@NonNull String title) {
        Row.Builder builder = new Row.Builder();
        builder.setTitle(title);
        return builder.build();
    }
}
