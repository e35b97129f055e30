/*
 * Offers the same POI type editor as a plain AlertDialog subclass. onCreate sets the title, the OK
 * button and the list with its adapter. onStart rebuilds poiTypes from the map's POI entries and
 * the saved disabled-id list every time the dialog starts. OK writes the ids of disabled subtypes
 * back. The adapter, the builder in onStart and savePreferences all share poiTypes, and they also
 * read the context and prefs fields.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.map.Map;
import com.altevo.navigator.map.poi.PoiInfo;
import com.altevo.navigator.map.poi.PoiInfos;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class DisabledPoisDlg extends AlertDialog
{
  public Context context;
  public ListView listView;

  /**
   * List of PoiType objects; null before the first onStart and replaced on every start.
   */
  public Vector poiTypes;

  public SharedPreferences prefs;

  /**
   * Lists the POI types; each row shows how many of the type's subtypes are enabled.
   */
  public class PoiTypesAdapter extends BaseAdapter
  {
    // copy the check state of pt's subtypes to the same subtypes listed under other types
    public void syncSubTypes(PoiType pt)
    {
      // Gives each same-id subtype under other types the flag of pt's matching subtype; ids are
      // compared as ints.
      Vector subTypes = pt.subTypes;
      for (Object subType : subTypes)
      {
        PoiSubType pst = (PoiSubType) subType;
        // getOuter returns the enclosing dialog, so this reads the same poiTypes field that the
        // adapter lists.
        Vector poiTypes = getOuter().poiTypes;
        for (Object poiType : poiTypes)
        {
          PoiType pt_rel = (PoiType) poiType;
          if (pt_rel.id != pt.id)
          {
            for (Object o : pt_rel.subTypes)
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
      // Returns 0 while poiTypes is null, which is the case when onCreate attaches the adapter
      // before onStart builds the list.
      return(poiTypes != null ? poiTypes.size() : 0);
    }
    @Override
    public Object getItem(int position) {
      return(poiTypes != null ? poiTypes.get(position) : null);
    }
    @Override
    public long getItemId(int position) {
      return(poiTypes != null ? ((PoiType)poiTypes.get(position)).id : -1);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      final PoiType pt = (PoiType) getItem(position);

      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflating on every call keeps each row's listeners bound to its own PoiType.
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

      final int selCount = pt.getEnabledCount();
      // With 3 of 4 subtypes enabled the row shows "3/4".
      if (selCount == 0) allText.setText(context.getResources().getString(R.string.string_poitypes_none));
      else if (selCount == allCount) allText.setText(context.getResources().getString(R.string.string_poitypes_all));
      else allText.setText(selCount+"/"+allCount);

      allText.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          boolean enable = pt.getEnabledCount() == 0;   // select all if none is selected, otherwise select none
          for (Object o: pt.subTypes)
            ((PoiSubType) o).enabled = enable;
          syncSubTypes(pt);
          notifyDataSetChanged();
        }
      });
      caption.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // open dialog listing all subtypes with check states
          AlertDialog dlg = new DisabledSubPoisDlg(context, pt);
          dlg.show();
        }
      });

      return(convertView);
    }

    private DisabledPoisDlg getOuter() {
      return DisabledPoisDlg.this;
    }
  }


  public DisabledPoisDlg(Context context, int style)
  {
    super(context, style);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    String title = this.context.getResources().getString(R.string.pref_poitypes);

    setTitle(title);
    setIcon(R.drawable.ic_alert_setup);

    // Add the buttons
    setButton(DialogInterface.BUTTON_POSITIVE, this.context.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id)
      {
        savePreferences();
      }
    });
    // Cancelling saves nothing.
    setOnCancelListener(new OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog)
      {
      }
    });

    // setView runs before super.onCreate, so AlertDialog has the list when it builds its layout.
    listView = new ListView(context);
    listView.setAdapter(new PoiTypesAdapter());
    this.setView(listView);

    super.onCreate(savedInstanceState);
  }

  /**
   * Unlike the fragment version, this rebuilds poiTypes on every start, so unsaved edits are
   * replaced by the saved state whenever the dialog starts again.
   */
  @Override
  public void onStart()
  {
    // get list of POI categories
    Map wm = Map.getInstance();
    PoiInfos pi = wm.poiInfos;

    // get disabled POIs
    String s = prefs.getString("disabled_pois", "");
    String[] poiTypeIds = s.split(",");
    List<String> disabledPoiTypeIdsList = new ArrayList<String>(Arrays.asList(poiTypeIds));


    poiTypes = new Vector();

    // for all POI categories
    for (int i = 0; i < pi.items.size(); ++i)
    {
      PoiInfo poi = i < pi.items.size() ? pi.items.get(i) : null;

      String name = poi.getName();
      int id = poi.code;



      // parse the name: type\subtype
      String[] parts = name.split("\\\\");
      // Splitting on one backslash: "Food\Pizza" gives type "Food" and subtype "Pizza".
      String name_type = parts[0];
      String name_subtype = null;
      if (parts.length > 1) name_subtype = parts[1];

      // is it subtype?
      boolean isSubType = name_subtype != null;

      // find the type among currently known types
      boolean poiTypeFound = false;
      int j = 0;
      while (j < poiTypes.size())
      {
        if (((PoiType)poiTypes.get(j)).name.equals(name_type))
        {
          poiTypeFound = true;
          break;
        }
        ++j;
      }

      // A subtype joins the first type with a matching name. Otherwise, and for any plain entry, a
      // new type is made from this entry; if the entry is a subtype, it is also added as that
      // type's first subtype.
      if (!poiTypeFound || !isSubType)
      {
        // discover a new POI type
        PoiType pt = new PoiType(poi);
        poiTypes.add(pt);

        // is it a subtype?
        if (isSubType)
        {
          PoiSubType pst = new PoiSubType(poi);
          // A subtype is enabled unless String.valueOf(code) is in the saved list.
          pst.enabled = !disabledPoiTypeIdsList.contains(String.valueOf(id));
          pt.subTypes.add(pst);
        }
      }
      else
      {
        PoiType pt = (PoiType)poiTypes.get(j);
        // yes, add this subtype
        PoiSubType pst = new PoiSubType(poi);
        pst.enabled = !disabledPoiTypeIdsList.contains(String.valueOf(id));
        pt.subTypes.add(pst);
      }
    }

    super.onStart();
  }

  /**
   * Writes the disabled subtype ids joined by commas, such as "5,9", under the cfg_disabled_pois
   * key; none gives an empty string.
   */
  public void savePreferences()
  {
    String s = "";

    // assemble the list of disabled POIs
    for (Object o : poiTypes)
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
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(this.getContext().getString(R.string.cfg_disabled_pois), s);
    editor.apply();
  }

}
