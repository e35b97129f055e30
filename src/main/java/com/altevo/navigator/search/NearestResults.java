/*
 * Collects NearestResult entries into a Vector through two addItem overloads. One takes places,
 * with an optional packed list of road links; the other takes situation reports and turns their
 * numeric icon code and placeholder text into displayable values. items is recreated if it has
 * been set to null.
 */
package com.altevo.navigator.search;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.navigation.Link;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Represents a list of search results.
 */
public class NearestResults {
    /**
     * A vector of NearestResult items.
     */
    public Vector items = new Vector();

    public void addItem(String title, String details, String icon, int type, int flags, String distance, int lay, int bus, int metro, boolean parking, String rep) {
        if (items == null) {
            items = new Vector();
        }

        NearestResult nr = null;

        // rep holds semicolon-separated triples of integers giving mapId, linkId and subId, so
        // "3,17,0;3,18,1" yields two Links. A part that is not an integer throws
        // NumberFormatException, and one with fewer than three fields throws
        // ArrayIndexOutOfBoundsException. A null or empty rep gives a result with no links.
        if (rep != null && !rep.isEmpty()) {
            String[] split = rep.split(";");
            ArrayList<Link> l = new ArrayList<>();
            for (String s : split) {
                String[] part = s.split(",");
                Link lnk = new Link();
                lnk.mapId = Integer.parseInt(part[0]);
                lnk.linkId = Integer.parseInt(part[1]);
                lnk.subId = Integer.parseInt(part[2]);
                l.add(lnk);
            }
            nr = new NearestResult(title, details, icon, type, flags, distance, lay, bus, metro, parking, l);
        } else
            nr = new NearestResult(title, details, icon, type, flags, distance, lay, bus, metro, parking, null);

        items.add(nr);
    }

    public void addItem(String id, String title, String details, String icon, String distance, int source, String situation, String periodText, int type, int startTime, int endTime, int minutes, int direction) {
        if (items == null) {
            items = new Vector();
        }

        NearestResult nr = new NearestResult();
        nr.checked = false;
        nr.id = id;
        nr.title = title;
        nr.details = details;
        nr.icon = icon;
        nr.distance = distance;
        // The source argument, not type, is stored as the result type; type only picks the icon
        // for codes 5 to 9, where 4 gives tmc_b1.
        nr.type = source;
        nr.download = periodText;
        nr.situation = situation;
        // codes holds, in order, start time, end time, minutes and direction.
        nr.codes = new int[4];
        nr.codes[0] = startTime;
        nr.codes[1] = endTime;
        nr.codes[2] = minutes;
        nr.codes[3] = direction;
        // Placeholders are replaced with localised text from MapActivity.instance; a null
        // situation or a missing MapActivity.instance throws NullPointerException.
        nr.situation = situation.replaceAll("#DELAY#", MapActivity.instance.getString(R.string.otis_situation_delay));
        nr.situation = nr.situation.replaceAll("#MINUTES#", MapActivity.instance.getString(R.string.otis_situation_minutes));

        // the icon code is replaced by a "#"-prefixed drawable id
        switch (Integer.parseInt(nr.icon)) {
            // A non-numeric icon throws NumberFormatException from parseInt before any case runs.
            // Several codes share one drawable, so 1, 2 and 20 all give tmc_a23.
            case 1:
            case 2:
            case 20:
                nr.icon = "#" + R.drawable.tmc_a23; break;
            case 3:
            case 4:
                nr.icon = "#" + R.drawable.tmc_a27; break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                nr.icon = "#" + ((type == 4) ? R.drawable.tmc_b1 :  R.drawable.tmc_a22); break;
            case 10:
            case 22:
            case 29:
            case 30:
            case 31:
                nr.icon = "#" + R.drawable.tmc_ij5; break;
            case 11:
                nr.icon = "#" + R.drawable.tmc_a15; break;
            case 12:
            case 13:
            case 14:
            case 16:
            case 18:
            case 19:
            case 21:
            case 23:
            case 24:
            case 25:
                nr.icon = "#" + R.drawable.tmc_a22; break;
            case 15:
                nr.icon = "#" + R.drawable.tmc_a24; break;
            case 17:
                nr.icon = "#" + R.drawable.tmc_a16; break;
            case 26:
                nr.icon = "#" + R.drawable.tmc_b14; break;
            case 27:
                nr.icon = "#" + R.drawable.tmc_b28; break;
            case 28:
                nr.icon = "#" + R.drawable.tmc_ip11; break;
            default:
                // Any code not listed above stores "#-1".
                nr.icon = "#" + (-1); break;
        }

        items.add(nr);
    }
}
