/*
 * A pattern picker whose state lives in static fields. Callers register patterns with addPattern,
 * narrow them with filterPatterns, then call start, which stores the listener, view id and drawer
 * and launches the activity. onCreate sorts whatever filterPatterns last left in filteredPatterns
 * and lists it, each row drawing a sample through the shared drawer. Clicking a row passes viewId
 * and the pattern name to the listener and closes the picker, so filterPatterns and start must
 * both run before the activity is created.
 */
package com.altevo.navigator.scheme_editor;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.scheme_editor.drawers.Drawer;
import com.altevo.navigator.scheme_editor.io.SchemeIO;
import com.altevo.navigator.scheme_editor.shapes.Pattern;
import com.altevo.navigator.scheme_editor.shapes.PatternUnpacked;
import com.altevo.navigator.scheme_editor.views.DrawerView;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PatternActivity extends MpfcActivity {

    /** Interface for caller activity that needs results from appearance activity
     */
    public static interface NewPatternListener
    {
        /**
         * viewId is the caller's view given to start(); pattern is the pattern name.
         */
        public abstract void onPatternSelected(int type, String pattern);
    }

    // callback class for result
    public static NewPatternListener listener;

    /**
     * Holds every pattern passed to addPattern, with at most one entry per name.
     */
    public static final ArrayList<PatternUnpacked> patterns = new ArrayList<PatternUnpacked>();
    /**
     * Rebuilt by filterPatterns and sorted in place by onCreate; the adapter reads it by list
     * position, so it must not change while the list is shown.
     */
    public static final ArrayList<PatternUnpacked> filteredPatterns = new ArrayList<PatternUnpacked>();
    public static Drawer drawer;

    public static int index = 0;

    /** Id of the caller's view the chosen pattern is for; handed back to the listener. */
    public static int viewId;

    /** Opens the picker for the caller's view; the caller hears the choice as NewPatternListener. */
    public static void start(android.app.Activity caller, int viewId, Drawer drawer)
    {
        // The cast throws ClassCastException if the caller does not implement NewPatternListener,
        // so every caller must implement it.
        PatternActivity.listener = (NewPatternListener) caller;
        PatternActivity.viewId = viewId;
        PatternActivity.drawer = drawer;
        caller.startActivity(new android.content.Intent(caller, PatternActivity.class));
    }

    /**
     * Adds the pattern unless a pattern with the same name is already known
     */
    public static void addPattern(PatternUnpacked patt)
    {
        // Linear scan by exact, case-sensitive name; the first pattern with a given name wins and
        // later ones are dropped even if their type differs.
        for (PatternUnpacked patternUnpacked : patterns) {
            if (patternUnpacked.name.equals(patt.name))
                return;
        }
        patterns.add(patt);
    }

    /**
     * Keeps the patterns of the given type and the core patterns
     */
    public static void filterPatterns(Pattern.PatternType type)
    {
        filteredPatterns.clear();
        for (int i = 0; i < patterns.size(); i++)
        {
            // Core patterns pass for any requested type; for example type Raster keeps Raster and
            // Core patterns and drops Vector ones, and type Core keeps each Core pattern once.
            if (patterns.get(i).type == type || patterns.get(i).type == Pattern.PatternType.Core)
                filteredPatterns.add(patterns.get(i));
        }
    }

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        setTheme(MpfcActivity.getThemeStyle(this));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.scheme_list);

        final ListView lv = (ListView) findViewById(R.id.list);

        final PatternActivity self = this;

        // sort the patterns
        Collections.sort(filteredPatterns, new Comparator<PatternUnpacked>()
        {
            @Override
            public int compare(PatternUnpacked pattern1, PatternUnpacked pattern2)
            {
                // Raster sorts before Vector, and Vector before any other type; two patterns whose
                // types are both neither Raster nor Vector fall through to the name comparison.
                // Example: Core "solid", Vector "b", Raster "z" sort as Raster "z", Vector "b",
                // Core "solid".
                if (pattern1.type != pattern2.type)
                {
                    if (pattern1.type == Pattern.PatternType.Raster)
                        return -1;
                    if (pattern2.type == Pattern.PatternType.Raster)
                        return 1;
                    if (pattern1.type == Pattern.PatternType.Vector)
                        return -1;
                    if (pattern2.type == Pattern.PatternType.Vector)
                        return 1;
                }
                // Names are compared lexicographically and case-sensitively, so equal types end up
                // in name order.
                if (pattern1.name.compareTo(pattern2.name) < 0)
                    return -1;
                if (pattern1.name.compareTo(pattern2.name) > 0)
                    return 1;
                return 0;
            }
        });

        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        PatternListAdapter adapter = new PatternListAdapter(self);
        lv.setAdapter(adapter);
    }

    /**
     * adapter for list items showing a pattern name and a pattern sample
     */
    public class PatternListAdapter extends BaseAdapter
    {
        public final PatternActivity activity;

        public PatternListAdapter(PatternActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public final int getCount()
        {
            return filteredPatterns.size();
        }

        @Override
        public final Object getItem(int position)
        {
            return filteredPatterns.get(position);
        }

        @Override
        public final long getItemId(int position)
        {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent)
        {
            // init view based on custom list item layout
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.scheme_drawer_item, null);

            ViewHolder holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.name);

            // Strings come from MapActivity.instance, so that instance must exist while this list
            // is shown.
            Resources res = MapActivity.instance.getResources();
            if (filteredPatterns.get(position).type == Pattern.PatternType.Raster)
            {
                holder.label.setText(res.getString(R.string.scheme_pattern_raster));
            }
            else if (filteredPatterns.get(position).type == Pattern.PatternType.Vector)
            {
                holder.label.setText(res.getString(R.string.scheme_pattern_vector));
            }
            else
            {
                // Core labels are derived from the name: "percent" is replaced in place, while
                // "solid" or "null" replace the whole text; for example "50percent" becomes "50% "
                // followed by the transparency string.
                String d = filteredPatterns.get(position).name;
                if (d.contains("percent"))
                    d = d.replace("percent", "% " + res.getString(R.string.scheme_transparency));
                if (d.contains("solid"))
                    d = res.getString(R.string.scheme_solid);
                if (d.contains("null"))
                    d = res.getString(R.string.scheme_transparent);
                holder.label.setText(res.getString(R.string.scheme_pattern_core) + " - " + d);
            }

            holder.sample = (DrawerView) view.findViewById(R.id.sample);

            holder.sample.setDrawer(drawer);
            // The sample is loaded by name through SchemeIO each time a row is built.
            holder.sample.setPattern(SchemeIO.loadPattern(filteredPatterns.get(position).name));

            // listener for selected option
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    // position is captured per row; the first argument is the viewId stored by
                    // start, even though the interface names that parameter type.
                    listener.onPatternSelected(PatternActivity.viewId,PatternActivity.filteredPatterns.get(position).name);

                    // close activity
                    finish();
                }
            });

            return view;
        }

        public class ViewHolder
        {
            public TextView label;
            public DrawerView sample;
        }
    }
}
