/*
 * Builds, edits and saves the set of disabled POI subtypes inside a dialog fragment. onStart
 * groups the map's POI entries into types that hold subtypes and sets each subtype's enabled flag
 * from the saved comma-separated id list. onCreateDialog attaches a list whose rows show per-type
 * counts and open a per-subtype dialog. Edits only change the in-memory subtype flags; OK writes
 * the ids of the disabled subtypes back to shared preferences. The builder, the adapter and the
 * saver all share poiTypes, which is built once per fragment instance.
 */
package com.altevo.navigator.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.altevo.navigator.map.Map;
import com.altevo.navigator.map.poi.PoiInfo;
import com.altevo.navigator.map.poi.PoiInfos;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class DisabledPOIsDialogFragment extends DialogFragment
{
  /**
   * Holds PoiType objects; null until the first onStart.
   */
  public Vector poiTypes;
  public ListView listView;
  /**
   * Set in onCreate and read by onStart and saveDisabledPois.
   */
  public SharedPreferences prefs;

  /**
   * Lists the POI types; each row shows how many of the type's subtypes are enabled.
   */
  public class PoiTypesAdapter extends BaseAdapter
  {
    // copy the check state of pt's subtypes to the same subtypes listed under other types
    public void syncSubTypes(PoiType pt)
    {
      // One subtype id can appear under several types. For each subtype of pt, every subtype with
      // the same id under a type with a different id takes pt's flag. For example, toggling
      // subtype 12 under type 3 also sets subtype 12 under type 7.
      Vector subTypes = pt.subTypes;
      for (Object subType : subTypes)
      {
        PoiSubType pst = (PoiSubType) subType;
        Vector poiTypes = DisabledPOIsDialogFragment.this.poiTypes;
        for (Object poiType : poiTypes)
        {
          PoiType pt_rel = (PoiType) poiType;
          if (pt_rel.id != pt.id)
          {
            Vector subTypes2 = pt_rel.subTypes;
            for (Object o : subTypes2)
            {
              PoiSubType pst_rel = (PoiSubType) o;
              if (pst_rel.id == pst.id)
                pst_rel.enabled = pst.enabled;
            }
          }
        }
      }
    }

    @Override
    public int getCount() {
      // Returns 0 while poiTypes is null, because the adapter is attached in onCreateDialog and
      // the list is filled in onStart.
      return(DisabledPOIsDialogFragment.this.poiTypes != null ? DisabledPOIsDialogFragment.this.poiTypes.size() : 0);
    }
    @Override
    public Object getItem(int position) {
      return(DisabledPOIsDialogFragment.this.poiTypes != null ? DisabledPOIsDialogFragment.this.poiTypes.get(position) : null);
    }
    @Override
    public long getItemId(int position) {
      return(DisabledPOIsDialogFragment.this.poiTypes != null ? ((PoiType)(DisabledPOIsDialogFragment.this.poiTypes.get(position))).id : -1);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      final PoiType pt = (PoiType) this.getItem(position);

      LayoutInflater inflater = (LayoutInflater) DisabledPOIsDialogFragment.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // A new row is inflated on every call, so the click listeners below always close over this
      // row's PoiType.
      convertView = inflater.inflate(R.layout.lv_nearest_group_item, parent, false);

      TextView caption = (TextView) convertView.findViewById(R.id.caption);
      caption.setText(pt.name);
      if (!pt.iconName.isEmpty())
      {
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setImageDrawable(pt.getIcon());
      }

      final int allCount = pt.subTypes.size();
      TextView allText = (TextView) convertView.findViewById(R.id.all);

      // With 5 subtypes, 0 enabled shows the none string, 5 shows the all string and 2 shows
      // "2/5".
      final int selCount = pt.getEnabledCount();
      if (selCount == 0) allText.setText(getContext().getResources().getString(R.string.string_poitypes_none));
      else if (selCount == allCount) allText.setText(getContext().getResources().getString(R.string.string_poitypes_all));
      else allText.setText(selCount+"/"+allCount);

      allText.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          boolean enable = pt.getEnabledCount() == 0;   // select all if none is selected, otherwise select none
          for (Object o: pt.subTypes)
            ((PoiSubType) o).enabled = enable;
          // Pushes the new flags to same-id subtypes under other types, then redraws every row so
          // all counts update.
          syncSubTypes(pt);
          notifyDataSetChanged();
        }
      });
      caption.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // open dialog listing all subtypes with check states
          DisabledSubPoisDlg dlg = new DisabledSubPoisDlg(getContext(), pt);
          dlg.show();
        }
      });

      return(convertView);
    }
  }


        @Override
        public void onCreate(Bundle savedInstanceState)
        {
          super.onCreate(savedInstanceState);

          this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        }

        public void onStart()
        {
          // Later starts skip the rebuild, so unsaved edits in poiTypes survive the fragment being
          // stopped and started again.
          if (this.poiTypes != null) { super.onStart(); return; }
          // get list of POI categories
          Map wm = Map.getInstance();
          PoiInfos pi = wm.poiInfos;

          // get disabled POIs
          String s = this.prefs.getString("disabled_pois", "");
          // The parsed strings are compared with String.valueOf(code) below, so a saved id matches
          // only the decimal form of a POI code.
          String[] poiTypeIds = s.split(",");
          List<String> disabledPoiTypeIdsList = new ArrayList<String>(Arrays.asList(poiTypeIds));


          this.poiTypes = new Vector();

          // for all POI categories
          for (int i = 0; i < pi.items.size(); ++i)
          {
            PoiInfo poi = i < pi.items.size() ? pi.items.get(i) : null;

            String name = poi.getName();
            int id = poi.code;



            // parse the name: type\subtype
            String[] parts = name.split("\\\\");
            // The regex splits on a single backslash: "Food\Pizza" gives type "Food" and subtype
            // "Pizza", and a name without a backslash is a plain type.
            String name_type = parts[0];
            String name_subtype = null;
            if (parts.length > 1) name_subtype = parts[1];

            // is it subtype?
            boolean isSubType = name_subtype != null;

            // find the type among currently known types
            boolean poiTypeFound = false;
            // Linear search by PoiType.name; j ends at the matching index, or at size() if nothing
            // matches.
            int j = 0;
            while (j < this.poiTypes.size())
            {
              if (((PoiType)this.poiTypes.get(j)).name.equals(name_type))
              {
                poiTypeFound = true;
                break;
              }
              ++j;
            }

            // Take entries "Food", "Food\Pizza", "Food\Sushi" in that order: the first creates a
            // type with no subtypes, and the next two are added under it. If "Fuel\Diesel" comes
            // before any "Fuel" type, it creates a type from itself and becomes that type's first
            // subtype. An entry without a backslash always creates a new type, even when one with
            // that name already exists.
            if (!poiTypeFound || !isSubType)
            {
              // discover a new POI type
              PoiType pt = new PoiType(poi);
              this.poiTypes.add(pt);

              // is it a subtype?
              if (isSubType)
              {
                PoiSubType pst = new PoiSubType(poi);
                // A subtype is enabled unless its code appears in the saved list.
                pst.enabled = !disabledPoiTypeIdsList.contains(String.valueOf(id));
                pt.subTypes.add(pst);
              }
            }
            else
            {
              PoiType pt = (PoiType)this.poiTypes.get(j);
              // yes, add this subtype
              PoiSubType pst = new PoiSubType(poi);
              pst.enabled = !disabledPoiTypeIdsList.contains(String.valueOf(id));
              pt.subTypes.add(pst);
            }
          }

          // dialog needs to be created in onCreateDialog function, not here
          super.onStart();
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
          builder.setTitle(this.getContext().getResources().getString(R.string.pref_poitypes));
          builder.setIcon(R.drawable.ic_alert_setup);

          // Add the buttons
          builder.setPositiveButton(this.getContext().getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
              // This is the only place the edits are persisted.
              DisabledPOIsDialogFragment.this.saveDisabledPois();
            }
          });

          this.listView = new ListView(this.getContext());
          this.listView.setAdapter(new PoiTypesAdapter());

          builder.setView(this.listView);

          // Create the AlertDialog object and return it
          final Dialog dlg = builder.create();

          // Cancelling writes nothing, but flags already changed in poiTypes stay in memory for
          // this fragment instance.
          dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog)
            {
            }
          });

          return(dlg);
        }

  /**
   * Joins the ids of all disabled subtypes with commas: disabled ids 12 and 40 give "12,40", and
   * none gives an empty string. Types with no subtypes add nothing, and a disabled id listed under
   * two types appears twice.
   */
  public void saveDisabledPois()
  {
    String s = "";

    // assemble the list of disabled POIs
    for (Object o : this.poiTypes)
    {
      PoiType pt = (PoiType) o;

      for (Object subtype : pt.subTypes)
      {
        PoiSubType pst = (PoiSubType) subtype;
        if (!pst.enabled)
          s += (s.isEmpty() ? "" : ",") + pst.id;
      }
    }
    // and save the list in disabled_pois preference
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString(this.getContext().getString(R.string.cfg_disabled_pois), s);
    editor.apply();
  }


}
