package com.altevo.navigator.mapmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.Core;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.ItemSelectListener;

/**
 * Fragment that lets the user delete installed map data.
 */
public class DeleteFragment extends Fragment implements MapManagerFragmentInterface
{
    /** Logs a message to the map manager log. */
    private void trace(String s)
    {
        MapManagerActivity.log.info(s);
    }

    /**
     * Running remove task, null when no remove is in progress.
     * It deletes the data and reports back to this fragment.
     */
    public RemoverData remover = null;

    /**
     * Used to track Activity progress. See {@link WizardStatus}.
     */
    public static WizardStatus wizardStatus = WizardStatus.STATUS_NOT_STARTED;

    /**
     * Links to GUI elements of Activity's layout.
     */
    public View page1 = null;
    public View page2 = null;
    public View page3 = null;

    public Toolbar toolbar = null;
    public TextView toolbarTitle = null;

    /**
     * Data model used for GUI list in page1
     */
    public static ArrayList<RegionAction> regionActions = null;

    /**
     * Single adapter used in this activity when building list
     */
    public RemoveDataListAdapter removeAdapter = null;

    /**
     * Single actionButton activity button used to advance to the next wizard step
     */
    public Button actionButton = null;

    /**
     * listView of delete data task results
     */
    public ListView resultsListView = null;

    /**
     * List of regions user can select to delete.
     */
    public ListView regionsListView = null;

    /** Links to GUI elements of the progress page */
    public TextView progressTextView = null;
    public ProgressBar progressBar = null;
    public TextView statusTextView = null;

    /**
     * Back always closes the host activity with RESULT_OK and no restart extra. It returns false
     * only when the fragment is detached.
     */
    @Override
    public boolean onBackPressed()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The page and widget lookups below must run before advanceWizard, because every wizard
        // branch uses them. page1 lists regions, page2 shows progress and page3 shows results.
        View v = inflater.inflate(R.layout.fragment_delete, container, false);

        page1 = v.findViewById(R.id.downloader_remove_data_page1);
        page2 = v.findViewById(R.id.downloader_remove_data_page2);
        page3 = v.findViewById(R.id.downloader_remove_data_page3);

        toolbar = v.findViewById(R.id.toolbar_activity);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        this.regionsListView = page1.findViewById(R.id.regionsListView);

        statusTextView = page2.findViewById(R.id.statusTextView);

        this.progressTextView = page2.findViewById(R.id.progressTextView);
        this.progressBar = page2.findViewById(R.id.removeDataProgressBar);

        resultsListView = page3.findViewById(R.id.resultsListView);

        // The remover outlives the view. Re-attach it so its callbacks update this instance's
        // widgets.
        if (remover != null)
            remover.fragment = this;

        // wizardStatus is static, so it survives recreation of the fragment. Only a fresh start
        // (see initFragment) drops the cached regions; any other status just redraws its page.
        if (wizardStatus == WizardStatus.STATUS_NOT_STARTED)
        {
            // A null list makes showRegionPage rescan the data directory.
            if (regionActions != null)
                regionActions = null;   // always recreate region actions from Installation, do not hold them through the app's lifetime

            wizardStatus = WizardStatus.STATUS_SELECTING_DATA_TO_REMOVE;

            advanceWizard(false);   // just show up the GUI
        }
        else
            advanceWizard(false);  // just show up the GUI

        // theming support
        MpfcActivity.applyTheme(v.findViewById(R.id.toolbar_activity), v.findViewById(R.id.container), true, page2.findViewById(R.id.actionButton), getResources());

