/*
 * Runs a text search in a SearchTemplate. Submitting starts a worker thread that picks the engine
 * stored in preferences, checks that it may be used, and collects its results. It turns up to the
 * host's list limit of them into rows, each carrying an IntentData for SearchScreenClickListener.
 * Results reach the screen through resultList and resultsReady, and are shown by invalidating on
 * the main looper. A result whose text is no longer the latest submitted is dropped.
 */
package com.altevo.navigator.auto;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.model.Template;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.search.AutocompleteItem;
import com.altevo.navigator.search.engine.SearchEngineBase;
import com.altevo.navigator.search.engine.SearchEngineGoogle;
import com.altevo.navigator.search.engine.SearchEngineGoogleAutocomplete;
import com.altevo.navigator.search.engine.SearchEngineHere;
import com.altevo.navigator.search.engine.SearchEngineHereAutocomplete;
import com.altevo.navigator.search.engine.SearchEngineLoogle;
import com.altevo.navigator.search.engine.SearchInterface;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator.utils.IntentParser;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches a destination by text (addresses first, then other places near the search position);
 * a result picked becomes the destination. Geo intents with several results list them here too.
 */
public class SearchScreen extends Screen implements SearchTemplate.SearchCallback
{
    public final NavigatorSession session;
    /**
     * Holds the untrimmed text last submitted, or the blank text last typed; the worker compares
     * against it.
     */
    public String searchText;
    public ItemList resultList;
    /** resultList holds the results of searchText. */
    public boolean resultsReady;

    public SearchScreen(CarContext carContext, NavigatorSession session)
    {
        super(carContext);
        this.session = session;
    }

    @NonNull
    @Override
    public Template onGetTemplate()
    {
        // The keyboard opens by default only while no results are ready, so a returned list hides
        // it. The strip's button carries click code 1, which opens the engine choice.
        SearchTemplate.Builder builder = new SearchTemplate.Builder(this)
                .setHeaderAction(Action.BACK)
                .setShowKeyboardByDefault(!resultsReady)
                .setSearchHint(getCarContext().getString(R.string.search))
                .setActionStrip(new ActionStrip.Builder()
                        .addAction(new Action.Builder()
                                .setTitle(getCarContext().getString(R.string.search_engine))
                                .setOnClickListener(new SearchScreenClickListener(this, null, 1))
                                .build())
                        .build());
        if (searchText != null)
            builder.setInitialSearchText(searchText);
        // Loading shows only when a non-empty text is waiting; a null or empty text without
        // results shows an idle template.
        if (resultsReady)
            builder.setLoading(false).setItemList(resultList);
        else
            builder.setLoading(searchText != null && !searchText.isEmpty());
        return builder.build();
    }

    /** Shows the results (from any thread). */
    public final void showResults()
    {
        // invalidate must run on the main thread, and posting to the car context's main looper
        // lets the worker thread call this method.
        new Handler(getCarContext().getMainLooper()).post(this::invalidate);
    }

    @Override
    public void onSearchTextChanged(@NonNull String text)
    {
        // Only a blank text acts here, clearing the list to an empty ready result. Typed text
        // starts no search; searching happens only on submit.
        if (text.trim().isEmpty())
        {
            searchText = text;
            resultsReady = true;
            resultList = new ItemList.Builder().build();
            showResults();
        }
    }

