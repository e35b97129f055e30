/*
 * Drives a step-by-step search screen. Typed text and list taps become Action values handed to a
 * background SearchThread, which calls the Search engine and then posts a UI update. That update
 * fills the list, writes any engine-provided text into the input, and switches between the input
 * bar and a caption depending on the engine's current context. Typing is debounced through
 * keyRunnable on the main-thread handler, and the searchScheduled and textChangedDuringSearch
 * flags turn edits made while a search runs into one follow-up search after it ends. Search and
 * SearchCommon come from getInstance, so engine state is reached through them rather than held by
 * this activity.
 */
package com.altevo.navigator.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import java.util.Iterator;
import java.util.Vector;

public class SearchActivity extends MpfcActivity implements TextWatcher, AdapterView.OnItemClickListener
{
    public static final int idleState = 0;
    /** The search context of the last results (Search.getSearchContext). */
    public static int searchMode = 0;

    /**
     * Inflated once in onCreate and then given to the list as its empty view, so it appears
     * whenever the adapter reports no items.
     */
    public ViewStub emptyStub;

    public SearchCommon searchCommon = null;

    public Search search = null;

    public ListView listView = null;
    public EditText inputEdit = null;
    public TextView caption = null;

    /**
     * Created while the activity is constructed on the main thread, so keyRunnable posts and their
     * removals all run on the UI thread.
     */
    public final Handler handler = new Handler();
    
    /**
     * Set when afterTextChanged posts a debounced search and cleared only by the UI update at the
     * end of a search run; while set, further edits only mark textChangedDuringSearch.
     */
    public boolean searchScheduled = false;
    /**
     * Key the engine reports as current after the last non-empty result; a list item with this key
     * is marked selected, and tapping it advances the context instead of narrowing.
     */
    public String currentKey = "";
    /**
     * Recomputed after every search run; onBackPressed uses it to choose between stepping the
     * engine context back and leaving the screen.
     */
    public boolean canGoBack = false;
    /**
     * Position of the first result whose key matches currentKey, or -1; the list is scrolled to it
     * after the adapter is refreshed.
     */
    public int selectedIndex = -1;
    /**
     * Written by the search thread and read by the UI runnable that thread posts.
     */
    public SearchResults results = null;
    
    /**
     * Marks that the input changed while a search was scheduled or running, so one new debounced
     * search is posted once the current one finishes.
     */
    public boolean textChangedDuringSearch = false;

    /**
     * Engine context reached when a saved key was replayed during SEARCH_INIT, or -1 otherwise;
     * pressing back in that same context finishes the activity.
     */
    public int lastContext = -1;

    public ConstraintLayout searchBar = null;

    /**
     * Thread to perform search task
     */
    public SearchThread searchThread = null;

    public ProgressBar progressBar = null;

    public SearchActivity()
    {
        // Fetched at construction so every search thread and callback of this instance works on
        // the same Search and SearchCommon objects.
        search = Search.getInstance();
        searchCommon = SearchCommon.getInstance();
    }
    
    /**
     * Actions that can be assigned to search thread
     */
    public enum Action
    {
        /**
         * SEARCH_INIT starts or resumes a session, SET_KEY replaces the typed key, NARROW narrows
         * by a tapped result's key, and the CONTEXT values move the engine one context forward or
         * back.
         */
        SEARCH_INIT,
        SEARCH_NARROW,
        SEARCH_SET_KEY,
        SEARCH_CONTEXT_NEXT,
        SEARCH_CONTEXT_BACK
    }

    /**
     * Thread that performs potentially blocking search engine calls.
     */
    public class SearchThread extends Thread
    {
        /** query string to handle */
        public String query;

        /** Action to perform */
        public final Action action;

        /** Text to put into the input field after the search operation is finished */
        public String resultText = "";

        public SearchThread(Action action, String str)
        {
            setName("MF SearchActivity search thread");
            // The query is kept as given; SEARCH_INIT replaces it with an empty string when a
            // saved key is being replayed.
            query = str;
            this.action = action;
        }