        return v;
    }

    @Override
    public void onDestroy() {
        // Detach so the remove thread no longer reaches a destroyed fragment's views.
        if (remover != null)
            remover.fragment = null;

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        toolbar.inflateMenu(R.menu.menu_download_manager_item_selection);
        toolbar.setOnMenuItemClickListener(new ItemSelectListener(this, 11));
    }

    @Override
    public void onActionButton (){
        // Behaves the same as pressing a page's action button: one user step forward.
        advanceWizard(true);
    }

    public enum WizardStatus {
        STATUS_NOT_STARTED,
        STATUS_SELECTING_DATA_TO_REMOVE,
        STATUS_WAITING_FOR_REMOVE_DATA_PERMISSION,
        STATUS_REMOVE_DATA_PERMITED,
        STATUS_REMOVING_DATA,
        STATUS_CANCELED,
        STATUS_SHOWING_RESULTS,
        STATUS_FINISHED
    }

    /**
     * Resets the wizard so that it starts from the beginning.
     */
    @Override
    public void initFragment()
    {
        // The next onCreateView then clears the cached regions and shows the selection page again.
        wizardStatus = WizardStatus.STATUS_NOT_STARTED;
    }

    /**
     * Advances activity to the next wizard page. Called for initialization, action buttons
     * and dialog callbacks.
     *
     * @param fromUserButton true if called in context of user button.
     */
    @Override
    public void advanceWizard(boolean fromUserButton)
    {
        // A button press moves one step: selection to confirmation, results to finished. Every
        // other status is only redrawn.
        if (fromUserButton)
        {
            // respect user actions
            switch (wizardStatus)
            {
                case STATUS_SELECTING_DATA_TO_REMOVE:
                    wizardStatus = WizardStatus.STATUS_WAITING_FOR_REMOVE_DATA_PERMISSION;
                    break;

                case STATUS_SHOWING_RESULTS:
                    wizardStatus = WizardStatus.STATUS_FINISHED;
                    break;

                default:
                    break;
            }
        }

        // change behavior based on status of the wizard
        switch (wizardStatus)
        {
            case STATUS_NOT_STARTED:
                break;

            case STATUS_SELECTING_DATA_TO_REMOVE:
                showRegionPage();
                break;

            case STATUS_WAITING_FOR_REMOVE_DATA_PERMISSION:   // user asked to confirm data delete
            {
                // The region page stays visible behind the confirmation dialog.
                showRegionPage();

                String selectedDataSet = NavigatorApplication.instance.getDataSet();
                boolean haveSelected = false;
                boolean haveSelectedMainDataSet = false;

                // The list is not null here, because showRegionPage has just filled it.
                for (RegionAction ra : regionActions)
                    if (ra.isSelected())
                    {
                        haveSelected = true;
                        // Matching the application's current data set id selects the stronger
                        // warning message.
                        haveSelectedMainDataSet |= ra.id.equals(selectedDataSet);
                    }

                if (!haveSelected)  // maybe the user did not select any data to delete - take him to select data, don't show the dlg. We would prompt to delete no data.
                {
                    CommonDlgs.messageDialog(this.getActivity(), R.string.text_no_data_selected_to_remove).show();
                    trace("No data to remove selected");
                    wizardStatus = WizardStatus.STATUS_SELECTING_DATA_TO_REMOVE;
                    return;
                }

                // Ask the user to confirm region selection, delete requested actions
                int message = haveSelectedMainDataSet? R.string.text_question_remove_required_data: R.string.text_question_remove_data;

                // Confirming sets STATUS_REMOVE_DATA_PERMITED and re-enters. Declining only resets
                // the status to selection.
                CommonDlgs.questionDialog(this.getActivity(), 0, message, new RemoveConfirmListener(this)).show();

                // While the dialog is open the status stays here, so a redraw from a recreated
                // view asks again.
                wizardStatus = WizardStatus.STATUS_WAITING_FOR_REMOVE_DATA_PERMISSION;
            }
                break;

            case STATUS_REMOVE_DATA_PERMITED:
            {
                // prepare GUI page 2
                page1.setVisibility(View.GONE);
                page2.setVisibility(View.VISIBLE);
                page3.setVisibility(View.GONE);

                this.setHasOptionsMenu(false);

                this.actionButton = page2.findViewById(R.id.actionButton);
                if (actionButton != null)
                    this.actionButton.setOnClickListener(new WizardActionClickListener(this));

                statusTextView.setText(R.string.text_remove_progress);

                // start remove thread
                if (remover == null)
                {
                    // Only one remover exists at a time. After view recreation the running one is
                    // kept and re-attached.
                    remover = new RemoverData();
                    remover.terminated = false;
                    remover.fragment = this;
                    trace("Data remove started");

                    RemoverData data = remover;
                    FragmentActivity activity = getActivity();
                    ArrayList<RegionAction> actions = regionActions;
                    // The same lock guards terminated in onRemoveFinished, so the thread sees a
                    // consistent flag.
                    synchronized (data)
                    {
                        data.terminated = false;
                    }
                    // fragment was set just above, so owner is this instance.
                    DeleteFragment owner = data.fragment;
                    if (owner != null)
                        owner.statusTextView.setText(R.string.text_remove_progress);
                    // The thread receives the current list and activity and reports back through
                    // data.fragment.
                    new Thread(new RemoveDataRunnable(data, actions, activity), "MF RemoverData::remove").start();
                }
                else
                    trace("Data download resumed");

                actionButton.setText(R.string.button_press_to_cancel_remove);
            }
                break;

            case STATUS_REMOVING_DATA:
                // Confirming the cancel closes the host activity (see CancelRemoveConfirmListener).
                CommonDlgs.questionDialog(getActivity(), 0, R.string.text_question_cancel_remove, new CancelRemoveConfirmListener(this)).show();
                break;

            case STATUS_CANCELED:
                break;

            case STATUS_SHOWING_RESULTS:
                // Rebuilds the results page after the view is recreated.
                onRemoveFinished(true);
                break;

            case STATUS_FINISHED:
            {
                FragmentActivity a = getActivity();
                if (a != null)
                {
                    Intent i = new Intent();
                    // Unlike a back press, finishing here returns extra_restart set to true.
                    i.putExtra(a.getString(R.string.extra_restart), true);
                    a.setResult(Activity.RESULT_OK, i);

                    a.finish();
                }
            }
                break;
        }
    }

    /**
     * Finish remove data with or without success and continue Activity GUI. Callback method
     * for remove_data task.
     * @param success true if data delete completed successfully.
     */
    public void onRemoveFinished(boolean success)
    {
        // Mark the remover terminated under its lock, then drop it so a later permitted step
        // starts a new one.
        if (remover != null)
        {
            synchronized (remover)
            {
                remover.terminated = true;
            }
            remover = null;
        }

        // On failure the progress page and the status stay unchanged.
        if (!success)
        {
            MapManagerActivity.log.error("Failed to remove selected data");
            return;
        }

        // prepare GUI page 3
        page1.setVisibility(View.GONE);
        page2.setVisibility(View.GONE);
        page3.setVisibility(View.VISIBLE);

        this.setHasOptionsMenu(false);

        this.actionButton = page3.findViewById(R.id.actionButton);
        if (actionButton != null)
            this.actionButton.setOnClickListener(new WizardActionClickListener(this));

        // The list and button stay hidden while the report is built and are shown again at the
        // end.
        this.toolbarTitle.setText(R.string.text_generating_remove_report);
        this.resultsListView.setVisibility(View.GONE);
        this.actionButton.setVisibility(View.GONE);

        // generate results info
        ArrayList<RegionAction> data = new ArrayList<RegionAction>();
        // Only selected regions whose result is not REMOVE_NOT_STARTED are reported.
        for (RegionAction ra : regionActions)
            if (ra.isSelected() && ra.removeResult != RegionAction.RemoveResult.REMOVE_NOT_STARTED)
                data.add(ra);

        ResultsListAdapter adapter = new ResultsListAdapter(getActivity(), ResultsListAdapter.ResultsType.RESULTS_DATA_REMOVE, data);
        this.resultsListView.setAdapter(adapter);

        // and trace it
        for (RegionAction ra : data)
            trace(adapter.buildResultText(ra, true));

        this.toolbarTitle.setText(R.string.text_remove_summary);
        this.resultsListView.setVisibility(View.VISIBLE);
        this.actionButton.setVisibility(View.VISIBLE);
        this.actionButton.setText(R.string.button_press_to_finish);

        // This is set last so that re-entering with this status rebuilds the page.
        wizardStatus = WizardStatus.STATUS_SHOWING_RESULTS;
    }

    /**
     * Show regions page with list of the regions selector.
     * Creates data model {@link #regionActions} when called for the first time,
     * then re-fills this.regionsListView according to the data model.
     */
    public void showRegionPage()
    {
        page1.setVisibility(View.VISIBLE);
        page2.setVisibility(View.GONE);
        page3.setVisibility(View.GONE);

        this.toolbarTitle.setText(R.string.text_choose_regions_to_remove);
        this.actionButton = page1.findViewById(R.id.actionButton);
        if (actionButton != null)
            this.actionButton.setOnClickListener(new WizardActionClickListener(this));

        // The button is tinted with the theme's incorrect attribute, resolved through
        // MapActivity.instance.
        this.actionButton.getBackground().setColorFilter(MapActivity.instance.resolveThemeAttribute(R.attr.incorrect), PorterDuff.Mode.SRC_IN);

        // fill regionActions when showing the region page the first time
        if (regionActions == null)
        {
            MapManagerActivity ma = (MapManagerActivity) this.getActivity();

            // create regionActions
            ArrayList<RegionAction> localRegionActions;

            // When the fragment is detached, an empty list is built and cached until the next
            // reset.
            if (ma == null)
            {
                localRegionActions = new ArrayList<RegionAction>();
            }
            else
            {
                localRegionActions = new ArrayList<RegionAction>();

                // iterate through maps - each .mca file is one entry
                File pathInstlDir = NavigatorApplication.instance.getInstallation().getDataDir();

                // Only .mca files become entries; all other files in the data directory are
                // ignored.
                for (String name_file: pathInstlDir.list())
                    if (name_file.endsWith(".mca"))
                    {
                        try
                        {
                            File f = new File(pathInstlDir, name_file);
                            RegionAction tmpRegionAction = new RegionAction();
                            tmpRegionAction.id = Core.readMapValue(f.getAbsolutePath(), "sheet_id");
                            tmpRegionAction.caption = Core.readMapValue(f.getAbsolutePath(), "sheet_caption");
                            tmpRegionAction.directory = pathInstlDir.getAbsolutePath();
                            tmpRegionAction.fileName = name_file;

                            // Sound packages get the sounds label and their id appended to the
                            // caption.
                            if (Core.readMapValue(f.getAbsolutePath(), "purpose").equals("sound"))
                                tmpRegionAction.caption += " (" + this.getString(R.string.text_sounds) + " '" + tmpRegionAction.id + "')";

                            tmpRegionAction.size = f.length();
                            tmpRegionAction.name = tmpRegionAction.caption;

                            final String id = tmpRegionAction.id;
                            // The kind is taken from the id: "_ta_" or a "_ta" ending means
                            // traffic, and "_osm_" or an "_osm" ending means routable data.
                            final boolean isTraffic = id.contains("_ta_") || id.endsWith("_ta");
                            final boolean isRoutableData = id.contains("_osm_") || id.endsWith("_osm");
                            final boolean carApplication = ((NavigatorApplication) getActivity().getApplication()).isOsmDataSet();

                            // With an OSM data set, everything except traffic is listed;
                            // otherwise, everything except routable data. For example, "x_osm" is
                            // listed only with OSM, "x_ta" only without it, and "x" in both.
                            if (carApplication ? isRoutableData || !isTraffic : isTraffic || !isRoutableData)
                                localRegionActions.add(tmpRegionAction);
                        } catch (Exception e)
                        {
                            // A file that fails to read is skipped; the rest are still listed.
                            e.printStackTrace();
                        }
                    }

                // sort the localRegionActions
                Collator collator = Collator.getInstance();
                // Sorted by RemoveResultComparator: regions without a successful removal first, then by
                // caption.
                Collections.sort(localRegionActions, new RemoveResultComparator(collator));
            }

            regionActions = localRegionActions;
            removeAdapter = null;
        }

        RemoveDataListAdapter unc = removeAdapter;

        // The adapter is made over regionActions and reused on later calls until the list is
        // rebuilt.
        if (unc == null)
        {
            unc = new RemoveDataListAdapter(this.getActivity(), 0, regionActions);
            this.removeAdapter = unc;
        }

        // create list
        regionsListView.setAdapter(unc);
    }
} // DeleteFragment class
