/*
 * run does the whole parse in one pass and ends by posting the pack to the main looper, so
 * listener is called on the main thread whichever thread ran the task. For geo and
 * altevo.navigator it reads coordinates and key=value parameters from the scheme-specific part. If
 * no l destinations appear, it falls back through HERE and Loogle searches on q, then coordinate
 * text in q and Google geocoding, then IntentParser.parseCoordinates, depending on online and on
 * what earlier steps found. Other schemes yield at most one destination through navigateDest. It
 * reads shared static state (NavigatorApplication.instance, the car session and
 * MapActivity.instance) to choose contexts and to report failures.
 */
package unnamed;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.car.app.CarContext;
import androidx.car.app.CarToast;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.auto.NavigatorCarAppService;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.search.Search;
import com.altevo.navigator.search.engine.SearchEngineBase;
import com.altevo.navigator.search.engine.SearchEngineGoogle;
import com.altevo.navigator.search.engine.SearchEngineHere;
import com.altevo.navigator.search.engine.SearchEngineLoogle;
import com.altevo.navigator.utils.IntentParser;
import com.altevo.navigator.utils.IntentParser.IntentData;
import com.altevo.navigator.utils.IntentParser.IntentDataPack;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns an incoming intent into an IntentDataPack and hands it to listener. geo and
 * altevo.navigator URIs get full parsing, while http and https links get OpenStreetMap or
 * generic handling.
 */
public final class IntentParseTask implements Runnable {

    /**
     * The intent must carry a scheme, and for geo, altevo.navigator and http also data, because
     * run dereferences both without checks.
     */
    public final Intent intent;
    /**
     * online gates the HERE search and the fallback that parses or geocodes q. It also selects
     * which failure toast the car shows.
     */
    public final boolean online;
    public final boolean limitResults;
    public final IntentParser.IntentParserListener listener;

    public IntentParseTask(Intent intent, boolean online, boolean limitResults, IntentParser.IntentParserListener listener) {
        this.intent = intent;
        this.online = online;
        this.limitResults = limitResults;
        this.listener = listener;
    }

