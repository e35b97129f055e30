/*
 * Drives a three-stage browser of nearby places in one list: groups, then the types of a group,
 * then the results of a type. Each list tap or Back press calls startSearch, which runs the query
 * on a fresh SearchThread. The thread builds an adapter off the UI thread and posts it back, where
 * stage, panel visibility and list adapter are switched together and the progress dialog is
 * closed. The intent extras read in onActivityCreated fix the position source, coordinates and
 * raw-data mode for every later search, while category and categoryName carry the user's picks
 * between stages.
 */
package com.altevo.navigator.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.ListFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.scheme_editor.Util;
import com.altevo.navigator.utils.SmallProgress;
import com.altevo.navigator_pro_truck.R;

import java.util.TreeSet;
import java.util.Vector;

import unnamed.FabClickListener;
import unnamed.NearestItemClickListener;

public class NearestFragment extends ListFragment {

    public Search search = null;
    public SearchThread searchThread = null;

    public enum Stage { GROUPS, TYPES, RESULTS }
    /**
     * Stands in for a picked group when the category is "any": its id becomes the groupId of a
     * results search, which skips the type stage.
     */
    public final NearestGroup allGroup = new NearestGroup("any", "any", "any");
    /**
     * Changed only inside the Runnable that SearchThread.run posts to the UI thread, together with
     * the list adapter, so onListItemClick can cast the adapter according to the stage.
     */
    public Stage stage = Stage.GROUPS;

