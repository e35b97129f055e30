/*
 * Sends GET requests to the traffic server and carries out the licence handshake. The server
 * address and port are static, start as constants and are overridden by non-empty preference
 * values in the constructor, so all instances use the settings of the last one built. newRequest
 * returns either the response body or "#" followed by a status code, which getErrorCode turns back
 * into a number, with 200 meaning a body. initializeServerConnection sends a reset or reset_new
 * request, retries every 15 s until a 200 or 403 reply or die(), and records licence expiry in
 * preferences and in Otis.
 */
package com.altevo.navigator.otis;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.altevo.navigator.Base;
import com.altevo.navigator.Log;
import com.altevo.navigator.R;
import com.altevo.navigator.billing.purchases.PurchasedItem;
import com.altevo.navigator.map.MapActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCommunication {

    static final String DEFAULT_SERVER_ADDRESS = "http://traffic-server.example";
    static final int DEFAULT_SERVER_PORT = 3101;

    /**
     * Sent as "#-1" when a request throws anything other than a socket timeout, so getErrorCode
     * yields -1.
     */
    private static final int HTTP_EXCEPTION = -1;

    private static String CURRENT_SERVER_ADDRESS = DEFAULT_SERVER_ADDRESS;
    private static int CURRENT_SERVER_PORT = DEFAULT_SERVER_PORT;

    private int mTotalBytesRead = 0;

    /**
     * Checked only by the retry loop in initializeServerConnection.
     */
    private boolean mShouldDie;
    private final String mOtisClientId;

    public static String currentServerAddress() { return CURRENT_SERVER_ADDRESS; }
    public static int currentServerPort() { return CURRENT_SERVER_PORT; }

    ServerCommunication(Context context, String otisClientId) {
        mOtisClientId = otisClientId;
        mShouldDie = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String serverAddress = sharedPreferences.getString(context.getString(R.string.cfg_otis_server_address), "");
        String serverPort = sharedPreferences.getString(context.getString(R.string.cfg_otis_server_port), "");
        if (serverAddress != null && !serverAddress.isEmpty()) {
            CURRENT_SERVER_ADDRESS = serverAddress;
            if (!CURRENT_SERVER_ADDRESS.startsWith("http://") && !CURRENT_SERVER_ADDRESS.startsWith("https://")) {
                CURRENT_SERVER_ADDRESS = "http://" + CURRENT_SERVER_ADDRESS;
            }
        }
        if (serverPort != null && !serverPort.isEmpty()) {
            try {
                int port = Integer.parseInt(serverPort);
                CURRENT_SERVER_PORT = port;
            } catch (NumberFormatException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    public void die() {
        mShouldDie = true;
        Log.getInstance().dump("OTIS SERVER TOTAL DATA READ: "+ (mTotalBytesRead/1024) + " kB");
    }

    /**
     * Returns true only on a 200 reply whose latest licence expiry is not before now. With an
     * empty appId or no qualifying purchases, the request string stays empty and the "reset"
     * service is called; otherwise "reset_new" is called.
     */
    boolean initializeServerConnection(Context context, String appId, List<PurchasedItem> proPurchases) {
        boolean licensed = false;

        StringBuilder request = new StringBuilder();
        if (!appId.isEmpty()) {
   
            List<TrafficContinents.ContinentInfo> activeContinents = TrafficContinents.getInstance().getAllContinents();
            for (TrafficContinents.ContinentInfo continent : activeContinents) {
                // Continents need both an order id and a token; "app=" is added once, before the
                // first purchase. For example, order O1, sku S and token T give
                // "app=ID&order=O1&purchase=S:T".
                if (!continent.getOrderId().isEmpty() && !continent.getPurchaseToken().isEmpty()) {
                    if (request.toString().isEmpty()) {
                        request.append("app=").append(appId);
                    }
                    request.append("&order=").append(continent.getOrderId());
                    request.append("&purchase=").append(continent.getPurchaseSku());
                    request.append(":").append(continent.getPurchaseToken());
                }
            }

            // Append PRO purchases:
            if (proPurchases != null) {
                for (PurchasedItem item : proPurchases) {
                    if (request.toString().isEmpty()) {
                        request.append("app=").append(appId);
                    }
                    request.append("&order=").append(item.getOrderId());
                    request.append("&purchase=").append(item.getSku());
                    request.append(":").append(item.getPurchaseToken());
                }
            }
        }

        // The toast shows only on the fifth failed attempt, when retryCount has reached 4, and
        // only if Otis is on, roaming or checking the licence.
        final int ERROR_RETRY_SILENT_COUNT = 4;
        int retryCount = 0;
        while (!mShouldDie) {
            // Passes false for the reset flag so that a 403 is handled below instead of newRequest
            // reinitializing Otis; traffic is logged.
            String serverResponse = newRequest(request.toString().isEmpty() ? "reset" : "reset_new", request.toString(), false, true, false);
            int errorCode = getErrorCode(serverResponse);
            Calendar currentExpiration = null;

            if (errorCode == 200) {
                Calendar latestExpiration = Calendar.getInstance();
                Calendar now = Calendar.getInstance();
                now.set(Calendar.HOUR, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);
                // latestExpiration starts at a fixed baseline date, so when no licence parses it
                // stays there and the licensed check compares now against it.
                latestExpiration.set(117, Calendar.JANUARY, 1);

                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(serverResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonArray != null && jsonArray.length() > 0) {
                    // Expiry strings are parsed in UTC; one that fails to parse is printed and
                    // still logged, but it does not affect either expiry.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                    try {
                        JSONArray licences = jsonArray.getJSONObject(0).getJSONArray("licence");

                        int licenceCount = licences.length();

                        TrafficContinents.getInstance().setLicenses(licences);

                        Log.getInstance().dump("OTIS licenses:");

                        for (int i = 0; i < licenceCount; i++) {
                            JSONObject licenceObson = licences.getJSONObject(i);
                            String name = licenceObson.getString("name");
                            String expires = licenceObson.getString("expires");

                            try {
                                Calendar calendar = Calendar.getInstance();
                                Date expiredDate = sdf.parse(expires);
                                if (expiredDate != null) {
                                    calendar.setTime(expiredDate);

                                    // latestExpiration keeps the maximum expiry, and
                                    // currentExpiration keeps the earliest one not before now. For
                                    // example, with expiries 2 days ago, in 5 days and in 30 days,
                                    // latest is 30 days and current is 5 days.
                                    if (calendar.compareTo(latestExpiration) > 0) {
                                        latestExpiration = calendar;
                                    }

                                    if (calendar.compareTo(now) >= 0 && (currentExpiration == null || calendar.compareTo(currentExpiration) < 0)) {
                                        currentExpiration = calendar;
                                    }
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            Log.getInstance().dump("\t" + name + ":" + expires);
                        }
                        Log.getInstance().dump("OTIS licenses end");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Stored even when no licence parsed, in which case the baseline value is
                    // written.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putLong(context.getString(R.string.cfg_otis_license_end_ms), latestExpiration.getTimeInMillis()).apply();
                } else {
                    Log.getInstance().dump("OTIS licenses: no regions");
                }

                licensed = now.compareTo(latestExpiration) <= 0;

                Otis.getInstance().setLicensed(licensed, currentExpiration);
                return licensed;
            } else if (getErrorCode(serverResponse) == 403) {
                // if its server response 403, then don't continue fetching
                Otis.getInstance().setLicensed(false, null);
                Log.getInstance().dump("OTIS licenses: not licensed");
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putBoolean(context.getString(R.string.cfg_nav_otis_enabled), false);
                editor.putString(context.getString(R.string.cfg_nav_otis_value), String.valueOf(0));
                editor.apply();
                return false;
            }

            Otis.OTIS_STATUS status = Otis.getInstance().getStatus();
            if (retryCount == ERROR_RETRY_SILENT_COUNT && (status == Otis.OTIS_STATUS.ON || status == Otis.OTIS_STATUS.ON_ROAMING || status == Otis.OTIS_STATUS.CHECKING_LICENSE)) {
                MapActivity mapActivity = MapActivity.getInstance();
                mapActivity.runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.otis_server_result_failiure), Toast.LENGTH_LONG).show());
            }

            try {
                // An interrupt, for example from LoaderThread.die(), ends the retry loop and the
                // method returns false.
                Thread.sleep(15000); //15 sec
            } catch (InterruptedException e) {
                break;
            }

            retryCount++;
        }

        return false;
    }

    /**
     * Synchronized, so requests through one instance run one at a time. The result is the body
     * with line breaks dropped, "#code" for a non-200 status, "#408" for a socket timeout, or
     * "#-1" for any other exception.
     */
    synchronized String newRequest(String serviceName, String variables, boolean shouldResetOnForbidden, boolean logTraffic, boolean showFailureToast) {
        String response = "no response";
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        boolean connectionFailed = false;
        try {
            // Build HTTP request with parameters.

            long startTime = System.currentTimeMillis();
            // The URL has the form address:port/service/productKey~clientId?variables, and null
            // variables give an empty query. For example, service "delete" with "ia=7" gives
            // ".../delete/KEY~CLIENT?ia=7"; Locale.US keeps the port digits ASCII.
            URL url = new URL(String.format(Locale.US, "%s:%d/%s/%s~%s?%s", CURRENT_SERVER_ADDRESS, CURRENT_SERVER_PORT, serviceName, Otis.getProductKey(), mOtisClientId, variables != null ? Uri.parse(variables) : ""));
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(60*1000);
            connection.setConnectTimeout(15 * 1000); // 15 sec
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            if (Base.VERBOSE_LEVEL >= 3 || logTraffic) {
                Log.getInstance().dump("OTIS SERVER REQUEST: " + url.toString());
            }
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                connection.disconnect();
                // LoaderThread's requests pass true, so a 403 makes Otis reinitialize the
                // connection and clear actions, which leads to a new handshake.
                if (shouldResetOnForbidden && responseCode == 403) {
                    Otis.getInstance().reinitilizeServerConnection();
                    Otis.getInstance().updateAction(Otis.Action.CLEAR);
                }
                Log.getInstance().dump("OTIS SERVER RESPONSE: failed with " + responseCode);
                Log.getInstance().dump("OTIS PROFILER - server response time " + (System.currentTimeMillis() - startTime) / 1000.0 + " sec");
                return "#" + responseCode; //startsWith(#) -> means its an error response code
            }

            StringBuilder sb = new StringBuilder();

            // Read the response
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            // readLine strips line terminators, so a multi-line body is joined into one string.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            if (Base.VERBOSE_LEVEL >= 3 || logTraffic) {
                Log.getInstance().dump("OTIS SERVER RESPONSE: " + sb.toString());
                Log.getInstance().dump("OTIS PROFILER - server response time " + (System.currentTimeMillis() - startTime) / 1000.0 + " sec");
            }

            response = sb.toString();
        } catch (SocketTimeoutException e) {
            connectionFailed = true;
            Log.getInstance().err("OTIS SERVER RESPONSE: timeout");
            response = "#" + HttpURLConnection.HTTP_CLIENT_TIMEOUT;
        } catch (Exception e) {
            connectionFailed = true;
            Log.getInstance().err("OTIS SERVER RESPONSE: exception " + e.getMessage());
            response = "#" + HTTP_EXCEPTION;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        // The toast is posted to the UI thread only when the caller asks for it and the map
        // activity is still alive.
        if (connectionFailed && showFailureToast) {
            final MapActivity mapActivity = MapActivity.getInstance();
            if (mapActivity != null && !mapActivity.isDestroyed() && !mapActivity.isFinishing()) {
                mapActivity.runOnUiThread(() -> Toast.makeText(mapActivity, "HD Traffic action '" + serviceName + "' failed", Toast.LENGTH_LONG).show());
            }
        }

        return response;
    }

    private static void showTimeoutToast(final MapActivity mapActivity) {
        Toast.makeText(mapActivity, mapActivity.getString(R.string.otis_server_result_failiure) + " - timeout", Toast.LENGTH_LONG).show();
    }

    private static void showExceptionToast(final MapActivity mapActivity, final Exception e) {
        Toast.makeText(mapActivity, mapActivity.getString(R.string.otis_server_result_failiure) + e.getMessage(), Toast.LENGTH_LONG).show();
    }


    /**
     * A leading '#' means an error code, so "#403" gives 403 and "#-1" gives -1; any other text,
     * including an empty string, counts as 200.
     */
    static int getErrorCode(String serverResponse) {
        if (!serverResponse.isEmpty() && serverResponse.charAt(0) == '#') {
            return Integer.parseInt(serverResponse.substring(1));
        }
        return 200;
    }
}