    @Override
    public final void run() {

        // Holds the single result of the http and https branches. It is used only if params ends
        // up with no destinations.
        IntentData navigateDest = null;

        // For schemes other than geo and altevo.navigator, this empty pack is what gets posted,
        // with navigateDest possibly added near the end.
        IntentDataPack params = new IntentDataPack();

        if (intent.getScheme().equals("geo") || intent.getScheme().equals("altevo.navigator")) {
            // A labelled block, so that navigate=stop or a successful address search can jump
            // straight to the shared result handling below it.
            parse:
            {
                Uri uri = intent.getData();
                params = new IntentDataPack();

                // For example, 'geo:48.1,17.1?q=Main+St&z=15' splits into '48.1,17.1' and
                // 'q=Main+St&z=15'. parts[0] is read as coordinates.
                String[] parts = uri.getEncodedSchemeSpecificPart().split("\\?");

                // coordinates are kept in 1/3600000 degree units
                int lat;
                int lon;
                String[] sparams = parts[0].split(",");
                try {
                    if (sparams.length == 2) {
                        // For example, 48.5 becomes 174600000. The int cast truncates toward zero.
                        lat = (int) (Double.parseDouble(sparams[0]) * 3.6e6);
                        lon = (int) (Double.parseDouble(sparams[1]) * 3.6e6);
                    } else {
                        // navigation to "geo:Address"
                        lat = 0;
                        lon = 0;
                    }
                } catch (NumberFormatException e) {
                    // A malformed number leaves both values at 0, which the code treats the same
                    // as no coordinates, so the address lookups below take over.
                    e.printStackTrace();
                    lat = 0;
                    lon = 0;
                }

                String dest = "";
                // -1 marks a missing z. Only values above 0 affect the zoom.
                int zoomLimit = -1;
                // Kept separately from params so it can be copied into every destination built
                // later, including search results.
                IntentDataPack.NavigateAction navigateParam = IntentDataPack.NavigateAction.NONE;

                // Every part is scanned, parts[0] included. A coordinate part such as '48.1,17.1'
                // has no '=' and so yields nothing, and parts of two characters or fewer are
                // skipped.
                for (String p : parts) {
                    if (p.length() > 2) {

                        String[] ssparam = p.split("&");
                        for (String sp : ssparam) {

                            // Only exact key=value pairs count. 'a=b=c', a bare 'a' and 'a=' split
                            // into other lengths and are ignored.
                            sparams = sp.split("=");

                            if (sparams.length == 2) {

                                switch (sparams[0]) {
                                    case "z":
                                        try {
                                            // A non-numeric z keeps -1, so the default zoom is
                                            // used.
                                            zoomLimit = Integer.parseInt(sparams[1]);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "q":
                                        try {
                                            dest = URLDecoder.decode(sparams[1], "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "l":
                                        try {
                                            // l can add several destinations at once. Any
                                            // destination added here skips all coordinate and
                                            // search handling below, because that runs only while
                                            // destinations is empty.
                                            params.addDestinations(IntentParser.parseLocations(URLDecoder.decode(sparams[1], "UTF-8")));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "action":    // default is FORCE
                                        // Matched case-insensitively. Unknown values fall through
                                        // to FORCE as well.
                                        params.action = switch (sparams[1].toLowerCase()) {
                                            case "optional" -> IntentDataPack.Action.OPTIONAL;
                                            case "ask" -> IntentDataPack.Action.ASK;
                                            default -> IntentDataPack.Action.FORCE;    //"force"
                                        };
                                        break;
                                    case "altr":        // "altr=no"
                                        // Any value other than exactly 'no' enables alternative
                                        // routes.
                                        params.alternativeRoutes = !sparams[1].equals("no");
                                        break;
                                    case "tlr":         // tooltip offset, e.g. "tlr=36"
                                        try {
                                            params.tooltipOffset = Integer.parseInt(sparams[1]);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "dname":       // destination name
                                        try {
                                            params.destinationName = URLDecoder.decode(sparams[1], "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "navigate":    // special values: start, stop

                                        // yes, true and start all mean start.
                                        if (sparams[1].equals("yes") || sparams[1].equals("true") || sparams[1].equals("start")) {
                                            navigateParam = IntentDataPack.NavigateAction.START_NAVIGATION;
                                        } else if (sparams[1].equals("stop")) {
                                            // stop as early as possible
                                            IntentDataPack.NavigateAction stopParam = IntentDataPack.NavigateAction.STOP_NAVIGATION;
                                            // The stop entry uses whatever lat and lon were parsed
                                            // so far, with a zoom of 500. Breaking out of the
                                            // labelled block skips any remaining parameters and
                                            // every lookup.
                                            IntentData stopData = new IntentData(lon, lat, 500, null, false, stopParam);
                                            params.addDestinations(Collections.singletonList(stopData));
                                            params.navigateAction = stopParam;
                                            break parse;
                                        }

                                        // Any other value, such as 'no', keeps the earlier
                                        // navigateParam: NONE, unless a previous navigate
                                        // parameter started navigation.
                                        params.navigateAction = navigateParam;
                                        break;
                                }
                            }
                        }
                    }
                }

                // Destinations are derived from coordinates or q only when no l parameter supplied
                // any.
                if (params.destinations.isEmpty()) {
                    int zoom;
                    if (zoomLimit > 0) {
                        // Clamps z to 2..23: z=30 gives 23 and z=1 gives 2. A missing or
                        // non-positive z gives 23.
                        zoom = Math.max(2, Math.min(zoomLimit, 23));
                    } else {
                        zoom = 23;
                    }

                    // 0,0 is the marker for no coordinates, so a real position at exactly 0,0 also
                    // goes to the address search on q.
                    if (lat == 0 && lon == 0) {
                        String dest_tmp = dest;

                        // try use internal address search/lookup
                        ContextWrapper context = NavigatorApplication.instance;
                        // While Android Auto runs, the car session context replaces the
                        // application for both the subscription check and the search.
                        if (NavigatorApplication.instance.androidAutoRunning == true) {
                            context = NavigatorCarAppService.instance.session.getCarContext();
                        }

                        // HERE is tried only with this subscription and while online. Otherwise
                        // addr stays empty and Loogle runs next.
                        boolean subs = NavigatorApplication.instance.getBillingHelper().hasSubscription(context, "subscription_here");

                        List<IntentData> addr = new ArrayList<>();
                        if (subs == true && online == true) {
                            SearchEngineHere hereEngine = new SearchEngineHere(context, null);
                            ArrayList<Address> addresses = hereEngine.searchAddress(context, dest_tmp);
                            // Address results and nearby results are merged into one list, address
                            // results first.
                            addresses.addAll(hereEngine.searchNearby(context, dest_tmp));

                            for (Address address : addresses) {
                                SearchEngineBase.Type type = SearchEngineBase.getType(address);
                                if (type == SearchEngineBase.Type.NORMAL) {
                                    // 60*60*1000 equals 3.6e6, so this matches the other
                                    // conversions. Only results of type NORMAL are kept.
                                    int latpos = (int) (address.getLatitude() * 60.0 * 60.0 * 1000.0);
                                    int lonpos = (int) (address.getLongitude() * 60.0 * 60.0 * 1000.0);
                                    IntentData hereOnlineData = new IntentData(lonpos, latpos, 500, address.getAddressLine(0), true, IntentDataPack.NavigateAction.NONE);
                                    addr.add(hereOnlineData);
                                }
                                // The check runs after every address, so with limitResults the
                                // loop stops as soon as addr holds six entries.
                                if (limitResults == true && addr.size() > 5) {
                                    break;
                                }
                            }
                        }

                        // Loogle runs whenever HERE produced nothing, including when HERE was
                        // skipped for lack of a subscription or connection.
                        if (addr.isEmpty()) {
                            SearchEngineLoogle loogleEngine = new SearchEngineLoogle(null);
                            ArrayList<Address> addresses = loogleEngine.searchAddress(context, dest_tmp);
                            addresses.addAll(loogleEngine.searchNearby(context, dest_tmp));

                            for (Address address : addresses) {
                                SearchEngineBase.Type type = SearchEngineBase.getType(address);
                                if (type == SearchEngineBase.Type.LOOGLEADR || type == SearchEngineBase.Type.LOOGLENEAR) {
                                    Search s = Search.getInstance();
                                    String adr = address.getAddressLine(4);
                                    s.selectItem(adr);
                                    if (adr.isEmpty()) {
                                        continue;
                                    }
                                    if (limitResults == false && adr.charAt(0) == 's') {
                                        s.setSuggestions(false);
                                    }
                                    if (adr.charAt(0) == 'u') {        // don't include 'url' results
                                        continue;
                                    }

                                    Pair<Integer, Integer> pcoords = s.getPosition();
                                    String name1 = address.getAddressLine(0);
                                    String name2 = address.getAddressLine(1);
                                    adr = name1;
                                    if (name2 != null && name2.isEmpty() == false) adr = name1 + ", " + name2;
                                    if (adr == null || adr.isEmpty()) adr = dest_tmp;
                                    // pcoords.first fills the slot that takes longitude in the
                                    // other IntentData calls, and pcoords.second the latitude
                                    // slot.
                                    IntentData loogleOnlineData = new IntentData(pcoords.first, pcoords.second, 500, adr, true, IntentDataPack.NavigateAction.NONE);
                                    addr.add(loogleOnlineData);
                                }
                                if (limitResults == true && addr.size() > 5) {
                                    break;
                                }
                            }
                        }

                        // A non-empty search result wins outright. Every entry gets the intent's
                        // navigate action, and the labelled block ends, skipping coordinate
                        // parsing and geocoding.
                        if(addr.isEmpty() == false) {

                            // add navigate flag according to "navigate" flag in the intent
                            for (IntentData d : addr) d.navigateAction = navigateParam;

                            params.addDestinations(addr);
                            break parse;

                        }

                    }

                    // Reached when the searches found nothing or coordinates were given. With no
                    // coordinates, a non-empty q and online, q is parsed as 'lat,lon' and then
                    // geocoded. Otherwise the else branch converts the zoom level.
                    if (lat == 0 && lon == 0 && dest.isEmpty() == false && online == true) {

                        // try parse as lat, lon coords
                        if (dest.contains(",")) {
                            String desttmp = dest;

                            if (desttmp.contains("(")) {
                                // Drops a trailing label: '48.1,17.1(Home)' becomes '48.1,17.1'.
                                desttmp = desttmp.substring(0, desttmp.indexOf("("));
                            }

                            sparams = desttmp.split(",");
                            if (sparams.length == 2) {
                                // If either parse fails, both end at 0: lon is preset here and lat
                                // is cleared in the catch.
                                lon = 0;
                                try {
                                    lat = (int) (Double.parseDouble(sparams[0]) * 3.6e6);
                                    lon = (int) (Double.parseDouble(sparams[1]) * 3.6e6);
                                } catch (NumberFormatException e) {
                                    lat = 0;
                                }
                            }
                        }

                        if (lat == 0 && lon == 0) {     // not found

                            List<Address> addresses;

                            if (NavigatorApplication.instance.androidAutoRunning == true) {
                                addresses = SearchEngineGoogle.geocode(NavigatorCarAppService.instance.session.getCarContext(), dest);
                            } else {
                                addresses = SearchEngineGoogle.geocode(NavigatorApplication.instance, dest);
                            }

                            // Only the first geocoder match is used, with a zoom of 500.
                            if (!addresses.isEmpty()) {
                                lat = (int) (addresses.get(0).getLatitude() * 3.6e6);
                                lon = (int) (addresses.get(0).getLongitude() * 3.6e6);
                                zoom = 500;
                            }
                        }

                    } else {
                        // convert the zoom level to a view size, at least 500
                        zoom = (int) Math.max(Math.exp(24 - zoom) / Math.exp(23.0) * 25000000., 500.);
                    }

                    if (lat == 0 && lon == 0) {
                        // Last resort on q. coords[0] is taken as longitude and coords[1] as
                        // latitude.
                        int[] coords = IntentParser.parseCoordinates(dest);
                        if (coords != null) {
                            lon = coords[0];
                            lat = coords[1];
                            zoom = 500;
                        }
                    }

                    // Any nonzero coordinate produces one resolved DESTINATION entry named after
                    // q. If q is empty, the entry gets a coordinate name further down.
                    if (lat != 0 || lon != 0) {
                        // add navigate flag according to "navigate" flag in the intent
                        IntentData destData = new IntentData(lon, lat, zoom, dest, true, navigateParam);
                        destData.type = IntentData.Type.DESTINATION;
                        destData.resolved = true;

                        params.addDestinations(Collections.singletonList(destData));
                    }
                }
            }

        } else {
            if (intent.getScheme().compareTo("http") == 0 && intent.getData().toString().contains("openstreetmap")) {
                Uri data = intent.getData();
                String host = data.getHost();
                if (host != null) {

                    if (host.compareTo("www.openstreetmap.org") == 0) {
                        IntentDataPack.NavigateAction navigateParam = IntentDataPack.NavigateAction.NONE;
                        String text = data.toString();
                        if (text.contains("&navigate=yes")) {
                            // The flag is removed before parsing, so it cannot end up in the name
                            // or in the trailing map values.
                            text = text.replace("&navigate=yes", "");
                            navigateParam = IntentDataPack.NavigateAction.START_NAVIGATION;
                        }

                        String dest;
                        try {
                            // The name is the text between the first '=' and the first '&':
                            // '...?query=Main%20St&...' gives 'Main St'. A missing '&', or an '&'
                            // before the '=', throws and leaves the name empty.
                            int start = text.indexOf('=');
                            int end = text.indexOf('&');
                            dest = text.substring(start + 1, end);
                            dest = URLDecoder.decode(dest, "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                            dest = "";
                        }

                        try {
                            // Everything after the last '=' must be 'zoom/lat/lon', for example
                            // 'map=15/48.1/17.1'. Other shapes, or bad numbers, leave navigateDest
                            // null. The map level is passed unchanged as the zoom.
                            int pos = text.lastIndexOf('=');
                            String names[] = text.substring(pos + 1).split("/");
                            if (names.length == 3) {
                                int zoom = Integer.parseInt(names[0]);
                                int lat = (int) (Double.parseDouble(names[1]) * 3.6e6);
                                int lon = (int) (Double.parseDouble(names[2]) * 3.6e6);

                                navigateDest = new IntentData(lon, lat, zoom, dest, true, navigateParam);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            navigateDest = null;
                        }
                    }

                }
            } else if (intent.getScheme().compareTo("http") == 0) {
                // parseUri receives the data together with the localized it_dest string.
                navigateDest = IntentParser.parseUri(intent.getData(), NavigatorApplication.instance.getString(R.string.it_dest));

            } else if (intent.getScheme().compareTo("https") == 0) {

                navigateDest = IntentParser.parseUri(intent.getData(), NavigatorApplication.instance.getString(R.string.it_dest));
            }
        }

        List<IntentData> destinations = params.destinations;
        // navigateDest is added only when the geo branch produced nothing. For other schemes,
        // params is still the empty pack from the start.
        if (destinations.isEmpty()) {
            if (navigateDest != null) params.addDestinations(Collections.singletonList(navigateDest));
        }

        if (destinations != null)
            for (IntentData d : destinations)
                if (d.name == null || d.name.length() == 0) {
                    // Unnamed entries get a 'lat,lon' label in degrees: a latitude of 174600000
                    // becomes 48.5.
                    d.name = d.latitude / 3.6e6f + "," + d.longitude / 3.6e6f;
                }

        if (destinations == null || destinations.isEmpty()) {
            // Only geo intents report a failure. The map activity shows it when still alive;
            // otherwise a car toast appears only while Android Auto runs, its text depending on
            // online.
            if (intent.getScheme().equals("geo")) {
                // MapActivity.instance is read once into a local, so the checks and the
                // runOnUiThread call use the same object.
                final Activity activity = MapActivity.instance;
                if (activity != null && activity.isFinishing() == false && activity.isDestroyed() == false) {
                        // The failure report runs on the activity's UI thread, with online passed
                        // along in code 2.
                        activity.runOnUiThread(new ElementPostRunnable(activity, online, 2));
                } else {
                    if (NavigatorApplication.instance.androidAutoRunning == true) {
                        CarContext car_context = NavigatorCarAppService.instance.session.getCarContext();
                        if (online == true) {
                            CarToast.makeText(car_context, R.string.warning_geo_intent_failed, CarToast.LENGTH_LONG).show();
                        } else {
                            CarToast.makeText(car_context, R.string.warning_geo_intent_failed_no_internet, CarToast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        } else {
            for (IntentData d : destinations) {
                LogCore.instance.info("IntentParser::parseIntent - success:" + d.latitude / 3.6e6f + "," + d.longitude / 3.6e6f);
            }
        }

        // The pack is handed to listener whether or not it is empty, by posting DeferredTask code
        // 22 to the main looper after any failure reporting above.
        new Handler(Looper.getMainLooper()).post(new DeferredTask(22, listener, params));
    }
}