    /**
     * Non-null while a progress dialog from a user-started search is open; startSearch creates one
     * only if none exists, and the posted UI update dismisses and clears it.
     */
    public SmallProgress progressDialog = null;
    public ViewStub emptyView = null;

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        if (stage == Stage.GROUPS) {
            NearestGroupAdapter adapter = (NearestGroupAdapter) getListView().getAdapter();
            NearestGroup group = (NearestGroup) adapter.getItem(position);
            // category must be set before startSearch, because SearchThread reads it when it runs.
            category = group.id;
            if (category.equals("any")) {
                // The "any" group skips the type stage and searches results straight away with
                // allGroup.
                startSearch(SearchThread.ShowGroup, allGroup, true);
            } else {
                startSearch(SearchThread.ShowTypes, null, true);
            }
        } else if (stage == Stage.TYPES) {
            NearestGroupAdapter adapter = (NearestGroupAdapter) getListView().getAdapter();
            NearestGroup group = (NearestGroup) adapter.getItem(position);
            // categoryName is kept for the raw-data result intent built in SearchThread.run.
            categoryName = ((NearestGroup) adapter.getItem(position)).name;
            startSearch(SearchThread.ShowGroup, group, true);
        } else if (stage == Stage.RESULTS) {
            NearestResAdapter adapter = (NearestResAdapter) getListAdapter();
            int clickedPos = position;
            // skip the hidden rows to get the index of the clicked result
            for (Integer row : new TreeSet<>(adapter.hiddenPositions)) {
                // Hidden rows are walked in ascending order so each shift can push the index past
                // later hidden rows: with hidden {1, 3}, visible row 2 becomes 3 after row 1, then
                // 4 after row 3, since the visible rows are results 0, 2 and 4.
                if (row <= clickedPos) {
                    clickedPos++;
                }
            }
            adapter = (NearestResAdapter) getListView().getAdapter();
            // getItem takes the result index, not the visible row, which is why the mapped
            // clickedPos is used here and passed to the action listener.
            NearestResult nr = (NearestResult) adapter.getItem(clickedPos);

            final String[] actionIDs = getResources().getStringArray(R.array.result_actions_ids);
            String[] actions = getResources().getStringArray(R.array.result_actions_names);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // custom dialog title with caption, details and icon of the result
            View title = inflater.inflate(R.layout.search_result_caption, null);
            ((TextView) title.findViewById(R.id.caption)).setText(nr.title);

            TextView tv = title.findViewById(R.id.details);
            tv.setText(nr.details);
            tv.setMaxLines(3);

            ((ImageView) title.findViewById(R.id.icon)).setImageDrawable(Util.loadIcon(getActivity(), nr.icon));
            builder.setCustomTitle(title);

            builder.setItems(actions, new NearestItemClickListener(this, actionIDs, clickedPos, nr));
            AlertDialog infoDialog = builder.create();
            infoDialog.show();
        }
    }

    /**
     * Starts a new search in a separate search thread.
     *
     * @param type           search type, one of ShowGroups, ShowTypes, ShowGroup
     * @param group          selected POI group
     * @param showProgressBar set to true when searching by user interaction, false when starting NearestFragment
     */
    public final void startSearch(int type, NearestGroup group, boolean showProgressBar) {
        // A dialog is created only for user-started searches and only when none is already open,
        // so rapid taps reuse one dialog instead of stacking them; it cannot be cancelled, so the
        // user waits for the posted update.
        if (showProgressBar && progressDialog == null) {
            Context ctx = getContext();
            progressDialog = new SmallProgress(ctx, R.style.SmallProrgress);
            progressDialog.setCancelable(false);
            ProgressBar pb = new ProgressBar(ctx);
            progressDialog.addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            progressDialog.show();
        }
        // Interrupting does not stop the previous thread, because run never checks its interrupted
        // status; an older thread can still finish, but its posted update is dropped because
        // searchThread no longer refers to it.
        if (searchThread != null) {
            searchThread.interrupt();
        }
        // The field is reassigned on the calling thread before start, so the identity check in the
        // posted Runnable recognises the newest search.
        searchThread = new SearchThread(type, group);
        searchThread.start();
    }

    public Search.PositionSource positionSource;
    public int lon, lat;
    public String category;
    public String categoryName;
    public boolean rawData;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keep the fragment instance across configuration changes.
        setRetainInstance(true);

        search = Search.getInstance();

        // Get the data we need from the activity that started us.
        Intent intent = getActivity().getIntent();
        // The extra_find_where code picks the position source: 1 map centre, 2 GPS position, 3
        // destination, 4 along route, 5 map position; any other value, or a missing extra (default
        // 0), gives ENoSource.
        int where = intent.getIntExtra(getString(R.string.extra_find_where), 0);
        positionSource = (where == 1) ? Search.PositionSource.EMapCenter
                : (where == 2) ? Search.PositionSource.EGpsPosition
                : (where == 3) ? Search.PositionSource.EDestination
                : (where == 4) ? Search.PositionSource.EAlongRoute
                : (where == 5) ? Search.PositionSource.EMapPosition : Search.PositionSource.ENoSource;
        // Coordinates default to 0 when the extras are absent, and they are passed unchanged to
        // every results search.
        lon = intent.getIntExtra(getString(R.string.extra_lon), 0);
        lat = intent.getIntExtra(getString(R.string.extra_lat), 0);
        // rawData makes a results selection return the chosen category to the caller instead of
        // searching.
        rawData = intent.getBooleanExtra(getString(R.string.extra_results_raw_data), false);

        // Initial search for groups.
        startSearch(SearchThread.ShowGroups, null, false);

        getListView().setOnItemLongClickListener(new NearestItemLongClickListener(this));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from an activity started from here is forwarded with its data to this
        // activity's caller, and the browser closes; any other result goes to the default
        // handling.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public EditText inputEdit = null;
    public FloatingActionButton fab = null;
    public ConstraintLayout searchBar = null;
    public Toolbar toolbar = null;
    public ImageButton selectAllButton = null;

    public boolean selectionPending = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearest, container, false);

        emptyView = (ViewStub) view.findViewById(android.R.id.empty);
        // The stub is inflated at once so its icon and caption can be tinted; onResume then
        // installs it as the list's empty view.
        View emptyInflated = emptyView.inflate();

        ImageView iv = (ImageView) emptyInflated.findViewById(R.id.icon);
        int color = Color.RED;
        // The accent colour comes from MapActivity.instance when it exists; otherwise the
        // empty-view icon and caption stay red.
        MpfcActivity ma = MapActivity.instance;
        if (ma != null) {
            color = ma.resolveThemeAttribute(R.attr.colorAccent);
        }
        iv.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((TextView) emptyInflated.findViewById(R.id.caption)).setTextColor(color);

        inputEdit = (EditText) view.findViewById(R.id.inputEdit);
        searchBar = (ConstraintLayout) view.findViewById(R.id.search_bar);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView libraryTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        String text = intent != null ? intent.getStringExtra(getString(R.string.extra_name)) : null;
        // The caller may pass a title in extra_name; without one, the default nearest caption is
        // shown.
        libraryTitle.setText(text != null ? text : getString(R.string.nearest_caption));

        selectAllButton = (ImageButton) view.findViewById(R.id.switch_select_all);

        fab = (FloatingActionButton) view.findViewById(R.id.floatingActionButton);
        fab.setOnClickListener(new FabClickListener(this, 9));

        ListView lv = (ListView) view.findViewById(android.R.id.list);
        MpfcActivity.applyListInsets(toolbar, lv, false, fab, getResources());

        // Reset for each new view so setPanelVisible applies search-bar and fab insets again to
        // the freshly inflated views.
        insetsApplied = false;

        return view;
    }


    public boolean insetsApplied = false;

    @Override
    public final void onResume() {
        super.onResume();

        getListView().setEmptyView(emptyView);
    }

    /**
     * Handles one search request: run does the query on this thread, then hands the prepared
     * adapter and stage to the UI thread. A new instance is made for each request, since a Thread
     * can be started only once.
     */
    public class SearchThread extends Thread {
        // search types

        static final int ShowGroups = 1;                // POI groups
        static final int ShowTypes = 2;                 // types of the selected group
        static final int ShowGroup = 3;                 // results for the selected type

        public int type = 0;
        public String groupId = null;
        public String groupIcon = null;                 // icon of the selected group
        public BaseAdapter adapter = null;              // adapter prepared for the list
        private Stage newStage = null;                  // stage applied together with the adapter

        /**
         * The results stage shows the search bar and fab and hides the toolbar; the other stages
         * do the reverse. Insets are set the first time the panel becomes visible after each
         * onCreateView.
         */
        public static void setPanelVisible(SearchThread sp, boolean bVisible) {
            NearestFragment nf = sp.getOuterFragment();

            nf.searchBar.setVisibility(bVisible ? View.VISIBLE : View.GONE);
            nf.toolbar.setVisibility(bVisible ? View.GONE : View.VISIBLE);
            nf.fab.setVisibility(bVisible ? View.VISIBLE : View.GONE);

            if ((!nf.insetsApplied) && bVisible) {
                MpfcActivity.setToolbarInsets(nf.searchBar);
                MpfcActivity.setBottomInsets(nf.fab);
                nf.insetsApplied = true;
            }
        }

        public SearchThread(int type, NearestGroup group) {
            setName("MF NearestFragment search thread");
            this.type = type;
            // A null group leaves groupId and groupIcon null; the group and type stages do not
            // read them.
            if (group != null) {
                groupId = group.id;
                groupIcon = group.icon;
            }
        }

        @Override
        public final void run() {
            adapter = null;
            if (type == ShowGroups)                    // show groups
            {
                NearestGroupAdapter groupAdapter = new NearestGroupAdapter(getActivity());
                adapter = groupAdapter;
                groupAdapter.items = search.getGroupList().items;
                groupAdapter.notifyDataSetChanged();
                newStage = Stage.GROUPS;
            } else if (type == ShowTypes)               // show types of the selected group
            {
                NearestGroupAdapter groupAdapter = new NearestGroupAdapter(getActivity());
                adapter = groupAdapter;
                // The second getTypeList argument is true only when the category id is "imp".
                boolean wasCar = category.equals("imp");
                Vector groups = search.getTypeList(category, wasCar).items;
                if (groups != null) {
                    groupAdapter.items = groups;
                    groupAdapter.notifyDataSetChanged();
                }
                newStage = Stage.TYPES;
            } else if (type == ShowGroup)               // show results for the selected type
            {
                if (rawData)                            // only return the selected category to the caller
                {
                    // In raw-data mode no search runs and no UI update is posted. The result
                    // intent carries category and groupId joined by a slash, so category "a" and
                    // groupId "b" give "a/b", plus the group icon and categoryName, and the
                    // activity finishes.
                    adapter = new NearestGroupAdapter(getActivity());
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.extra_action), "show_nearest_poi_panel");
                    intent.putExtra(getString(R.string.extra_poi_category), category + "/" + groupId);
                    intent.putExtra(getString(R.string.extra_poi_category_icon), groupIcon);
                    intent.putExtra(getString(R.string.extra_poi_category_name), categoryName);
                    if (getActivity() != null) getActivity().setResult(Activity.RESULT_OK, intent);
                    if (progressDialog != null) progressDialog.dismiss();
                    getActivity().finish();
                    return;
                }
                // Route parameters from NearestPOIAlongRoute are sent only while
                // NavigationStatus.mode is positive; otherwise both are -1.
                Vector items = search.searchNearest(positionSource, category, groupId, lat, lon, NavigationStatus.mode,
                        NavigationStatus.mode > 0 ? NearestPOIAlongRoute.routeParam1 : -1, NavigationStatus.mode > 0 ? NearestPOIAlongRoute.routeParam2 : -1).items;

                NearestResAdapter resAdapter = new NearestResAdapter(getActivity(), false, false);
                adapter = resAdapter;
                if (items != null) {
                    resAdapter.checkable = true;
                    resAdapter.results = items;
                    resAdapter.notifyDataSetChanged();
                }
                newStage = Stage.RESULTS;
            }

            // A fragment detached while the search ran has no activity, so the result is dropped.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops the results of a thread that a later startSearch has replaced, so a
                    // slow older search cannot overwrite the newer list or stage.
                    if (searchThread != SearchThread.this) {
                        return;
                    }
                    stage = newStage;
                    setPanelVisible(SearchThread.this, stage == Stage.RESULTS);
                    setListAdapter(adapter);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        }

        private NearestFragment getOuterFragment() {
            return NearestFragment.this;
        }
    }
}
