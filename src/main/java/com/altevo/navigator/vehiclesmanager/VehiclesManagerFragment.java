/*
 * Shows the saved vehicle profiles in a grid and lets the user edit, delete or activate one from a
 * dialog. onCreateView finds the grid, and onActivityCreated attaches the adapter and the click
 * handler before the first reloadVehicles, because that method reads the grid's adapter.
 * reloadVehicles reselects the active profile, sorts the shared vehicle list by title and rebuilds
 * the adapter's items. Deletion, activation, the update callback and the return from the setup
 * screen all call it.
 */
package com.altevo.navigator.vehiclesmanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.altevo.navigator_pro_truck.R;

import java.util.Collections;
import java.util.Comparator;

public class VehiclesManagerFragment extends Fragment implements AdapterView.OnItemClickListener,
        Vehicles.VehicleUpdateListener {
    public interface VehiclesManagerFragmentListener {
        void onSelectionMade();
    }

    public final VehiclesProfile profile = VehiclesProfile.getInstance();
    public VehiclesManagerFragmentListener listener = null;
    public GridView gridView = null;
    /**
     * Index into the adapter's items of the row last clicked; -1 until the first click.
     */
    public int selectedPosition = -1;

    @Override
    public final void onVehiclesUpdated() {
        reloadVehicles();
    }

    public final void reloadVehicles(){
        String szName = VehiclesProfile.getInstance().getActiveProfileName();
        profile.selectProfile(szName);
        VehiclesManagerAdapter adapter = ((VehiclesManagerAdapter) gridView.getAdapter());
        Vehicles list = VehiclesProfile.getInstance().getVehicles((getContext()));
        // The active profile's name is compared with each title in getView, so the matching row is
        // highlighted.
        adapter.selectedName = szName;
        adapter.items.clear();
        // orders the vehicles by their titles
        class Comparer implements Comparator<Object> {
            @Override
            public int compare(Object first, Object second) {
                return ((Vehicles.VehicleParams) first).title.compareTo(((Vehicles.VehicleParams) second).title);
            }
        }
        // Sorts the shared list in place, so positions read through getVehicleParams elsewhere
        // follow title order too; String.compareTo is case-sensitive, so "Van" sorts before "bus".
        Collections.sort(list.vehicleParams, new Comparer());
        // Each entry becomes one PROFILE item, so this grid gets no setting or divider rows from
        // here.
        for (int i = 0; i < list.getVehicleCount(); i++) {
            String szTitle = list.vehicleParams.get(i).title;
            Vehicles.VehicleType type = list.vehicleParams.get(i).type;
            VaItem item = new VaItem();
            item.name = szTitle;
            item.itemType = VaItem.ItemType.PROFILE;
            item.vehicleType = type;
            adapter.items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);
        setHasOptionsMenu(true);   // for ActionBar

        // The adapter must be set before reloadVehicles, which casts and fills it.
        this.gridView.setAdapter(new VehiclesManagerAdapter(this.getActivity()));
        this.gridView.setOnItemClickListener(this);

        reloadVehicles();
    }



    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 5 is the request code used when opening the setup screen for editing, so only results
        // from that screen are handled; resultCode isn't checked, so a cancelled edit also
        // reloads.
        if(requestCode == 5) {
            // If the edited profile is the active one, it is selected again with the extra false
            // argument before the grid is rebuilt.
            if (VehiclesProfile.getInstance().getActiveProfileName().equals(profile.getLastEditedProfileName()))
                VehiclesProfile.getInstance().selectProfile(VehiclesProfile.getInstance().getActiveProfileName(),false);
            reloadVehicles();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // An activity that doesn't implement the listener leaves listener null.
        if (context instanceof VehiclesManagerFragmentListener) {
            this.listener = (VehiclesManagerFragmentListener)context;
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.altevo.navigator_pro_truck.R.layout.fragment_vehiclesmanager_main, null);

        this.gridView = view.findViewById(com.altevo.navigator_pro_truck.R.id.vehiclesList);
        return view;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        this.selectedPosition = position;

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // Captured before the type check and used later by the dialog callbacks.
        String szName = ((VaItem) ((VehiclesManagerAdapter)gridView.getAdapter()).items.get(selectedPosition)).name;
        VaItem.ItemType nElementType = ((VaItem) ((VehiclesManagerAdapter)gridView.getAdapter()).items.get(position)).itemType;
        if(nElementType!= VaItem.ItemType.PROFILE) return;

        String szCurrentName = ((VaItem) ((VehiclesManagerAdapter)gridView.getAdapter()).items.get(selectedPosition)).name;
        // Activation is offered only for a row whose name differs from the active profile's.
        boolean bEnableActivation = (szCurrentName.compareTo(VehiclesProfile.getInstance().getActiveProfileName()) != 0);

        String[] Commands = getResources().getStringArray(R.array.vehiclesmanager_contextmenu);
        // Takes the first three commands, or only the first two for the active profile, so each
        // menu index matches a case of the switch below.
        String[] items = new String[bEnableActivation ? 3 : 2];
        System.arraycopy(Commands, 0, items, 0, items.length);
        // The dialog title comes from the clicked row's label view rather than from the item.
        CharSequence csPntm = ((TextView)v.findViewById(android.R.id.text1)).getText();
        builder.setTitle(csPntm);
        builder.setIcon(R.drawable.ic_alert_question);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index) {
                dialog.dismiss();
                switch (index) {
                    case 0: { // Edit
                        // The vehicle is edited in the vehicle setup, as the active one.
                        VehiclesProfile.getInstance().selectProfile(szName);
                        Intent i = new Intent();
                        i.setClass(getActivity(), NavigatorInitialVehicleSetupActivity.class);
                        i.putExtra("profile", szName);
                        // The result comes back through onActivityResult with the same code 5.
                        startActivityForResult(i, 5);
                        break;
                    }
                    case 1: { // Delete
                        // Passes the row's title to removeVehicle, which matches it against keys
                        // and leaves the list unchanged when none equals it; the grid is rebuilt
                        // either way.
                        VehiclesProfile.getInstance().getVehicles((getActivity())).removeVehicle(szName);
                        reloadVehicles();
                        break;
                    }
                    case 2: { // Activate profile
                        // Makes this vehicle the active profile; the reload then moves the
                        // highlight to its row.
                        VehiclesProfile.getInstance().selectProfile(szName);
                        reloadVehicles();
                    }
                }
            }
        });
        builder.show();
    }
}