    @Override
    public void onSearchSubmitted(@NonNull String text)
    {
        String query = text.trim();
        if (query.isEmpty())
            return;
        // The untrimmed text is stored because the worker compares its own untrimmed text against
        // this field.
        searchText = text;
        resultsReady = false;
        // The session is asked to set the search position before the worker starts.
        session.handleAction("ACTION_SET_POSITION_FOR_SEARCHING");
        // The host's list limit is read here, before the thread starts, and caps the rows built
        // below.
        int limit = getCarContext().getCarService(ConstraintManager.class).getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_LIST);
        // The template is redrawn at once, so the loading state shows while the worker runs.
        invalidate();
        // The default key, like any key not matched below, falls through to SearchEngineLoogle.
        String key = PreferenceManager.getDefaultSharedPreferences(getCarContext())
                .getString(getCarContext().getString(R.string.cfg_current_search_engine), "search_engine_mpfc");
        new Thread(() -> {
            // the engine chosen in the car, as the phone's address search picks it, with its purchase check
            Context context = getCarContext();
            SearchEngineBase engine;
            switch (key)
            {
                case "search_engine_autocomplete": engine = new SearchEngineGoogleAutocomplete(); break;
                case "search_engine_google": engine = new SearchEngineGoogle(null); break;
                case "search_engine_here_autocomplete": engine = new SearchEngineHereAutocomplete(context); break;
                case "search_engine_here": engine = new SearchEngineHere(context, null); break;
                default: engine = new SearchEngineLoogle(null); break;
            }
            Flavors.SearchEngineStatus status = engine.getStatus(context);
            // && binds tighter than ||. An ENABLED_ALWAYS engine is available outright;
            // ENABLED_WHEN_PURCHASED also needs the HERE provider and the HERE subscription. Any
            // other status means unavailable.
            boolean available = status == Flavors.SearchEngineStatus.ENABLED_ALWAYS || status == Flavors.SearchEngineStatus.ENABLED_WHEN_PURCHASED
                    && engine.getProvider().equals("HERE") && NavigatorApplication.instance.billingHelper().hasSubscription(context, "subscription_here");
            ArrayList<Object> found = new ArrayList<>();
            // Predictions the engine pushes through this receiver are added to found, alongside
            // what search and searchAdditional return.
            engine.predictionReceiver = new SearchEngineBase.PredictionReceiver()
            {
                @Override
                public void onPredictions(List predictions) { found.addAll(predictions); }

                @Override
                public void onNoPredictions() { }
            };
            // An unavailable engine runs no search, so the empty list shows the not-purchased
            // message instead of search-again.
            if (available)
            {
                found.addAll(((SearchInterface) engine).search(context, query));
                found.addAll(((SearchInterface) engine).searchAdditional(context, query));
            }
            ItemList.Builder list = new ItemList.Builder().setNoItemsMessage(context.getString(available ? R.string.search_again : R.string.google_market_search_not_purchased));
            // i walks every result while rows counts only the rows added, so skipped entries do
            // not use up the limit. With limit 6 and two skipped entries among the first eight,
            // rows reaches 6 after i = 7.
            for (int i = 0, rows = 0; i < found.size() && rows < limit; i++)
            {
                String name, details;
                double lon, lat;
                if (found.get(i) instanceof AutocompleteItem)
                {
                    AutocompleteItem p = (AutocompleteItem) found.get(i);
                    if (!p.provider.equals("HERE"))
                        continue;   // a Google prediction has no coordinates
                    name = p.title; details = p.subtitle; lon = p.longitude; lat = p.latitude;
                }
                else
                {
                    Address a = (Address) found.get(i);
                    SearchEngineBase.Type type = SearchEngineBase.getType(a);
                    // Entries typed SEPARATOR or BUTTON get no row.
                    if (type == SearchEngineBase.Type.SEPARATOR || type == SearchEngineBase.Type.BUTTON)
                        continue;
                    name = a.getAddressLine(0); details = a.getAddressLine(1); lon = a.getLongitude(); lat = a.getLatitude();
                }
                // Coordinates become integers as degrees times 3,600,000, rounded; longitude 14.42
                // gives 51,912,000.
                IntentParser.IntentData data = new IntentParser.IntentData((int) Math.round(lon * 3600000), (int) Math.round(lat * 3600000), 0,
                        name, true, IntentParser.IntentDataPack.NavigateAction.NONE);
                Row.Builder row = new Row.Builder().setTitle(data.name);
                if (details != null && !details.isEmpty())
                    row.addText(details);
                // Click code 2 carries this row's IntentData to the listener.
                row.setOnClickListener(new SearchScreenClickListener(this, data, 2));
                list.addItem(row.build());
                rows++;
            }
            // the results shown are those of the last text submitted
            if (text.equals(searchText))
            {
                // The list is stored before the ready flag is set and showResults is called.
                resultList = list.build();
                resultsReady = true;
                showResults();
            }
        }, "MF Auto search").start();
    }
}
