/*
 * Drives an address search screen: onCreateView wires typed, spoken and tapped input into either
 * startSearch, which runs one query on a new thread, or scheduleSearch, which delays an
 * autocomplete query on a Timer so fast typing sends only the latest text. setSearchEngine builds
 * the engine from a stored key, releases the previous one and records whether the engine and its
 * second-level engine may be used; both search paths check those flags before querying.
 * updateAdapter chooses which list backs the ListView (history, results or predictions), then
 * calls updateVisibility, which uses searchStatus to show or hide the list, the placeholder, the
 * empty view and the progress bar. While Core is not ready the engine key waits in
 * pendingEngineKey until onMapProviderChanged applies it, and a chosen result is moved to the
 * front of the saved history and handed to the map screen.
 */
package com.altevo.navigator.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.Core;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.navigator.search.engine.RetroSearch;
import com.altevo.navigator.search.engine.SearchEngineBase;
import com.altevo.navigator.search.engine.SearchEngineGoogle;
import com.altevo.navigator.search.engine.SearchEngineGoogleAutocomplete;
import com.altevo.navigator.search.engine.SearchEngineHere;
import com.altevo.navigator.search.engine.SearchEngineHereAutocomplete;
import com.altevo.navigator.search.engine.SearchEngineHereBase;
import com.altevo.navigator.search.engine.SearchEngineLoogle;
import com.altevo.navigator.utils.ButtonImage;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.ContextMenu;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator.utils.UIUtils;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import com.altevo.navigator.preferences.SettingsActivity;
import com.altevo.navigator.preferences.SettingsSearchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for result and history rows through onItemClick, and reacts to map
 * provider changes; onCreate and onActivityCreated retain one instance across activity recreation.
 */
public class SearchCenterAddressFragment extends Fragment implements Core.InitListener, AdapterView.OnItemClickListener, Search.MapProviderChangedListener
{
    /**
     * Keys under which engines are stored. setSearchEngine matches every entry except the first,
     * which, like any unknown key, falls to its default branch and builds RetroSearch.
     */
    public static final String[] searchEngineKeys = {
        "search_engine_mpfc_old",   // retro search
        "search_engine_mpfc",       // mpfc search
        "search_engine_autocomplete",
        "search_engine_google",
        "search_engine_here_autocomplete",
        "search_engine_here",
    };

    /**
     * Which adapter currently backs listView; updateAdapter compares the wanted type with this to
     * skip needless adapter swaps.
     */
    public enum AdapterType
    {
        ADAPTER_SEARCH_RESULTS,
        ADAPTER_SEARCH_HISTORY,
        ADAPTER_PREDICTIONS         // used with autocomplete search engines
    }

    /** Current search engine key. If no Core instance is available, we have to keep it in
     * a separate variable, because getting search engine object fails when there is no Core instance. */
    public String pendingEngineKey = null;

    /** Currently used search engine. */
    public SearchEngineBase searchEngine = null;

    /** If user has the search engine that is currently used. */
    public boolean engineAvailable = false;
    /** If user has the second-level search engine. */
    public boolean secondEngineAvailable = false;

    /** We don't want to repeat the search query when used settled at the same text, so we save the last
     * query used here. */
    public String lastQuery = null;

    public boolean pendingSearch = false;

    /** Text input to filter the search results */
    public EditText inputEdit;
    public boolean searchPending;
    public ButtonImage searchButton;
    public ButtonImage speakButton;
    public ButtonImage switchEngineButton;
    public ButtonImage helpButton;

    /** Place where to show either the history or search engine results - or nothing. */
    public ListView listView;
    /**
     * Starts as null, so the first updateAdapter call with a non-retro engine always binds an
     * adapter even without forceUpdate; onItemClick also reads it to decide whether to offer
     * removal from history.
     */
    public AdapterType adapterType;

    /** ListView of results when using retro search engine. */
    public ListView listViewOld;

    public ProgressBar progressBar;

    /** The visibility is controlled via searching panel. */
    public ConstraintLayout searchingPanel;
    public ConstraintLayout searchLayout;


    /** Google logo, shown when the search engine uses Google. */
    public ImageView googleMark;

    /** Status of current search (what is currently shown in the list or close to be shown). */
    public enum SearchResultsStatus
    {
        SEARCH_NOT_STARTED,     /* The default after showing the window, or when no search has been started for the current input. */
        SEARCH_IN_PROGRESS,     /* A search query is running. */
        SEARCH_SUCCESS,
        SEARCH_NO_RESULTS
    }
    /**
     * Written by startSearch, setSearchEngine and read by updateVisibility; this class never sets
     * SEARCH_SUCCESS or SEARCH_NO_RESULTS itself.
     */
    public SearchResultsStatus searchStatus = SearchResultsStatus.SEARCH_NOT_STARTED;



    /** The inflated "Please type to search" view stub */
    public ViewStub typeToSearchStub;

    /** Used for autocomplete search results */
    public SearchCenterPredictionAdapter predictionAdapter;

    /** Adapter for search results. */
    public SearchCenterAddressAdapter resultsAdapter;

