package com.altevo.navigator.auto;

import android.os.Handler;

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

import com.altevo.navigator.search.Search;
import com.altevo.navigator.search.SearchResult;
import com.altevo.navigator.search.SearchResults;
import com.altevo.navigator.utils.IntentParser;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

/**
 * Searches a destination by text (addresses first, then other places near the search position);
 * a result picked becomes the destination. Geo intents with several results list them here too.
 */
public class SearchScreen extends Screen implements SearchTemplate.SearchCallback
{
    public final NavigatorSession session;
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
        if (resultsReady)
            builder.setLoading(false).setItemList(resultList);
        else
            builder.setLoading(searchText != null && !searchText.isEmpty());
        return builder.build();
    }

    /** Shows the results (from any thread). */
    public final void showResults()
    {
        new Handler(getCarContext().getMainLooper()).post(this::invalidate);
    }

    @Override
    public void onSearchTextChanged(@NonNull String text)
    {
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
        searchText = text;
        resultsReady = false;
        session.handleAction("ACTION_SET_POSITION_FOR_SEARCHING");
        int limit = getCarContext().getCarService(ConstraintManager.class).getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_LIST);
        invalidate();
        new Thread(() -> {
            ArrayList<SearchResult> found = new ArrayList<>();
            SearchResults addresses = Search.getInstance().lineSearch(query, false);
            found.addAll(addresses.items);
            SearchResults places = Search.getInstance().lineSearch(query, true);
            found.addAll(places.items);
            ItemList.Builder list = new ItemList.Builder()
                    .setNoItemsMessage(getCarContext().getString(R.string.search_again));
            for (int i = 0; i < found.size() && i < limit; i++)
            {
                SearchResult r = found.get(i);
                IntentParser.IntentData data = new IntentParser.IntentData(r.longitude, r.latitude, 0,
                        r.title != null && !r.title.isEmpty() ? r.title : r.name, true, IntentParser.IntentDataPack.NavigateAction.NONE);
                Row.Builder row = new Row.Builder().setTitle(data.name);
                if (r.details != null && !r.details.isEmpty())
                    row.addText(r.details);
                row.setOnClickListener(new SearchScreenClickListener(this, data, 2));
                list.addItem(row.build());
            }
            // the results shown are those of the last text submitted
            if (text.equals(searchText))
            {
                resultList = list.build();
                resultsReady = true;
                showResults();
            }
        }, "MF Auto search").start();
    }
}
