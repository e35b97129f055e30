package com.altevo.navigator.scheme_editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.scheme_editor.drawers.Drawer;
import com.altevo.navigator.scheme_editor.drawers.TextDrawer;
import com.altevo.navigator.scheme_editor.views.DrawerView;
import com.altevo.navigator_pro_truck.R;

/**
 * Lists the fixed set of text surroundings. A click reports the surrounding and its index to the
 * static listener and closes the activity. Callers set listener and drawer before starting it.
 */
public class SurroundingActivity extends MpfcActivity {

    /** Interface for caller activity that needs results from appearance activity
     */
    public static interface NewSurroundingListener
    {
        /**
         * viewId is the caller's view given to start().
         */
        public abstract void onSurroundingSelected(TextDrawer.Surrounding surrounding, int index);
    }

    // callback class for result
    public static NewSurroundingListener listener;

    /**
     * Array order sets the list positions.
     */
    public static final TextDrawer.Surrounding[] surroundings = { TextDrawer.Surrounding.None, TextDrawer.Surrounding.Box, TextDrawer.Surrounding.Outline, TextDrawer.Surrounding.Bubble3D };
    public static Drawer drawer;

    public static int selectedIndex = 0;

    /** Id of the caller's view the chosen surrounding is for; handed back to the listener. */
    public static int viewId;

    /** Opens the picker for the caller's view; the caller hears the choice as NewSurroundingListener. */
    public static void start(android.app.Activity caller, int viewId, Drawer drawer)
    {
        SurroundingActivity.listener = (NewSurroundingListener) caller;
        SurroundingActivity.viewId = viewId;
        SurroundingActivity.drawer = drawer;
        caller.startActivity(new android.content.Intent(caller, SurroundingActivity.class));
    }

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        setTheme(MpfcActivity.getThemeStyle(this));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.scheme_list);

        final ListView lv = (ListView) findViewById(R.id.list);

        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        PatternListAdapter adapter = new PatternListAdapter(this);
        lv.setAdapter(adapter);
    }

    /**
     * adapter for list items showing a surrounding name and a sample
     */
    public class PatternListAdapter extends BaseAdapter
    {
        public final SurroundingActivity activity;

        public PatternListAdapter(SurroundingActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public final int getCount()
        {
            return surroundings.length;
        }

        @Override
        public final Object getItem(int position)
        {
            return surroundings[position];
        }

        @Override
        public final long getItemId(int position)
        {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent)
        {
            View view;
            ViewHolder holder;
            // A row is inflated only when no recycled view is passed; otherwise the tagged holder
            // is reused. Label and sample are filled for this position either way.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.scheme_drawer_item, null);

                holder = new ViewHolder();
                holder.label = (TextView) view.findViewById(R.id.name);

                holder.sample = (DrawerView) view.findViewById(R.id.sample);

                holder.sample.setDrawer(drawer);

                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.label.setText(activity.getString(R.string.scheme_text_surrounding) + "-" + surroundings[position].label);
            holder.sample.setSurrounding(surroundings[position]);

            // listener for selected option
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    // listener must be set before any row is clicked.
                    listener.onSurroundingSelected(surroundings[position], SurroundingActivity.viewId);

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
