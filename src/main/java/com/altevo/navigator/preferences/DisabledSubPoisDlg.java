/*
 * Lets the user check or uncheck each subtype of one POI type. onCreate copies every subtype's
 * enabled flag into checkedStates, and the list rows read and update that array. OK copies the
 * array back into the subtypes, so cancelling leaves the PoiType untouched. The caller's PoiType
 * is edited in place, and persisting it is left to the dialog that opened this one.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator_pro_truck.R;

public class DisabledSubPoisDlg extends AlertDialog
{
  public final PoiType poiType;
  public ListView listView;

  /**
   * Working copy indexed like poiType.subTypes; it must be filled before any row is built.
   */
  public boolean [] checkedStates;

  public final Context context;

  public class PoiSubTypesAdapter extends BaseAdapter
  {
    @Override
    public int getCount() {
      return(poiType.subTypes.size());
    }
    @Override
    public Object getItem(int position) {
      return(poiType.subTypes.get(position));
    }
    @Override
    public long getItemId(int position) {
      return(((PoiSubType)poiType.subTypes.get(position)).id);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      PoiSubType pst = (PoiSubType) getItem(position);

      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.lv_checked_item, parent, false);

      TextView caption = (TextView) convertView.findViewById(R.id.caption);
      caption.setText(pst.getName());
      if (!pst.iconName.isEmpty())
        caption.setCompoundDrawablesWithIntrinsicBounds(pst.getIcon(), null, null, null);

      final CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
      // Rows are inflated fresh, so each checkbox starts from the stored state for its position
      // instead of a recycled view's state.
      check.setChecked(checkedStates[position]);
      check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          checkedStates[position] = isChecked;
        }
      });
      caption.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Flipping the box fires the listener above, so a caption tap updates checkedStates as
          // well.
          check.setChecked(!check.isChecked());   // handles both checked and unchecked states
        }
      });

      return(convertView);
    }
  }


  public DisabledSubPoisDlg(Context context, PoiType pt)
  {
    super(context, 0);
    this.context = context;
    poiType = pt;
  }

  public void onCreate(Bundle savedInstanceState)
  {
    setTitle(poiType.name);
    setIcon(R.drawable.ic_alert_setup);

    // Add the buttons
    setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
      // Index i in checkedStates matches index i in subTypes, as set up in onCreate.
      public void onClick(DialogInterface dialog, int id)
      {
        // save user choice when saving the parent dialog
        for (int i = 0; i < poiType.subTypes.size(); i++)
          ((PoiSubType) poiType.subTypes.get(i)).enabled = checkedStates[i];
      }
    });

    listView = new ListView(context);
    listView.setAdapter(new PoiSubTypesAdapter());

    setView(listView);

    // Filled before super.onCreate. Rows are built only when the list is laid out, so getView
    // already finds the array.
    checkedStates = new boolean[poiType.subTypes.size()];
    for (int i = 0; i < poiType.subTypes.size(); i++)
      checkedStates[i] = ((PoiSubType) poiType.subTypes.get(i)).enabled;

    super.onCreate(savedInstanceState);
  }

}