    public List searchHistory = new ArrayList<>();
    /** The rows of the last search (Address). */
    public List results = new ArrayList<>();

    /** Search history items shown in the history list. */
    public ArrayList searchHistoryItems = new ArrayList<>();

    /** Timer used so that many queries don't get posted while user writes. */
    public Timer searchTimer = null;

    /** Timer locking object. */
    public final Object timerLock = new Object();

    /** Search window can be hidden and shown back again. To make sure to send location only when needed,
     *  we just use this flag. */
    public boolean searchInitialized = false;


    /** Send current location and user position to the search engine. */
    public final void updateSearchLocation()
    {
        // Nothing is sent until Core is ready, and after the first send the flag turns later calls
        // from onActivityCreated or onMapProviderChanged into no-ops.
        if ((searchInitialized == false) && (Core.isReady() == true))
        {
            Search search = Search.getInstance();
            Location location = GPS2.getInstance(getContext()).getLocation();
            search.clearState();
            search.setPosition(MapViewCache.width, MapViewCache.height);
            if (location != null)
                search.setPosition((int)(location.getLongitude() * 3600000), (int)(location.getLatitude() * 3600000));
            searchInitialized = true;
        }
    }


    @Override
    public final void onMapProviderChanged()
    {
        // Re-registers this fragment as the Search listener, since onDestroy clears that field.
        Search.getInstance().listener = this;

        // Without a view there are no widgets to refresh, so only the search location below is
        // updated.
        if (getView() != null)
        {
            // Reload the history
            SearchHistory searchHistory = SearchHistory.getInstance();
            //noinspection ConstantConditions
            searchHistoryItems = searchHistory.loadHistory(NavigatorApplication.instance.getBaseContext());

            // Re-set the engine, reload the data
            SearchEngineBase engine = searchEngine;
            // Uses the live engine's key, or the key stored while Core was not ready;
            // setSearchEngine builds a fresh engine object even for the same key and releases the
            // old one.
            String engineKey = engine != null ? engine.getKey() : pendingEngineKey;
            setSearchEngine(engineKey);
            // Forced so the list is rebound to the reloaded history even when the adapter type has
            // not changed.
            updateAdapter(true);
        }
        updateSearchLocation();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Retaining the instance keeps the engine, timer and other fields across activity
        // recreation; the init listener registered below is removed again in onDestroy.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        Core.addInitListener(this);
    }


    @Override
    public final void onDestroy()
    {
        Core.removeInitListener(this);
        if (Search.instance != null)
            Search.getInstance().listener = null;
        // The second-level engine is released before the main one, the same order setSearchEngine
        // uses for the engine it replaces.
        if (searchEngine != null)
        {
            if (searchEngine.parent != null)
                searchEngine.parent.release();
            searchEngine.release();
        }
        // Cancelling under timerLock avoids racing scheduleSearch, which swaps the timer under the
        // same lock; a cancelled Timer does not run its pending task.
        synchronized (timerLock)
        {
            if (searchTimer != null)
            {
                searchTimer.cancel();
                searchTimer = null;
            }
        }
        super.onDestroy();
    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        updateSearchLocation();
    }