        @Override
        public final void run()
        {
            // Captures keyRunnable and the activity handler so the follow-up search can be
            // re-posted from both this thread and the UI runnable.
            Runnable delayedSearch = keyRunnable;
            Handler handler = SearchActivity.this.handler;

            // Cleared on each run; only a resumed INIT and the context moves set it, and a
            // non-empty value is written into the input field afterwards.
            resultText = "";

            // Execute search task
            switch (action)
            {
                case SEARCH_INIT:
                    lastContext = -1;
                    // A pending key restore replays the saved key: it is prepared, the engine key
                    // is set to "-", and narrow(oldKey) moves the engine back to that key; the
                    // context reached is kept in lastContext.
                    if (search.keyRestorePending)
                    {
                        query = "";
                        String oldKey = search.key;
                        search.prepareKey(oldKey);
                        search.key = "-";
                        search.keyRestorePending = false;
                        search.narrow(oldKey.getBytes());
                        lastContext = search.getSearchContext();
                    }
                    else
                    {
                        // Without a restore, a fresh session starts in searchCommon.searchMode, or
                        // a resumed one starts and returns text to show in the input.
                        if (!searchCommon.resume)
                            search.init(searchCommon.searchMode);
                        else
                            resultText = search.initResumed(searchCommon.searchMode, searchCommon.resumeData);
                    }
                    break;
                case SEARCH_SET_KEY:
                    search.setKey(query.getBytes());
                    break;
                case SEARCH_NARROW:
                    search.narrow(query.getBytes());
                    break;
                case SEARCH_CONTEXT_NEXT:
                    resultText = search.moveContext(true);
                    break;
                case SEARCH_CONTEXT_BACK:
                    // In contexts 1, 16 and 9, in the context recorded by a key restore, or when
                    // the engine key starts with '#', back leaves the screen; the early return
                    // skips fetching results and the UI update.
                    int ctx = search.getSearchContext();
                    if (ctx == 1 || ctx == 16 || ctx == 9)
                    {
                        finish();
                        return;
                    }
                    else if (ctx == lastContext || search.key.charAt(0) == '#')
                    {
                        finish();
                        return;
                    }
                    resultText = search.moveContext(false);
                    break;
                default:
                    break;
            }

            // Results are fetched on this background thread after every action, before any view is
            // touched.
            results = search.getResults(SearchActivity.this, -1);

            // Back is allowed except in contexts 1, 16 and 9, but it is allowed in any context
            // when no restore context was recorded. For example, after a plain SEARCH_INIT that
            // lands in context 1, canGoBack is true, and the following SEARCH_CONTEXT_BACK
            // finishes the activity.
            int searchCtx = search.getSearchContext();
            canGoBack = (searchCtx != 1 && searchCtx != 16 && searchCtx != 9);
            
            if (lastContext == -1)
                canGoBack = true;
            
            // All view updates are posted to the UI thread; the runnable reads results, resultText
            // and action from this thread object after run has returned.
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // The activity may already be destroyed when this runs, in which case no view
                    // is touched.
                    if (isDestroyed())
                        return;
                    if (resultText.length() > 0)
                    {
                        String text = resultText;
                        // setText() generates respective events. Clear handlers to prevent it.
                        inputEdit.removeTextChangedListener(SearchActivity.this);
                        inputEdit.setText(text);
                        // Selecting the engine-provided text lets the next keystroke replace it.
                        inputEdit.selectAll();
                        inputEdit.addTextChangedListener(SearchActivity.this);
                    }
                    // Only the initial search selects the input text when the bar is shown.
                    boolean isFirst = action == Action.SEARCH_INIT;

                    if (results != null)
                    {
                        // Unfinished results are shown in the list; finished results are handed to
                        // SearchTaskRunnable instead.
                        if (!results.finished)
                        {
                            // An empty result set still installs the adapter if needed and clears
                            // its items, so the empty-view stub becomes visible.
                            if (results.items==null || results.items.size()==0)
                            {
                                SearchAdapter adapter = (SearchAdapter) listView.getAdapter();
                                if (adapter == null)
                                {
                                    adapter = new SearchAdapter(SearchActivity.this);
                                    listView.setAdapter(adapter);
                                    listView.setEmptyView(emptyStub);
                                }
                                adapter.items = new Vector<>();
                                adapter.notifyDataSetChanged();
                            }
                            else
                            {
                                // Marks the first result whose key equals the engine's current key
                                // and remembers its position for scrolling.
                                currentKey = search.getCurrentKey();
                                Iterator<SearchResult> region = results.items.iterator();
                                selectedIndex = -1;
                                for (int i = 0; region.hasNext(); i++)
                                {
                                    SearchResult item = region.next();
                                    if (currentKey.equals(item.key))
                                    {
                                        selectedIndex = i;
                                        item.selected = true;
                                        break;
                                    }
                                }

                                SearchAdapter adapter = (SearchAdapter) listView.getAdapter();
                                if (adapter == null)
                                {
                                    adapter = new SearchAdapter(SearchActivity.this);
                                    listView.setAdapter(adapter);
                                    listView.setEmptyView(emptyStub);
                                }

                                // The adapter holds the same Vector as the results rather than a
                                // copy.
                                adapter.items = results.items;
                                adapter.notifyDataSetChanged();

                                if (selectedIndex != -1)
                                {
                                    // Scrolling is posted to the list so it runs after the data
                                    // change has been processed, placing the matched item at the
                                    // top.
                                    listView.clearFocus();
                                    listView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.setSelectionFromTop(selectedIndex, 0);
                                        }
                                    });
                                }
                            }
                        }
                        else if (!isDestroyed() && !isFinishing())
                        {
                            // Finished results go to SearchTaskRunnable only while the activity is
                            // neither destroyed nor finishing; it is posted to the UI thread
                            // rather than run inline.
                            runOnUiThread(new SearchTaskRunnable(0,
                                                                 SearchActivity.this,
                                                                 results));
                        }
                    }

                    int curMode = search.getSearchContext();
                    InputMethodManager inputManager =
                            (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);

                    // In contexts 15, 3, 11, 5, 18, 12, 13 and 7 the input bar and keyboard are
                    // hidden and a caption is shown. Every other context shows the bar, focuses it
                    // and opens the keyboard.
                    switch (curMode)
                    {
                        case 15:
                        case 3:
                        case 11:
                        case 5:
                        case 18:
                        case 12:
                        case 13:
                        case 7:
                            searchBar.setVisibility(View.INVISIBLE);
                            inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                            caption.setVisibility(View.VISIBLE);
                            caption.setText(getText(R.string.enter)+" "+getCaption(curMode));
                            break;
                        default:
                            searchBar.setVisibility(View.VISIBLE);
                            inputEdit.setHint(getCaption(curMode));
                            inputEdit.requestFocus();
                            inputManager.showSoftInput(inputEdit, 0);
                            if (isFirst)
                                inputEdit.selectAll();
                            caption.setVisibility(View.GONE);
                    }

                    // Runs in every context and overwrites the hint set in the default branch with
                    // the version that has the "enter" prefix.
                    inputEdit.setHint(getText(R.string.enter)+" "+getCaption(curMode));

                    // Clearing the flag here lets the next edit schedule a fresh debounced search.
                    searchScheduled = false;

                    // Edits made during the search lead to one more search one second later,
                    // replacing any pending one.
                    if (textChangedDuringSearch)
                    {
                        textChangedDuringSearch = false;
                        handler.removeCallbacks(delayedSearch);
                        handler.postDelayed(delayedSearch, 1000);
                    }

                    // Reverses the busy state set in startSearch.
                    if (progressBar != null)
                    {
                        progressBar.setVisibility(View.GONE);
                        listView.setEnabled(true);
                    }
                }
            });

            // Checked again on the search thread right after the UI update is posted;
            // Handler.postDelayed and removeCallbacks may be called from any thread.
            if(textChangedDuringSearch)
            {
                textChangedDuringSearch = false;
                handler.removeCallbacks(delayedSearch);
                handler.postDelayed(delayedSearch, 1000);
            }
        }
    }

    /**
     * Maps an engine context to its caption text; a context without a mapping, such as 0, gives an
     * empty string without a resource lookup. For example, getCaption(10) returns the same text as
     * getCaption(2).
     */
    public final String getCaption(int mode)
    {
        String str;

        int resId;
        
        switch (mode)
        {
            case 1:
            case 9:
                resId = R.string.IDS_SEARCH_CAPTION_COUNTRY;
                break;
            case 2:
            case 10:
                resId = R.string.IDS_SEARCH_CAPTION_CITYREG;
                break;
            case 3:
                resId = R.string.IDS_SEARCH_CAPTION_CITYREGDET;
                break;
            case 11:
                resId = R.string.IDS_SEARCH_CAPTION_CITYREGDET;
                break;
            case 4:
                resId = R.string.IDS_SEARCH_CAPTION_STREET;
                break;
            case 8:
                resId = R.string.IDS_SERACH_CAPTION_BLOCK;
                break;
            case 5:
                resId = R.string.IDS_SEARCH_CAPTION_STREETDET;
                break;
            case 6:
                resId = R.string.IDS_SEARCH_CAPTION_HOUSENUM;
                break;
            case 7:
                resId = R.string.IDS_SEARCH_CAPTION_JUNCTIONS;
                break;
            case 12:
            case 13:
                resId = R.string.IDS_SEARCH_CAPTION_POITYPE;
                break;
            case 14:
                resId = R.string.IDS_SEARCH_CAPTION_POINAME;
                break;
            case 15:
                resId = R.string.IDS_SEARCH_CAPTION_POIDET;
                break;
            case 16:
                resId = R.string.IDS_SEARCH_CAPTION_IMPORTS;
                break;
            case 17:
                resId = R.string.IDS_SEARCH_CAPTION_IMPORTNAME;
                break;
            case 18:
                resId = R.string.IDS_SEARCH_CAPTION_IMPORTDET;
                break;
            default:
                resId = 0;
        }

        if (resId == 0)
        {
            str = "";
        }
        else
        {
            str = getResources().getString(resId);
        }

        return str;
    }

    /**
    * Starts new thread for calling search engine
    */
    public final void startSearch(Action action, String str)
    {
        // Shows the progress bar and disables the list until the new thread's UI update reverses
        // it.
        if (progressBar != null)
        {
            progressBar.setVisibility(View.VISIBLE);
            listView.setEnabled(false);
        }

        listView.post(new Runnable() {
            @Override
            public void run() {
                startSearchReal();
            }
        });

        // interrupt only signals the earlier thread and does not wait for it, so that thread may
        // still finish and post its own UI update.
        if (searchThread!=null)
            searchThread.interrupt();

        searchThread = new SearchThread(action, str);
        // Each call starts a new thread; a thread is never reused.
        searchThread.start();
    }

    private void startSearchReal()
    {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and setContentView, so the inflated views use it.
        setTheme(MpfcActivity.getThemeStyle(this));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_search); // Set an existing view to be the one Activity

        inputEdit = findViewById (R.id.inputEdit);
        inputEdit.setSingleLine();
        inputEdit.addTextChangedListener(this);
        inputEdit.setSelectAllOnFocus(true);
        searchBar = (ConstraintLayout) findViewById(R.id.search_bar);
        listView  = findViewById (R.id.listView);
        listView.setOnItemClickListener(this);

        emptyStub = (ViewStub) findViewById(R.id.empty);
        // The stub is inflated at once so its icon and text can be tinted with the theme accent,
        // then hidden until the list shows it as its empty view.
        View inflated = emptyStub.inflate();
        ImageView icon = inflated.findViewById(R.id.icon);

        // Resolves the accent colour through MapActivity.instance, which must be set when this
        // screen is created.
        int color = MapActivity.instance.resolveThemeAttribute(R.attr.colorAccent);

        // tint icon with theme color
        icon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        emptyStub.setVisibility(View.GONE);

        // tint "no data" text with theme color
        TextView tv = inflated.findViewById(R.id.caption);
        tv.setTextColor(color);

        progressBar = findViewById(R.id.progress);
        caption = findViewById(R.id.caption);

        // A recreated activity resumes the engine's saved session only if Search reports saved
        // state; SEARCH_INIT then calls initResumed.
        if (savedInstanceState != null && search.hasSavedState())
            searchCommon.resume = true;

        // Start new search unless a search thread already exists
        if (searchThread == null)
            startSearch(Action.SEARCH_INIT, "");
        else
        {
            // With a search thread already present, the current input is searched again after 100
            // ms instead of reinitialising.
            handler.removeCallbacks(keyRunnable);
            handler.postDelayed(keyRunnable, 100);
        }

        View ll = findViewById(R.id.ll);
        View listView = findViewById(R.id.my_toolbar);

        MpfcActivity.applyToolbarInsets(listView, ll, false, null, getResources());
    }

    @Override
    public final void onDestroy()
    {
        // Interrupts and waits for the running search thread so it ends before the engine is
        // destroyed; the UI update it posts checks isDestroyed and does nothing.
        super.onDestroy();
        if (searchThread != null)
        {
            searchThread.interrupt();
            try
            {
                searchThread.join();
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag when the wait itself was interrupted.
                Thread.currentThread().interrupt();
            }
        }
        handler.removeCallbacks(keyRunnable);
        // Engine teardown comes last, after pending key searches are cancelled.
        search.destroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A successful result from a started activity is passed unchanged to this activity's
        // caller, and this screen closes.
        if (resultCode == Activity.RESULT_OK)
        {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed()
    {
        // Clearing the text with the listener attached also fires afterTextChanged, which
        // schedules a debounced search or marks a change made during the search;
        // SEARCH_CONTEXT_BACK may finish the activity.
        if(canGoBack)
        {
            inputEdit.setText("");
            startSearch(Action.SEARCH_CONTEXT_BACK, "");
        }
        else
            super.onBackPressed();
    }

    /**
     * Runs the search with the current input text; posted with a delay after the user types
     */
    public final Runnable keyRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            // Reads the input when it fires rather than when posted, so only the latest text is
            // searched.
            String query = inputEdit.getText().toString();
            startSearch(Action.SEARCH_SET_KEY, query);
        }
    };

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // Debounces typing. The first edit posts keyRunnable for 500 ms later, and later edits
        // only set textChangedDuringSearch until the search's UI update clears searchScheduled.
        // For example, typing three letters quickly gives one search for all three, then one
        // follow-up a second after it finishes.
        if (searchScheduled)
        {
            textChangedDuringSearch = true;
        }
        else
        {
            searchScheduled = true;

            handler.removeCallbacks(keyRunnable);
            handler.postDelayed(keyRunnable, 500);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        // The engine state is saved here so onCreate can resume it when Search reports saved
        // state.
        search.saveState();
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long l)
    {
        // Drops any pending typed-key search so it cannot run after the tap.
        handler.removeCallbacks(keyRunnable);

        SearchResult sr = (SearchResult)(listView.getAdapter().getItem(i));

        // Tapping a different item narrows by its key; tapping the item that is already current
        // moves to the next context.
        if (!sr.key.equals(currentKey))
            startSearch(Action.SEARCH_NARROW, sr.key);
        else
            startSearch(Action.SEARCH_CONTEXT_NEXT, "");

        // The input is cleared with the listener detached, so clearing does not schedule a key
        // search.
        inputEdit.removeTextChangedListener(this);
        inputEdit.setText("");
        inputEdit.selectAll();
        inputEdit.addTextChangedListener(this);
    }
}
