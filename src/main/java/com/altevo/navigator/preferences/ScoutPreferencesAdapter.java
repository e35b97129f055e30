/*
 * Builds and draws the rows of the scout settings list: section dividers, checkable rows for
 * settings, camera sources and warning distances, and button rows for actions. The constructor
 * fills the items vector once, using the default shared preferences and the registered scout
 * sources. getView binds each row and writes checkbox changes straight back into its SpItem. That
 * makes the items vector the shared state that ScoutPreferencesFragment reads and saves when it
 * pauses. Button rows either open the speed threshold dialog or post a fragment result that
 * SettingsActivity handles.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.Scout;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

public class ScoutPreferencesAdapter extends BaseAdapter
{
    /**
     * The context where the activity is running
     */
    public final Context context;

    /**
     * Reference to the fragment (for result propagation)
     */
    public final ScoutPreferencesFragment fragment;

    /**
     * Declares no methods; ScoutPreferencesFragment implements it.
     */
    public interface AdapterListener
    {

    }

    /**
     * The vector of the items
     */
    public final Vector<SpItem> items = new Vector<>();

    /**
     * Construct the ScoutPreferencesAdapter
     *
     * @param context  the context where the activity is running
     */
    public ScoutPreferencesAdapter(Context context, ScoutPreferencesFragment fragment)
    {
        this.context = context;
        this.fragment = fragment;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Unit suffix for the distance captions: a stored unit system of "1" (also the default
        // when nothing is stored) gives "m", and any other value gives "yd". For example, "1"
        // yields captions ending in "100m".
        String uom = prefs.getString(context.getString(R.string.cfg_app_unitsystem), "1").equals("1") ? "m" : "yd";
        SpItem item;

        item = new SpItem();
        item.caption = context.getResources().getString(R.string.scout_speed_limit);
        item.type = SpItem.ItemType.DIVIDER;
        items.add(item);

        items.add(SpItem.createSetting(prefs, context, R.string.text_speed_alarm_graphical, R.string.cfg_scout_graphical_alarm, true));
        items.add(SpItem.createSetting(prefs, context, R.string.text_speed_alarm_audio, R.string.cfg_scout_audio_alarm, true));

        items.add(SpItem.create(context.getString(R.string.pref_speed_threshold), "THRESHOLD", true, SpItem.ItemType.ACTION));

        ScoutSources scoutSources = RtgNav.getInstance().getScoutSources();
        // With no scout sources registered, only a download button is added and the source,
        // distance and intrusive rows are left out, so the fragment later finds no SOURCE or LEVEL
        // items to save.
        if (scoutSources.list == null || scoutSources.list.isEmpty())
        {
            items.add(SpItem.create(context.getString(R.string.scout_download), "DOWNLOAD", true, SpItem.ItemType.ACTION));
        }
        else
        {
            // A source row starts checked when the saved source string contains its path as a
            // substring. The fragment writes that string as keys joined by ";", so a saved "a;b"
            // checks the sources with paths "a" and "b".
            for (ScoutSources.ScoutSource s : scoutSources.list)
                items.add(SpItem.create(s.name, s.path, PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.cfg_scout_sources), "").contains(s.path), SpItem.ItemType.SOURCE));

            String warn_at = context.getString(R.string.scout_warn_at);
            item = new SpItem();
            item.caption = context.getString(R.string.scout_camera_warn_at);;
            item.type = SpItem.ItemType.DIVIDER;
            items.add(item);
            // Each LEVEL key is the distance as text; the fragment saves it under "/SCOUT/Levels/"
            // plus that key, e.g. "/SCOUT/Levels/500".
            items.add(SpItem.create(warn_at + " 100" + uom, "100", Scout.isLevelEnabled("100"), SpItem.ItemType.LEVEL));
            items.add(SpItem.create(warn_at + " 500" + uom, "500", Scout.isLevelEnabled("500"), SpItem.ItemType.LEVEL));
            items.add(SpItem.create(warn_at + " 1000" + uom, "1000", Scout.isLevelEnabled("1000"), SpItem.ItemType.LEVEL));

            items.add(SpItem.createSetting(prefs, context, R.string.scout_intrusive, R.string.cfg_scout_intrusive, false));
        }
    }

    /**
     * Ids are positions, and they stay stable because the constructor is the only place in this
     * adapter that fills items.
     */
    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public boolean isEmpty()
    {
        return items.size() == 0;
    }

    @Override
    public Object getItem( int position )
    {
        return items.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two types let the list recycle dividers separately from the other rows.
        return 2;
    }

    @Override
    public int getItemViewType( int position )
    {
        // Dividers are type 1 and checkable rows type 0; ACTION rows fall to the BaseAdapter
        // default of 0, so buttons share the checkable rows' type.
        switch (items.get(position).type)
        {
            case DIVIDER:
                return 1;

            case SOURCE:
            case SETTING:
            case LEVEL:
                return 0;

            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        View view;

        LayoutInflater li = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        if (li == null)
            return null;

        final SpItem item = items.get( position );

        if (item != null)
        {
            switch (item.type)
            {
                case SETTING:
                case SOURCE:
                case LEVEL:
                    // Checkable and button rows are inflated fresh on every call and never reuse
                    // convertView, so a listener can never stay attached to another item's row.
                    view = li.inflate(R.layout.lv_checked_item, parent, false );

                    TextView nameLabel = view.findViewById( R.id.caption );
                    nameLabel.setText( item.caption );

                    CheckBox checkBox = view.findViewById( R.id.check );

                    checkBox.setChecked(item.checked);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged( CompoundButton compoundButton, boolean isChecked )
                        {
                            // The checked state lives only in the item; nothing is persisted until
                            // the fragment pauses.
                            item.checked = compoundButton.isChecked();
                        }
                    });

                    nameLabel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View view )
                        {
                            // Tapping the caption toggles the box, which fires the listener above
                            // and updates the item.
                            checkBox.toggle();
                        }
                    });

                    return view;

                case DIVIDER:
                    // Only dividers recycle convertView, and only dividers have view type 1, so a
                    // recycled view here is another divider with a caption field.
                    if (convertView == null)
                        view = li.inflate( R.layout.lv_divider, parent, false );
                    else
                        view = convertView;

                    TextView titleLabel = view.findViewById( R.id.caption );
                    titleLabel.setText( item.caption );
                    return view;


                case ACTION:
                    view = li.inflate( R.layout.lv_button_item, parent, false );

                    Button button = view.findViewById( R.id.button );
                    button.setText( item.caption );
                    button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View view )
                        {
                            // Keys are the strings set in the constructor; any other key does
                            // nothing.
                            switch (item.key)
                            {
                                case "THRESHOLD":
                                    SpeedWarningDlg dlg = new SpeedWarningDlg(context, 0);
                                    dlg.prefs = PreferenceManager.getDefaultSharedPreferences(context);
                                    // kmph is true only when the unit system is "1", matching the
                                    // unit rule used for the captions.
                                    dlg.kmph = dlg.prefs.getString(context.getString(R.string.cfg_app_unitsystem), "1").equals("1");
                                    dlg.show();
                                    break;

                                case "DOWNLOAD":
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(fragment.getString(R.string.extra_download_speedcameras), true);
                                    // Posts the flag under request key "2", the key
                                    // SettingsActivity registers a listener on, so the activity's
                                    // handler can start the speed camera download.
                                    fragment.getParentFragmentManager().setFragmentResult(Integer.toString(2), bundle);
                                    break;
                                }
                            }
                        }
                    });

                    return view;
            }
        }
        // Reached for a null item or an unmatched type; returns whatever convertView was passed,
        // which may be null.
        return convertView;
    }
}
