/*
 * Handles the choice made in a favourite place's action menu: the index picks a string from the
 * actions array, the string is mapped to a case number, and that case runs the action. Depending
 * on the choice it opens a share chooser, asks before deleting or renaming, sends the place to
 * another app, returns the place to the calling activity as a result, or exports the place's group
 * as a GPX file. The fragment is read from the owner on every click, and the owner is handed on to
 * the delete and rename listeners.
 */
package com.altevo.navigator.myplaces;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.gps.io.GPXExport;
import com.altevo.navigator.gps.io.GPXExportWriter;
import com.altevo.navigator.gps.io.GPXParsedData;
import com.altevo.navigator.gps.io.GPXWaypointData;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.IntentParser;
import com.altevo.navigator.utils.OtherMpfcApps;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

/**
 * Handles the choice made in the action menu of a favourite place.
 */
public final class FavouriteMenuListener implements DialogInterface.OnClickListener {
    public final FavouritesAdapterListener owner;
    /**
     * onClick uses the clicked index directly as an index into this array, so its order must match
     * the order of the menu entries shown.
     */
    public final String[] actions;
    public final SearchableDraggableItem.FavouritePlace place;
    public final SearchableDraggableItem item;

    public FavouriteMenuListener(FavouritesAdapterListener owner, String[] actions, SearchableDraggableItem.FavouritePlace place, SearchableDraggableItem item) {
        this.owner = owner;
        this.actions = actions;
        this.place = place;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Fragment fragment = owner.fragment;
        String action = actions[i];

        // False only for "navigate"; the value is used only by the ResultCreator call below.
        boolean quitMap = !action.equals("navigate");

        // Any action string not listed here keeps -1, falls into the default case and does
        // nothing.
        int asInt = -1;
        switch (action) {
            case "share_via":
                asInt = 0;
                break;
            case "delete":
                asInt = 1;
                break;
            case "show_all_on_map":
                asInt = 2;
                break;
            case "set_as_waypoint":
                asInt = 3;
                break;
            case "rename":
                asInt = 4;
                break;
            case "set_as_departure":
                asInt = 5;
                break;
            case "set_as_destination":
                asInt = 6;
                break;
            case "send_to_wmt":
                asInt = 7;
                break;
            case "show_on_map":
                asInt = 8;
                break;
            case "export_all_gpx":
                asInt = 9;
                break;
            case "navigate":
                asInt = 10;
                break;
        }

        SearchableDraggableItem.FavouritePlace fvP = place;
        SearchableDraggableItem fvG = item;

        switch (asInt) {
            default:
                break;
            case 0: {
                // The item itself is cast here, so share only works when the item is a
                // FavouritePlace; a different runtime type throws ClassCastException.
                SearchableDraggableItem.FavouritePlace shared = (SearchableDraggableItem.FavouritePlace) fvG;
                Intent shareIntent = IntentParser.createShareIntent(shared.latitude, shared.longitude, fvG.name);
                fragment.startActivity(Intent.createChooser(shareIntent, fragment.getString(R.string.share_via)));
                break;
            }

            case 1:
                // Nothing is removed here; FavouriteDeleteListener gets the owner and item and
                // acts on the dialog's answer. For an item named "Home" the message reads the
                // delete_question text followed by " Home?".
                CommonDlgs.createYesNoDialog(fragment.getActivity(), fragment.getString(R.string.myplaces_favourites), fragment.getString(R.string.delete_question) + " " + fvG.name + "?", new FavouriteDeleteListener(owner, fvG)).show();
                break;

            case 2: {
                // Unlike cases 3, 5, 6, 8 and 10, this result intent is built by hand and passed
                // back through setResult before the activity finishes, with the raw action string
                // "show_all_on_map" as the action extra.
                Intent intent = new Intent();
                intent.putExtra(fragment.getString(R.string.extra_action), action);
                intent.putExtra(fragment.getString(R.string.extra_show_marker), true);
                intent.putExtra(fragment.getString(R.string.extra_marker_description), fvP.name);
                intent.putExtra(fragment.getString(R.string.extra_lon), fvP.longitude);
                intent.putExtra(fragment.getString(R.string.extra_lat), fvP.latitude);
                intent.putExtra(fragment.getString(R.string.extra_elevation), fvP.elevation);
                intent.putExtra(fragment.getString(R.string.extra_name), fvP.name);
                // the other places of the same group are passed along as well
                ArrayList<Integer> lons = new ArrayList<>();
                ArrayList<Integer> lats = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                for (int x = 0; x < fvG.parent.children.size(); x++) {
                    SearchableDraggableItem loopItem = fvG.parent.children.get(x);
                    // The selected place and any child that is not a Place, such as a subgroup,
                    // are skipped. All three lists grow together, so index k in each describes the
                    // same place.
                    if (loopItem.type == SearchableDraggableItem.Type.Place && !loopItem.equals(fvP)) {
                        SearchableDraggableItem.FavouritePlace other = (SearchableDraggableItem.FavouritePlace) loopItem;
                        lons.add(other.longitude);
                        lats.add(other.latitude);
                        names.add(other.name);
                    }
                }
                // The list extras are added only when the group holds at least one other place.
                if (!names.isEmpty()) {
                    intent.putIntegerArrayListExtra(fragment.getString(R.string.extra_lon_list), lons);
                    intent.putIntegerArrayListExtra(fragment.getString(R.string.extra_lat_list), lats);
                    intent.putStringArrayListExtra(fragment.getString(R.string.extra_name_list), names);
                }
                fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                fragment.getActivity().finish();
                break;
            }

            case 4:
                CommonDlgs.createInputDialogForActivity(fragment.getActivity(), fragment.getString(R.string.myplaces_favourites), fragment.getString(R.string.myroutes_rename), fvG.name, new FavouriteRenameListener(owner, fvG)).show();
                break;

            case 7: {
                Context ctxt = fragment.getContext();
                // getContext() is null while the fragment is not attached, and in that case
                // nothing is sent.
                if (ctxt != null) {
                    SearchableDraggableItem.FavouritePlace sent = (SearchableDraggableItem.FavouritePlace) fvG;
                    OtherMpfcApps.sendToWmt(ctxt, sent.latitude, sent.longitude, fvG.name);
                }
                break;
            }

            case 3:
            case 5:
            case 6:
            case 8:
            case 10:
                // These five actions all go through ResultCreator, which gets the raw action
                // string. quitMap is false only for "navigate".
                new MapActivity.ResultCreator(fragment.getActivity(), action, fvP.latitude, fvP.longitude, -1, fvP.elevation, fvP.name, null, quitMap);
                break;

            case 9: {
                // Only the direct Place children of the item's parent are exported, and nested
                // subgroups are not searched.
                ArrayList<SearchableDraggableItem.FavouritePlace> favouritesInGroup = new ArrayList<>();
                for (int x = 0; x < fvG.parent.children.size(); x++) {
                    SearchableDraggableItem loopItem = fvG.parent.children.get(x);
                    if (loopItem.type == SearchableDraggableItem.Type.Place) {
                        favouritesInGroup.add((SearchableDraggableItem.FavouritePlace) loopItem);
                    }
                }

                FragmentActivity act = fragment.getActivity();
                // The group name also becomes the file name, e.g. group "Work" gives "Work.gpx".
                String groupName = fvG.parent.name + ".gpx";
                // An empty group stops here without writing a file.
                if (favouritesInGroup.size() == 0) {
                    break;
                }
                Uri uri;
                if (!favouritesInGroup.isEmpty() && act != null) {
                    GPXParsedData data = new GPXParsedData(groupName);
                    for (int x = 0; x < favouritesInGroup.size(); x++) {
                        SearchableDraggableItem.FavouritePlace fav = favouritesInGroup.get(x);
                        // stored coordinates are converted to degrees
                        GPXWaypointData waypoint = new GPXWaypointData(fav.latitude / 3.6E06, fav.longitude / 3.6E06, fav.name, fav.elevation);
                        data.waypoints.add(waypoint);
                    }
                    uri = GPXExportWriter.write(act, data, false, false);
                } else {
                    uri = null;
                }
                // The writer may return null, for example when the activity was null above, and
                // then nothing is exported.
                if (uri != null) {
                    GPXExport.exportFile(act, uri.getPath());
                }
                break;
            }
        }
    }
}