    /**
     * Request code that onActivityResult matches to recognise speech recognizer results.
     */
    static final int REQUEST_CODE_VOICE = 100;


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CODE_VOICE) && (data != null))
        {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first transcript is used; a missing or empty list, a cancelled recognition
            // or another request code reaches the superclass instead.
            if ((results != null) && (results.size() >= 1))
            {
                // setText fires the TextWatcher, so scheduleSearch runs as well. For a
                // non-autocomplete engine that only refreshes the adapter and the startSearch call
                // below does the query; for an autocomplete engine startSearch returns at once and
                // the scheduled query runs instead.
                inputEdit.setText(results.get(0));
                startSearch(inputEdit.getText().toString(), false);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_searchcenter_address, container,false);

        // For when we need to determine if we are in dark or light mode.
        Context context = getContext();
        // Dark styling is the default; without a context isDay stays false.
        boolean isDay = false;
        if (context != null)
            isDay = UIUtils.isDayTheme(context);
        searchLayout = (ConstraintLayout) layout.findViewById(R.id.llh_search);
        searchLayout.setBackgroundColor(getContext().getColor(android.R.color.transparent));

        inputEdit = (EditText) layout.findViewById(R.id.inputEdit);
        inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        inputEdit.setSingleLine();
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                // Returning true consumes the editor action even when nothing is searched because
                // there is no engine or the text is blank; other action ids return false and get
                // the default handling.
                if (    (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) ||
                        (actionId == EditorInfo.IME_ACTION_SEARCH))
                {
                    if (searchEngine == null)
                        return true;

                    if (inputEdit.getText().toString().trim().isEmpty())
                        return true;

                    // Autocomplete engines take the delayed timer path; other engines query at
                    // once, and startSearch drops the query if the trimmed text equals lastQuery.
                    if (searchEngine.isAutocomplete() == true)
                        scheduleSearch(inputEdit.getText().toString().trim());
                    else
                        startSearch(inputEdit.getText().toString().trim(), false);
                    return true;
                }
                return false;
            }
        });

        inputEdit.requestFocus();

        inputEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Every edit, including the setText done for voice input, reaches scheduleSearch
                // with the untrimmed text; scheduleSearch trims only for its own checks.
                scheduleSearch(editable.toString());
            }
        });


        inputEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the field rebinds the list only if the wanted adapter type has changed;
                // autocomplete engines rely on this, since their scheduleSearch never touches the
                // adapter.
                updateAdapter(false);
            }
        });

        searchPending = false;

        int generalIconGrey = getContext().getColor(R.color.icon_grey);

        // Used by the search button; it always passes recheck false, so the main engine's purchase
        // state is the one checked.
        View.OnClickListener searchClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String query = inputEdit.getText().toString().trim();
                startSearch(query, false);
            }
        };

        searchButton = (ButtonImage) layout.findViewById(R.id.search);
        searchButton.setOnClickListener(searchClickListener);
        // The day theme tints icons grey, while the night theme keeps their own colours.
        if (isDay)
            searchButton.setColorFilter(generalIconGrey, PorterDuff.Mode.SRC_IN);

        // speak button
        speakButton = (ButtonImage) layout.findViewById(R.id.speak);
        if (isDay)
            speakButton.setColorFilter(generalIconGrey, PorterDuff.Mode.SRC_IN);
        speakButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Asks the system speech recognizer for free-form text; the transcript comes back
                // through onActivityResult under REQUEST_CODE_VOICE.
                Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                startActivityForResult(voiceIntent, REQUEST_CODE_VOICE);
            }
        });

        helpButton = (ButtonImage) layout.findViewById(R.id.help_button);

        helpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Flavors.showHelpDialog(getActivity());
            }
        });

        listViewOld = (ListView) layout.findViewById(R.id.listViewOld);

        // adapter for old address search
        resultsAdapter = new SearchCenterAddressAdapter(getActivity());

        // adapter for address history (default and used with all search engines)
        historyAdapter = new SearchCenterAddressAdapter(getActivity());

        // adapter for autocomplete
        FragmentActivity activity = getActivity();
        // Starts with no suggestions and is bound only when updateAdapter chooses
        // ADAPTER_PREDICTIONS.
        predictionAdapter = new SearchCenterPredictionAdapter();
        predictionAdapter.suggestions = null;
        predictionAdapter.activity = activity;

        searchingPanel = (ConstraintLayout) layout.findViewById(R.id.searchingPanel);

        // Setup listView
        listView = (ListView) layout.findViewById(R.id.listView);
        listView.setDivider(null); // get rid of dark / light lines on items' edges
        listView.setDividerHeight(0); // get rid of dark / light lines on items' edges


        // Initialize view stub from the xml layout
        typeToSearchStub = (ViewStub) layout.findViewById(R.id.type_to_search);
        // Inflate the stub
        View stubInflater = typeToSearchStub.inflate();
        ImageView typeToSearchIv = (ImageView) stubInflater.findViewById(R.id.typeToSearchIv);
        TextView typeToSearchTv = (TextView) stubInflater.findViewById(R.id.typeToSearchTv);
        if (isDay)
        {
            typeToSearchIv.setColorFilter(generalIconGrey, PorterDuff.Mode.SRC_IN);
            typeToSearchTv.setTextColor(getContext().getColor(android.R.color.black));
        }
        // Tapping the placeholder icon moves focus back to the input field.
        typeToSearchIv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                inputEdit.requestFocus();
            }
        });

        // We don't show empty view initially
        emptyView = layout.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // Setup progress bar
        progressBar = (ProgressBar) layout.findViewById(R.id.progress);
        // Stays hidden until setInputsEnabled(true) shows it during a search.
        progressBar.setVisibility(View.INVISIBLE);
        if (!isDay)
        {
            progressBar.getIndeterminateDrawable().setColorFilter(getContext().getColor(R.color.white_80), PorterDuff.Mode.SRC_IN);
        }

        // Google mark
        googleMark = (ImageView) layout.findViewById(R.id.googleMark);

        // Load search history items
        if (Core.isReady())
        {
            // History can only be loaded once Core is ready; otherwise the list stays empty until
            // onMapProviderChanged reloads it.
            SearchHistory searchHistory = SearchHistory.getInstance();
            //noinspection ConstantConditions
            searchHistoryItems = searchHistory.loadHistory(NavigatorApplication.instance.getBaseContext());
        }

        // Change search engine button.
        switchEngineButton = (ButtonImage) layout.findViewById(R.id.switch_search_engine);
        switchEngineButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        switchEngineButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SettingsSearchFragment.showMenu(SearchCenterAddressFragment.this, switchEngineButton);
            }
        });

        // The stored key defaults to an empty string, which setSearchEngine treats like any
        // unknown key and maps to RetroSearch.
        String currentEngine = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getString(R.string.cfg_current_search_engine), "");
        if (currentEngine == null)
            currentEngine = "search_engine_mpfc_old";
        // A stored Google or HERE key whose provider status is DISABLED falls back to the retro
        // key, e.g. a saved search_engine_here with HERE disabled becomes search_engine_mpfc_old.
        if (currentEngine.equals("search_engine_google") || currentEngine.equals("search_engine_autocomplete"))
        {
            if (Flavors.getGoogleSearchEngineStatus(getContext()) == Flavors.SearchEngineStatus.DISABLED)
                currentEngine = "search_engine_mpfc_old";
        }
        else if (currentEngine.equals("search_engine_here") || currentEngine.equals("search_engine_here_autocomplete"))
        {
            if (Flavors.getHereSearchEngineStatus(getContext()) == Flavors.SearchEngineStatus.DISABLED)
                currentEngine = "search_engine_mpfc_old";
        }
        // setSearchEngine needs Core, so before Core is ready the key is only remembered and
        // searchEngine stays null, which makes the updateAdapter call below return at once.
        if (Core.isReady())
            setSearchEngine(currentEngine);
        else
            pendingEngineKey = currentEngine;

        updateAdapter(true);
        return layout;
    }


    /** Sets search engine to the one that corresponds to the specified key. */
    public final void setSearchEngine(String key)
    {
        Context context = getContext();
        // Without an attached context nothing changes, including the current engine.
        if (context == null)
            return;

        SearchEngineBase previousEngine = searchEngine;
        // The key must not be null, because a switch on a null String throws NullPointerException;
        // any key not listed here, including search_engine_mpfc_old, builds RetroSearch.
        switch (key)
        {
            case "search_engine_autocomplete":
                searchEngine = new SearchEngineGoogleAutocomplete();
                break;
            case "search_engine_here_autocomplete":
                searchEngine = new SearchEngineHereAutocomplete(context);
                break;
            case "search_engine_google":
                searchEngine = new SearchEngineGoogle(new SearchEngineLoogle(null));
                break;
            case "search_engine_here":
                searchEngine = new SearchEngineHere(context, new SearchEngineLoogle(null));
                break;
            case "search_engine_mpfc":
                SearchEngineBase subEngine = null;
                // For this key the wrapped engine is Google when Google's status is not DISABLED,
                // otherwise HERE under the same test, otherwise none.
                if (Flavors.getGoogleSearchEngineStatus(context) != Flavors.SearchEngineStatus.DISABLED)
                    subEngine = new SearchEngineGoogle(null);

                else if (Flavors.getHereSearchEngineStatus(context) != Flavors.SearchEngineStatus.DISABLED)
                    subEngine = new SearchEngineHere(context, null);
                searchEngine = new SearchEngineLoogle(subEngine);
                break;
            default:
                searchEngine = new RetroSearch(this, listViewOld);
                break;
        }
        // The old engine and its parent are released only after the new engine exists, so a
        // constructor that throws leaves the old engine in place.
        if (previousEngine != null)
        {
            if (previousEngine.parent != null)
                previousEngine.parent.release();
            previousEngine.release();
        }
        // Clearing lastQuery lets startSearch run the same text again on the new engine.
        lastQuery = null;
        searchEngine.predictionReceiver = new AutocompletePredictionReceiver(this);

        LogCore.instance.info("Search engine changed to '" + searchEngine.getName() + "'");

        // Check for subscription. What we need here to know if we can search without further checks.
        switch (searchEngine.getStatus(context).ordinal())
        {
            case 0:
                engineAvailable = true;
                break;
            case 1:
                if (searchEngine.getProvider().equals("HERE"))
                {
                    engineAvailable = NavigatorApplication.instance.billingHelper().hasSubscription(context, "subscription_here");
                    break;
                }
                // fall through
            default:
                engineAvailable = false;
                LogCore.instance.warning("Using disabled search engine " + searchEngine.getKey());
                return;
        }

        // The second-level search engine may exist. Let's check what purchase state it has.
        secondEngineAvailable = false;
        // The flag is reset before this check so that a previous engine's value cannot carry over;
        // startSearch reads it when recheck is true, and the same ordinal rule applies.
        if (searchEngine.parent != null)
        {
            switch (searchEngine.parent.getStatus(context).ordinal())
            {
                case 0:
                    secondEngineAvailable = true;
                    break;
                case 1:
                    if (searchEngine.parent.getProvider().equals("HERE"))
                    {
                        secondEngineAvailable = NavigatorApplication.instance.billingHelper().hasSubscription(context, "subscription_here");
                        break;
                    }
                    // fall through
                default:
                    secondEngineAvailable = false;
                    // Only the second-level engine is unavailable here, so the main engine's
                    // setup below still runs.
                    break;
            }
        }

        // Whether the day (light) theme is used.
        boolean isDay = UIUtils.isDayTheme(context);

        // In the day theme the switch button is only tinted and its background is left alone; in
        // the night theme the retro engine gets bordered backgrounds on the switch and help
        // buttons and other engines get none.
        if (isDay)
        {
            switchEngineButton.setColorFilter(context.getColor(R.color.icon_grey), PorterDuff.Mode.SRC_IN);
        }
        else
        {
            // Change background between search engines.
            if (searchEngine.getKey().equals("search_engine_mpfc_old"))
            {
                switchEngineButton.setBackground(context.getDrawable(R.drawable.rounded_square_bordered));
                helpButton.setBackground(context.getDrawable(R.drawable.rounded_square_bordered));
            }
            else
            {
                switchEngineButton.setBackground(null);
                helpButton.setBackground(null);
            }
        }

        //procedure to change background of the search layout when we switch the search engine.
        if (searchEngine.getKey().equals("search_engine_mpfc_old"))
        {
            // The retro engine has no rounded box behind the input; other engines get a light or
            // dark rounded background depending on the theme.
            searchLayout.setBackgroundColor(context.getColor(android.R.color.transparent));
        }
        else
        {
            if (isDay)
                searchLayout.setBackground(context.getDrawable(R.drawable.rounded_window_edittext_light));
            else
                searchLayout.setBackground(context.getDrawable(R.drawable.rounded_window_edittext_white_15));
        }
        // start search only if there already is some text inside
        if ((!inputEdit.getText().toString().trim().isEmpty()) && (searchEngine.isAutocomplete() == true))
            scheduleSearch(inputEdit.getText().toString());
        else
            searchStatus = SearchResultsStatus.SEARCH_NOT_STARTED;
    }


    /** Shows dialog asking to purchase some search engine. */
    public final void showPurchaseDialog(int message)
    {
        Context context = getContext();
        String title = getString(R.string.app_name);
        String msg = getString(message);
        String buttonYes = getString(R.string.buy);
        String buttonNo = getString(android.R.string.cancel);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Only the positive button acts, opening the purchase screen for
                // R.id.group_everything; any other button does nothing.
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        SettingsActivity.showPurchaseDialog(getActivity(), R.id.group_everything);
                        break;
                    default:;
                }
            }
        };

        CommonDlgs.createQuestionDialog(context, title, msg, buttonYes, buttonNo, null, listener).show();
    }


    /** Starts new thread for querying the search engine. When recheck is set, the purchase state
     * of the second-level search engine is checked instead of the main one. */
    public final void startSearch(String query, boolean recheck)
    {
        if (searchEngine == null)
            return;

        // Autocomplete engines are driven only by scheduleSearch, so calling this for them does
        // nothing.
        if (searchEngine.isAutocomplete() == true)
            return;

        // A non-recheck call whose trimmed text equals the trimmed lastQuery is dropped, e.g.
        // pressing search twice on "Main St " runs one query; recheck calls always go ahead.
        if ((recheck == false) && (lastQuery != null) && (lastQuery.trim().equals(query.trim()) == true))
            return;
        // lastQuery is stored before the purchase and network checks, so after one of them stops a
        // search the same text is dropped until the text changes or updateVisibility or
        // setSearchEngine clears lastQuery.
        lastQuery = query;

        // Check for subscription once again in case it was just paid and still not checked
        if ((engineAvailable == false) && (recheck == false)) checkSubscription();

        // With recheck the second-level engine must be usable, and otherwise the main engine; if
        // the relevant one is not, the purchase dialog appears in place of the search.
        if (((recheck) && (secondEngineAvailable == false)) || ((!recheck) && (engineAvailable == false)))
        {
            showPurchaseDialog(R.string.google_market_search_not_purchased);
            return;
        }
        // Engines that need the network ask the user to open wireless settings when there is no
        // connection; yes opens them and no does nothing.
        if ((searchEngine.worksOffline() == false) && (NavigatorApplication.instance.hasInternet() == false))
        {
            Context context = getContext();
            CommonDlgs.createYesNoDialog(context, R.string.app_name, R.string.text_question_connect_internet, new CommonDlgs.YesNo()
            {
                @Override
                public void yes() { Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS); startActivity(intent); }

                @Override
                public void no() { }
            }).show();
            return;
        }

        // The status is set before the thread starts, so updateVisibility shows progress and
        // disables input while the query runs.
        searchStatus = SearchResultsStatus.SEARCH_IN_PROGRESS;
        updateVisibility();

        // Each query gets a new thread, and recheck is passed through to SearchQueryRunnable.
        new Thread(new SearchQueryRunnable(this, recheck, query, 0), "MF SearchCenterAddressFragment::doSearch").start();
    }



    /** Schedule planned search, previously canceling anything already scheduled. */
    public final void scheduleSearch(String query)
    {
        if (searchEngine == null)
            return;

        // Non-autocomplete engines never query while the user types; they only rebind the list,
        // e.g. back to history when the text becomes empty.
        if (searchEngine.isAutocomplete() == false)
        {
            updateAdapter(false);
            return;
        }

        // Check for subscription once again in case it was just paid and the dialog appeared not updated.
        if (engineAvailable == false) checkSubscription();

        // An empty query skips the purchase and internet prompts but is still scheduled, so
        // clearing the text also sends an empty query after the delay.
        if ((engineAvailable == false) && (!query.trim().isEmpty()))
        {
            showPurchaseDialog(R.string.google_market_search_not_purchased);
            return;
        }

        if ((NavigatorApplication.instance.hasInternet() == false) && (!query.trim().isEmpty()))
        {
            Context context = getContext();
            CommonDlgs.createYesNoDialog(context, R.string.app_name, R.string.text_question_connect_internet, new CommonDlgs.YesNo()
            {
                @Override
                public void yes() { Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS); startActivity(intent); }

                @Override
                public void no() { }
            }).show();
            return;
        }

        // Each call cancels the pending timer and starts a new one with a 200 ms delay, so a query
        // runs only 200 ms after the last edit. For example, typing a, b and c quickly cancels the
        // first two tasks and queries only "abc".
        synchronized (timerLock)
        {
            if (searchTimer != null)
            {
                searchTimer.cancel();
            }
            searchTimer = new Timer();
            searchTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // The query runs directly on the Timer's own background thread rather than on
                    // a new thread.
                    new SearchQueryRunnable(SearchCenterAddressFragment.this, false, query, 0).run();
                }
            }, 200);
        }
    }



    public final void openMapResult(Address address, String action)
    {
        // The chosen result heads the search history (an equal earlier entry is dropped).
        for (int i = searchHistoryItems.size() - 1; i >= 0; i--)
        {
            Address h = (Address) searchHistoryItems.get(i);
            // Entries match by identity, or by an equal first address line together with exactly
            // equal coordinates; walking from the end keeps each removal from shifting indices not
            // yet visited.
            if (h == address || (java.util.Objects.equals(h.getAddressLine(0), address.getAddressLine(0))
                    && h.getLatitude() == address.getLatitude() && h.getLongitude() == address.getLongitude()))
                searchHistoryItems.remove(i);
        }
        searchHistoryItems.add(0, address);
        // History is saved only while the fragment is attached; the in-memory list is updated
        // either way.
        if (getContext() != null)
            SearchHistory.saveHistory(getContext(), searchHistoryItems);

        // Uses the same scaling of degrees times 3600000, truncated to int, as
        // updateSearchLocation, e.g. latitude 50.5 gives 181800000.
        int lat = (int)(address.getLatitude() * 3600000);
        int lon = (int)(address.getLongitude() * 3600000);

        String name = address.getAddressLine(0);
        // The first address line is passed as the place name, and the ResultCreator object is
        // constructed but not kept.
        new MapActivity.ResultCreator(getActivity(), action, lat, lon, -1, 0.0, name, null, true);
    }


    public final void showResultActions(final Address address)
    {
        // Action ids and names come from two arrays read in parallel, so the tapped index selects
        // the matching id; unlike onItemClick, this menu has no browse or history-removal rows.
        final String[] actionTags = getResources().getStringArray(R.array.result_actions_ids);
        String[] names = getResources().getStringArray(R.array.result_actions_names);
        ContextMenu.createContextMenu(getActivity(), address.getAddressLine(0), names, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                openMapResult(address, actionTags[which]);
            }

        }, null, R.drawable.ic_alert_question).show();
    }


    public SearchCenterAddressAdapter historyAdapter;

    public View emptyView;


    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // Reached only for history and results lists, because updateAdapter gives the prediction
        // list its own listener; both of those lists use SearchCenterAddressAdapter.
        final SearchCenterAddressAdapter adapter = (SearchCenterAddressAdapter) listView.getAdapter();

        final Address item = (Address) adapter.getItem(i);
        if (item == null)
            return;

        SearchEngineBase.Type type = SearchEngineBase.getAddressType(item);

        if (type == SearchEngineBase.Type.SEPARATOR)
            return;

        // A BUTTON row reruns the current text with recheck set, which bypasses the lastQuery
        // check and tests the second-level engine's purchase state.
        if (type == SearchEngineBase.Type.BUTTON)
        {
            startSearch(inputEdit.getText().toString().trim(), true);
            return;
        }

        // Items ending with "(...)" open a further search in the search activity.
        if ((type == SearchEngineBase.Type.LOOGLEADR) || (type == SearchEngineBase.Type.LOOGLENEAR))
        {
            if (item.getAddressLine(0).contains("(...)"))
            {
                Search search = Search.getInstance();
                String name = item.getAddressLine(4);
                search.pendingPick = true;
                search.pendingQuery = name;
                Intent intent = new Intent(activity, SearchActivity.class);
                activity.startActivityForResult(intent, 3);
                return;
            }
        }

        final String name = item.getAddressLine(4);

        // must construct adequate list according to type
        String[] tags = getResources().getStringArray(R.array.result_actions_ids);
        String[] names = getResources().getStringArray(R.array.result_actions_names);
        // Browsing is offered only for LOOGLEADR rows whose name does not start with one of the
        // characters in "hHpu".
        boolean sortable = (type == SearchEngineBase.Type.LOOGLEADR) && ("hHpu".indexOf(name.charAt(0)) < 0);

        // Each optional row makes both arrays one longer. With four built-in actions, for example,
        // browse lands at index 4 and remove-from-history at index 5, or at index 4 when browse is
        // absent.
        int addidional_rows = 0;

        if (sortable)
            addidional_rows++;
        if (adapterType == AdapterType.ADAPTER_SEARCH_HISTORY)
            addidional_rows++;

        final String[] actionTags = new String[names.length + addidional_rows];
        final String[] actionNames = new String[names.length + addidional_rows];
        // The built-in actions are copied first, so a menu index maps straight to its entry in
        // actionTags.
        System.arraycopy(tags, 0, actionTags, 0, tags.length);
        System.arraycopy(names, 0, actionNames, 0, names.length);

        if (sortable)
        {
            actionTags[tags.length] = "search_browse";
            actionNames[tags.length] = getResources().getString(R.string.browse);
        }
        if (adapterType == AdapterType.ADAPTER_SEARCH_HISTORY)
        {
            actionTags[actionTags.length - 1] = "search_remove_from_history";
            actionNames[actionNames.length - 1] = getResources().getString(R.string.search_remove);
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Browse hands the name to Search as a pending pick and opens SearchActivity.
                // Remove deletes the item, saves the history and forces the list to rebind, and
                // any other tag opens the map with that action.
                switch (actionTags[which])
                {
                    case "search_browse":
                        Search search = Search.getInstance();
                        search.pendingPick = true;
                        search.pendingQuery = name;
                        activity.startActivityForResult(new Intent(activity, SearchActivity.class), 3);
                        break;

                    case "search_remove_from_history":
                        searchHistoryItems.remove(item);
                        SearchHistory.saveHistory(activity, searchHistoryItems);
                        updateAdapter(true);
                        break;

                    default:  // choose navigation provider
                        openMapResult(item, actionTags[which]);
                }
            }
        };

        ContextMenu.createContextMenu(activity, item.getAddressLine(0), actionNames, listener, null, R.drawable.ic_place_grey_24dp).show();
    }

    /** Handles click on autocomplete search result at given position */
    public final AdapterView.OnItemClickListener onItemClickListenerPrediction = new PredictionClickListener(this)
    {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            // A Google prediction carries only a place id, so the address is resolved on a new
            // thread through SearchTaskRunnable, which receives this listener. A HERE prediction
            // already holds coordinates and two lines, so the action menu opens at once, and
            // predictions from other providers are ignored.
            if (((AutocompleteItem) predictionAdapter.suggestions.get(position)).provider.equals("Google"))
            {
                String placeId = ((AutocompleteItem) predictionAdapter.suggestions.get(position)).id;
                Address address = new Address(Locale.getDefault());
                Bundle extras = new Bundle();
                extras.putString("id", placeId);
                address.setExtras(extras);
                Thread thread = new Thread(new SearchTaskRunnable(2, this, address), "MF SearchCenterAddressFragment::onItemClick");
                thread.start();

            }
            else if (((AutocompleteItem) predictionAdapter.suggestions.get(position)).provider.equals("HERE"))
            {
                AutocompleteItem ai = (AutocompleteItem) predictionAdapter.suggestions.get(position);
                Address address = new Address(Locale.getDefault());
                address.setLatitude(ai.latitude);
                address.setLongitude(ai.longitude);
                address.setAddressLine(0, ai.line1);
                address.setAddressLine(1, ai.line2);
                showResultActions(address);
            }
        }
    };


    /** Picks the list adapter (history, results or predictions) for the current input. */
    public final void updateAdapter(boolean forceUpdate)
    {
        if (searchEngine == null)
            return;

        // The retro engine shows its own list, so adapter selection is skipped, but visibility and
        // the click listener below are still updated.
        if (searchEngine.getKey().equals("search_engine_mpfc_old") == false)
        {

            AdapterType type;
            boolean hasInput = !inputEdit.getText().toString().trim().isEmpty();

            // Blank input shows history; non-blank text shows results for normal engines and
            // predictions for autocomplete engines.
            if (!hasInput)
            {
                type = AdapterType.ADAPTER_SEARCH_HISTORY;
            }
            else if (searchEngine.isAutocomplete() == false)
            {
                type = AdapterType.ADAPTER_SEARCH_RESULTS;
            }
            else
            {
                type = AdapterType.ADAPTER_PREDICTIONS;
            }

            // Update adapter only when necessary.
            boolean doUpdate = forceUpdate || (type != adapterType);
            if (doUpdate)
            {
                adapterType = type;
                switch (adapterType)
                {
                    case ADAPTER_SEARCH_RESULTS:
                        // Switching to results always starts from an empty list, so rows from an
                        // earlier query are not shown again.
                        resultsAdapter.setAddresses(new ArrayList<>());
                        listView.setAdapter(resultsAdapter);
                        break;

                    case ADAPTER_PREDICTIONS:
                        listView.setAdapter(predictionAdapter);
                        break;

                    case ADAPTER_SEARCH_HISTORY:
                        // History rows come from searchHistoryItems as it stands at the moment of
                        // binding.
                        historyAdapter.setAddresses(searchHistoryItems);
                        listView.setAdapter(historyAdapter);
                        break;
                }
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
        }

        // Each search engine can dynamically change this so it is execute everytime.
        updateVisibility();

        // Don't miss to assign the **correct** OnItemClickListener
        if (adapterType == AdapterType.ADAPTER_PREDICTIONS)
            listView.setOnItemClickListener(onItemClickListenerPrediction);
        else
            listView.setOnItemClickListener(this);


    }


    /** Updates visibility of views according to current search engine and current search results status. */
    public final void updateVisibility()
    {
        // Requires a non-null searchEngine, which every caller in this class checks first. Only
        // non-retro engines show the searching panel, and autocomplete engines hide the search
        // button because typing triggers their queries.
        searchingPanel.setVisibility(searchEngine.getKey().equals("search_engine_mpfc_old") ? View.GONE : View.VISIBLE);
        searchButton.setVisibility(searchEngine.isAutocomplete() == true ? View.GONE : View.VISIBLE);

        // Check if the search engine is searchEngineMpfcOld.
        if (searchEngine.getKey().equals("search_engine_mpfc_old"))
        {
            // Show RetroSearch list view
            listViewOld.setVisibility(View.VISIBLE);

            // Hide other list view.
            listView.setVisibility(View.GONE);
        }
        else
        {
            listViewOld.setVisibility(View.GONE);

            if (searchStatus == SearchResultsStatus.SEARCH_IN_PROGRESS)
            {
                // Show progress and disable inputs while searching.
                setInputsEnabled(true);

                // List view should be empty
                listView.setVisibility(View.GONE);

                // Hide stubs
                typeToSearchStub.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

            }
            else
            {
                // Any status other than SEARCH_IN_PROGRESS re-enables input and hides the progress
                // bar.
                setInputsEnabled(false);

                // Requires listView to have an adapter, which is the case once updateAdapter has
                // run with a non-retro engine.
                if (!listView.getAdapter().isEmpty())
                {
                    // Check if adapter is the history one.
                    if (adapterType == AdapterType.ADAPTER_SEARCH_HISTORY)
                    {
                        // Show listView
                        listView.setVisibility(View.VISIBLE);
                        // Show stub
                        typeToSearchStub.setVisibility(View.VISIBLE);

                        emptyView.setVisibility(View.GONE);
                    }
                    // Check if adapter is not the prediction list and no search has been started.
                    else if ((adapterType != AdapterType.ADAPTER_PREDICTIONS) && (searchStatus == SearchResultsStatus.SEARCH_NOT_STARTED))
                    {
                        // Show "Type to search" stub
                        listView.setVisibility(View.GONE);
                        typeToSearchStub.setVisibility(View.VISIBLE);

                        emptyView.setVisibility(View.GONE);

                        // Forget the last query so that the same text can be searched again.
                        lastQuery = null;
                    }
                    else
                    {
                        // list view is visible
                        listView.setVisibility(View.VISIBLE);

                        // hide stubs
                        typeToSearchStub.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
                // the adapter is empty.
                else
                {
                    // The no-results view needs non-blank text and a finished search status; with
                    // blank text, or with no search started, the type-to-search placeholder shows
                    // instead.
                    if (!inputEdit.getText().toString().trim().isEmpty() && (searchStatus != SearchResultsStatus.SEARCH_NOT_STARTED) && (searchStatus != SearchResultsStatus.SEARCH_IN_PROGRESS))
                    {
                        // We show "search has no results" info (overlay)
                        listView.setVisibility(View.GONE);
                        typeToSearchStub.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Show "Type to search" stub
                        listView.setVisibility(View.GONE);
                        typeToSearchStub.setVisibility(View.VISIBLE);

                        emptyView.setVisibility(View.GONE);
                    }
                }

            }
        }
        // The Google mark appears only when the engine's provider is Google.
        googleMark.setVisibility(searchEngine.getProvider().equals("Google") ? View.VISIBLE : View.GONE);
    }

    /** Shows the progress bar and disables inputs while searching, or the other way round. */
    public final void setInputsEnabled(boolean enabled)
    {
        // Passing true means a search is running: the progress bar shows, and the input, the
        // search, speak and switch buttons and the list are disabled. Passing false reverses this
        // and hides the bar with GONE, not the INVISIBLE set in onCreateView.
        progressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        inputEdit.setEnabled(!enabled);
        searchButton.setEnabled(!enabled);
        speakButton.setEnabled(!enabled);
        switchEngineButton.setEnabled(!enabled);
        listView.setEnabled(!enabled);
    }

    /** Checks the HERE subscription again and refreshes the HERE engine when it is active. */
    public final void checkSubscription()
    {
        // Only a HERE engine whose status is ENABLED_WHEN_PURCHASED is rechecked, so
        // engineAvailable stays as it was for other engines; when a subscription is found, the
        // HERE engine's subscription state is refreshed too.
        if ((searchEngine.getStatus(getContext()) == Flavors.SearchEngineStatus.ENABLED_WHEN_PURCHASED) && searchEngine.getProvider().equals("HERE"))
        {
            engineAvailable = NavigatorApplication.instance.billingHelper().hasSubscription(getContext(), "subscription_here");
            if (engineAvailable == true)
                SearchEngineHereBase.refreshSubscription(getContext());
        }
    }
}
