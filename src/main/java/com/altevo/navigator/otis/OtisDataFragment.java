/*
 * Hosts the traffic-situation list through an OtisAdapter and, while resumed, polls with a
 * RefreshTask on a five-second Timer that onPause cancels. Tapping a row opens a context menu.
 * Picking an entry computes a padded bounding box of that situation's points and returns it to the
 * calling activity as a view-rectangle result, then finishes the activity.
 */
package com.altevo.navigator.otis;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.altevo.navigator.search.NearestResult;
import com.altevo.navigator_pro_truck.R;

import java.util.Timer;

public class OtisDataFragment extends ListFragment {

    public OtisAdapter adapter;
    public Timer refreshTimer;

    /**
     * Row last tapped, read back when a context-menu entry is chosen; it stays INVALID_POSITION
     * until the first tap.
     */
    public int selectedPosition = AdapterView.INVALID_POSITION;

    public final Object lock = new Object();

    public int pendingCount = 0;

    public int pollCount    = 0;
    public boolean scanning = false;


    @Override
    public void onListItemClick(ListView listView, View view, int position, long id)
    {
        // Stored first because the menu callback receives no position of its own.
        selectedPosition = position;
        Activity activity = getActivity();
        registerForContextMenu(listView);
        view.setLongClickable(false);
        if(activity != null)
            activity.openContextMenu(listView);
    }


    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        // While the placeholder row is shown, getItem yields null, so the method returns false
        // without acting.
        NearestResult item = (NearestResult)adapter.getItem(selectedPosition);

        // points holds x,y pairs one after another; fewer than two values means there is no point
        // at all.
        int[] points_array = (item != null) ? item.points : null;
        if(points_array== null || points_array.length < 2)
            return false;

        // Starts as a 2x2 box around the first point, for example point (100,200) gives
        // (99,199)-(101,201), and then grows to cover each following pair.
        Rect rect = new Rect(points_array[0]-1, points_array[1]-1, points_array[0]+1, points_array[1]+1);
        for(int ii=2; ii < points_array.length; ii+=2)
            rect.union(points_array[ii], points_array[ii+1]);

        // A negative inset pads the box on every side by an eighth of its size. Example: an 80x40
        // box grows by 10 and 5 on each side.
        int offsetx = rect.width()/8;
        int offsety = rect.height()/8;
        rect.inset(-offsetx, -offsety);

        Activity activity = getActivity();
        if(activity != null) {
            Intent intent = new Intent();
            // The rectangle and the action name go back as extras with RESULT_OK.
            intent.putExtra(getString(R.string.extra_rect), rect);
            intent.putExtra(getString(R.string.extra_action), "action_set_view_rectangle");
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }

        // Returns true whenever the item had points, even when the activity was already gone and
        // no result was sent.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        Activity activity = getActivity();
        if (activity != null) {
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.otis_situation_menu, menu);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Keeps this fragment instance across configuration changes; the adapter is still rebuilt
        // on every onCreateView.
        setRetainInstance(true);

        OtisActivity activity = (OtisActivity) getActivity();
        adapter = new OtisAdapter(activity);

        setListAdapter(adapter);

        return view;
    }


    @Override
    public void onPause()
    {
        // Cancels and drops the timer so no refresh runs while paused; onResume creates a new one.
        if(this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer.purge();
            this.refreshTimer = null;
        }

        super.onPause();
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Resets the poll counter each time the fragment returns to the foreground.
        pollCount = 0;

        (new ScheduleCurrentViewThread("Nav Otis::scheduleCurrentView")).start();

        // poll every 5 seconds
        refreshTimer = new Timer();
        // The first run is immediate because the delay is 0, and the task runs on the Timer's own
        // background thread, not the UI thread.
        refreshTimer.schedule(new RefreshTask(this), 0, 5000);
    }
}
