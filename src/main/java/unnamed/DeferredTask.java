/*
 * Bundles many small jobs into one Runnable: the taskId given at construction picks a branch of
 * run(), which casts the untyped target and argument fields to the types that branch expects. Some
 * branches do blocking work, such as parsing an XML sheet list, polling the billing helper or
 * waiting for device ids. They hand their results back by posting to a Handler, or by
 * runOnUiThread with a new DeferredTask carrying a follow-up id: 15 hands off to 16, and 20 hands
 * off to 21. Other branches touch views, fragments or car navigation state directly, so they
 * belong on the UI thread. Callers must pair each taskId with a target and argument of matching
 * types, because a mismatch only surfaces as a ClassCastException when run() executes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;

import androidx.car.app.navigation.NavigationManager;
import androidx.car.app.navigation.model.Trip;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.installations.FirebaseInstallations;
import com.altevo.navigator.DeviceID;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.auto.BuyProVersionMapsScreen;
import com.altevo.navigator.auto.NavigatorSession;
import com.altevo.navigator.auto.support.NavigationService;
import com.altevo.navigator.billing.BillingHelper;
import com.altevo.navigator.billing.BuyProVersionMapsActivity;
import com.altevo.navigator.billing.BuyProVersionUpdateTask;
import com.altevo.navigator.billing.DonateDlg;
import com.altevo.navigator.billing.TtData;
import com.altevo.navigator.direction_element.DirectionElement;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapFragment;
import com.altevo.navigator.map.MapFragmentsManager;
import com.altevo.navigator.map.gles.GLESDestroyRendererAuto;
import com.altevo.navigator.mapmanager.NavigatorUsbDataImport;
import com.altevo.navigator.mapmanager.ResultsListAdapter;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.preferences.AppTestingPreferenceFragment;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.HwInfo;
import com.altevo.navigator.utils.IntentParser;
import com.altevo.navigator.utils.UIUtils;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.billing.PurchaseResult;
import com.altevo.utils.log.LogCore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

// Runnable that performs one of several small tasks, selected by taskId
public final class DeferredTask implements Runnable
{
    /**
     * Selects the branch in run(). Any id without its own case falls to the default branch, which
     * treats target as a NavigatorUsbDataImport and argument as a list of RegionAction.
     */
    public final int taskId;
    /**
     * Object the task acts on; its runtime type depends on taskId.
     */
    public final Object target;
    /**
     * Second input for the task, such as an Intent, a Handler, image bytes or a purchase result;
     * its type also depends on taskId.
     */
    public final Object argument;

    /**
     * Fixes taskId to 1, so run() reports the given purchase id as "EXCEPTION" for this activity.
     * The helper parameter is not stored.
     */
    public DeferredTask(BillingHelper helper, Activity activity, String purchaseId) {
        this.taskId = 1;

        this.target = activity;
        this.argument = purchaseId;
    }

    /**
     * Maps the init status code in argument to progress text on the MapActivity. Codes without a
     * case leave the text as it was. For example, 71 sets the checking-purchases text and also
     * shows the skip button, while 64 only sets the text.
     */
    private final void updateInitStatus() {
        MapActivity mapActivity = (MapActivity) this.target;
        Integer initStatus = (Integer) this.argument;
        MapFragmentsManager fragmentsManager = MapActivity.fragmentsManager;

        switch (initStatus.intValue()) {
            case 24:
                mapActivity.progressText.setText(R.string.extracting_basedata);
                break;

            case 26:
                mapActivity.progressText.setText(R.string.loading_data);
                break;

            case 50:
                mapActivity.progressText.setText(R.string.waiting_for_sd);
                break;

            case 63:
                mapActivity.progressText.setText(R.string.checking_basedata);
                break;

            case 64:
            case 71:
                mapActivity.progressText.setText(R.string.checking_purchases);
                // Cases 64 and 71 share this branch, so the code is tested again to reveal the
                // skip button only for 71.
                if (initStatus.intValue() == 71) {
                    // 0 == View.VISIBLE
                    mapActivity.skipButton.setVisibility(0);
                }
                break;

            case 67:
                mapActivity.progressText.setText(R.string.finalizing_init);
                break;

            case 68:
                mapActivity.progressText.setText(R.string.init_complete);
                break;

            case 69:
                mapActivity.progressText.setText(R.string.app_closing);
                break;

            default:
                break;
        }
    }

    /**
     * Stores the intent on the session before parsing it. It then passes the current connectivity,
     * a true flag and the session itself to IntentParser.
     */
    private final void handleSessionIntent() {
        NavigatorSession navigatorSession = (NavigatorSession) this.target;
        Intent intent = (Intent) this.argument;

        navigatorSession.intent = intent;
        IntentParser.parseIntent(intent, NavigatorApplication.instance.hasInternet(), true, navigatorSession);
    }

    @Override
    public final void run() {
        // Used only by the loop in the default branch.
        int index = 0;

        switch (taskId) {
            case 1:
                BillingHelper.reportPurchaseResult((Activity) this.target, (String) this.argument, "EXCEPTION");
                return;

            // Task 2 builds a map from each country key to a comma-separated list of sheet texts
            // found in atlas_ids.xml in the data directory. It stores the map on the activity and
            // posts a RunnableSessionWorker with mode 1. On any parse or lookup failure the
            // activity gets null instead of a map.
            case 2: {
                BuyProVersionMapsActivity activity = (BuyProVersionMapsActivity) this.target;
                Handler handler = (Handler) this.argument;
                boolean hasDiscount = BuyProVersionMapsActivity.hasDiscount;
                HashMap countryTrialMap = TtData.getCountryTrialMap();
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                HashMap countryTexts;
                try {
                    // Parses the whole file into a DOM on the current thread. normalize() merges
                    // adjacent text nodes, so getTextContent below returns one string per sheet.
                    Document document = factory.newDocumentBuilder()
                            .parse(new File(NavigatorApplication.instance.getInstallation().dataDirectory, "atlas_ids.xml"));
                    document.getDocumentElement().normalize();
                    countryTexts = new HashMap<>();
                    for (Map.Entry entry : (Set<Map.Entry>) countryTrialMap.entrySet()) {
                        // Each map value is a comma-separated list of sheet ids. Every id is
                        // trimmed before lookup, so "12, 34" queries "12" and "34".
                        String[] sheetIds = ((String) entry.getValue()).split(",");
                        StringBuilder builder = new StringBuilder();
                        XPath xpath = XPathFactory.newInstance().newXPath();
                        int length = sheetIds.length;
                        for (int i = 0; i < length; i++) {
                            // Selects the first sheet element under the matching vendor whose
                            // sheet_id equals the id. An id with no match yields null and adds
                            // nothing.
                            Node node = (Node) xpath.compile("/atlas_ids/vendor[@id='teleatlas']/sheet[@sheet_id='"
                                    + sheetIds[i].trim() + "']").evaluate(document, XPathConstants.NODE);
                            // Node type 1 is Node.ELEMENT_NODE, which makes the cast to Element
                            // valid.
                            if (node != null && node.getNodeType() == 1) {
                                builder.append(((Element) node).getTextContent());
                                builder.append(", ");
                            }
                        }
                        if (builder.length() >= 2) {
                            // Removes the whole final ", " separator; for "A, B, " (length 6)
                            // delete(4, 6) gives "A, B". A country with no matching sheets maps
                            // to an empty string.
                            builder.delete(builder.length() - 2, builder.length());
                        }
                        countryTexts.put((String) entry.getKey(), builder.toString());
                    }
                } catch (ParserConfigurationException | SAXException | IOException | XPathExpressionException e) {
                    e.printStackTrace();
                    countryTexts = null;
                }
                // The field is assigned before the post, so the worker sees the finished map, or
                // null.
                activity.countryTexts = countryTexts;
                handler.post(new RunnableSessionWorker(activity, 1));
                return;
            }

            // Task 3 fetches the purchase result for the selected SKU and retries every 500 ms
            // while it is null. There is no time limit; only an interrupt ends the wait, leaving
            // the result null. After that, the activity is updated on the UI thread.
            case 3: {
                BuyProVersionMapsActivity activity = (BuyProVersionMapsActivity) this.target;
                NavigatorApplication app = (NavigatorApplication) this.argument;
                boolean hasDiscount = BuyProVersionMapsActivity.hasDiscount;
                activity.purchaseResult = app.getBillingHelper().getPurchaseResult(activity.selectedSku);
                // Poll until the purchase result is available
                while (activity.purchaseResult == null) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException ex) {
                        break;
                    }
                    activity.purchaseResult = app.getBillingHelper().getPurchaseResult(activity.selectedSku);
                }
                activity.runOnUiThread(new BuyProVersionUpdateTask(activity));
                return;
            }

            // Task 4 does the same lookup as task 2 for the car screen. It stores the map in
            // screen.purchases and posts a worker with mode 2; on failure it stores an empty map
            // instead of null.
            case 4: {
                BuyProVersionMapsScreen screen = (BuyProVersionMapsScreen) this.target;
                Handler handler = (Handler) this.argument;
                HashMap countryTrialMap = TtData.getCountryTrialMap();
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                HashMap purchases;
                try {
                    Document document = factory.newDocumentBuilder()
                            .parse(new File(NavigatorApplication.instance.getInstallation().dataDirectory, "atlas_ids.xml"));
                    document.getDocumentElement().normalize();
                    HashMap texts = new HashMap<>();
                    for (Map.Entry entry : (Set<Map.Entry>) countryTrialMap.entrySet()) {
                        String[] sheetIds = ((String) entry.getValue()).split(",");
                        StringBuilder builder = new StringBuilder();
                        XPath xpath = XPathFactory.newInstance().newXPath();
                        int length = sheetIds.length;
                        for (int i = 0; i < length; i++) {
                            Node node = (Node) xpath.compile("/atlas_ids/vendor[@id='teleatlas']/sheet[@sheet_id='"
                                    + sheetIds[i].trim() + "']").evaluate(document, XPathConstants.NODE);
                            if (node != null && node.getNodeType() == 1) {
                                builder.append(((Element) node).getTextContent());
                                builder.append(", ");
                            }
                        }
                        if (builder.length() >= 2) {
                            // Same trimming as task 2: the whole final ", " separator is removed.
                            builder.delete(builder.length() - 2, builder.length());
                        }
                        texts.put((String) entry.getKey(), builder.toString());
                    }
                    purchases = texts;
                } catch (ParserConfigurationException | SAXException | IOException | XPathExpressionException e) {
                    e.printStackTrace();
                    // Without the file (no TomTom data yet) the grid shows the continents without
                    // their country lists; the worker is still posted.
                    purchases = new HashMap();
                }
                screen.purchases = purchases;
                // Posting after the assignment lets the worker read screen.purchases fully built.
                handler.post(new RunnableSessionWorker(screen, 2));
                return;
            }

            // Task 13 decodes image bytes into element.bitmap while holding the shared
            // DirectionElement lock. It scales the bitmap, shows it and posts an
            // ElementPostRunnable with true. Null or empty bytes clear the image and post one with
            // false.
            case 13: {
                DirectionElement element = (DirectionElement) this.target;
                byte[] imageData = (byte[]) this.argument;
                Object lock = DirectionElement.LOCK;
                if (imageData != null && imageData.length != 0) {
                    // Only the decode and the field assignment run under the lock; the scaling
                    // below happens after it is released.
                    synchronized (DirectionElement.LOCK) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            // Undecodable data makes decodeByteArray return null. A thrown
                            // exception is swallowed, leaving the previous bitmap in the field.
                            element.bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
                        } catch (Exception exc) {
                        }
                    }
                    if (element.bitmap != null) {
                        // Pixels per dp. With a density of 2.0, a 100x50 image becomes 180x90,
                        // since 100*2*0.9 = 180 and 50*2*0.9 = 90.
                        float size = UIUtils.dpToPx(1.0F, element.getContext());
                        Bitmap bitmap = element.bitmap;
                        // The scaled copy replaces element.bitmap as well as being displayed.
                        element.setImageBitmap(element.bitmap = Bitmap.createScaledBitmap(bitmap,
                                (int) (bitmap.getWidth() * size * 0.9),
                                (int) (element.bitmap.getHeight() * size * 0.9), true));
                        element.post(new ElementPostRunnable(element, true, 0));
                    }
                } else {
                    // The false notice is posted before the image and field are cleared.
                    element.post(new ElementPostRunnable(element, false, 0));
                    element.setImageBitmap(null);
                    element.bitmap = null;
                }
                return;
            }

            // Task 15 polls the billing helper every 500 ms until the donation purchase has a
            // result. An interrupt stops the loop with a null result. The result is then passed to
            // task 16 on the UI thread.
            case 15: {
                DonateDlg dialog = (DonateDlg) this.target;
                String candidate = (String) this.argument;
                int donateDlgFlag = DonateDlg.defaultFlag;
                Activity act = dialog.mapActivity;
                PurchaseResult purchase;
                for (purchase = NavigatorApplication.instance.getBillingHelper().getPurchaseResult(candidate); purchase == null;
                        purchase = NavigatorApplication.instance.getBillingHelper().getPurchaseResult(candidate)) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // Skips the follow-up when the map activity is finishing or destroyed, so no
                // dialog is opened on a dead window.
                if (!act.isFinishing() && !act.isDestroyed()) {
                    act.runOnUiThread(new DeferredTask(16, dialog, purchase));
                }
                return;
            }

            // Task 16 shows the donation thank-you message on SUCCESS and nothing on CANCELED. Any
            // other result, including null after an interrupted poll, shows the purchase-failed
            // warning.
            case 16: {
                DonateDlg dialog = (DonateDlg) this.target;
                PurchaseResult purchase = (PurchaseResult) this.argument;
                int donateDlgFlag = DonateDlg.defaultFlag;
                MapActivity mapActivity = dialog.mapActivity;
                if (purchase == PurchaseResult.SUCCESS) {
                    CommonDlgs.createMessageDialogByRes(mapActivity, 0, R.string.donate_post, 0, null).show();
                } else if (purchase != PurchaseResult.CANCELED) {
                    CommonDlgs.createWarningDialogByRes(mapActivity, R.string.google_market_purchase_failed).show();
                }
                return;
            }

            // Task 19 only constructs GLESDestroyRendererAuto with the context and object and
            // keeps no reference, so the whole effect lies in that constructor.
            case 19: {
                Context ctx = (Context) this.target;
                Object renderTarget = this.argument;
                new GLESDestroyRendererAuto(ctx, renderTarget);
                return;
            }

            // Task 20 gathers the device, advertising and Firebase installation ids, formats them
            // as HTML and passes the result to task 21 on the UI thread of MapActivity.instance.
            case 20: {
                Context ctx = (Context) this.target;
                AppTestingPreferenceFragment fragment = (AppTestingPreferenceFragment) this.argument;
                String advertisingId = HwInfo.advertisingId;
                // The advertising id is cached in HwInfo, so the lookup runs only while that field
                // is null. A failed lookup caches "N/A".
                if (advertisingId == null) {
                    try {
                        advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId();
                    } catch (Exception e) {
                        advertisingId = "N/A";
                    }
                    HwInfo.advertisingId = advertisingId;
                }
                // A null or empty id from the lookup is replaced by "N/A" in HwInfo, which the
                // text built below reads.
                if (advertisingId == null || advertisingId.isEmpty()) {
                    HwInfo.advertisingId = "N/A";
                }
                if (HwInfo.firebaseInstallationId == null) {
                    // Asks for the id asynchronously. The wait below ends early only once
                    // HwInfo.firebaseInstallationId becomes non-null.
                    FirebaseInstallations.getInstance().getId().addOnCompleteListener(new FirebaseIdListener());
                }
                // Wait up to 10 seconds for the Firebase installation id
                long startTime = System.currentTimeMillis();
                // Checks every 500 ms for at most 10 seconds, which is about 20 sleeps. An
                // interrupt stores "N/A", which ends the loop on the next check.
                while (HwInfo.firebaseInstallationId == null && System.currentTimeMillis() - startTime < 10000L) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        HwInfo.firebaseInstallationId = "N/A";
                    }
                }
                String firebaseId = HwInfo.firebaseInstallationId;
                if (firebaseId == null || firebaseId.isEmpty()) {
                    HwInfo.firebaseInstallationId = "N/A";
                }
                Activity activity = MapActivity.instance;
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    // fromHtml turns <b> into bold spans and <br> into line breaks, giving three
                    // labelled ids, one value per line.
                    Spanned spanned = Html.fromHtml("<b>Device ID</b> <br>" + DeviceID.getId(ctx)
                            + "<br><b>Advertising ID</b> <br>" + HwInfo.advertisingId + "<br><b>Firebase Instance ID</b> <br>"
                            + HwInfo.firebaseInstallationId);
                    activity.runOnUiThread(new DeferredTask(21, fragment, spanned));
                }
                return;
            }

            // Task 21 sets the hardware-id preference summary and logs its plain text, but only
            // while the fragment is still attached, since findPreference and getString need an
            // attached fragment.
            case 21: {
                AppTestingPreferenceFragment fragment = (AppTestingPreferenceFragment) this.target;
                Spanned hwInfo = (Spanned) this.argument;
                if (fragment.isAdded()) {
                    fragment.findPreference(fragment.getString(R.string.cfg_hw_ids)).setSummary(hwInfo);
                    LogCore.mainLog.write("HW INFO:\n" + hwInfo.toString());
                }
                return;
            }

            // Task 22 delivers the parsed intent data to the listener held in target.
            case 22:
                ((IntentParser.IntentParserListener) this.target).onIntentParsed((IntentParser.IntentDataPack) this.argument);
                return;

            case 24:
                this.updateInitStatus();
                return;

            // Task 25 adds a MapFragment tagged "MAP" into the root container, but only while the
            // manager still has its map activity.
            case 25: {
                MapFragmentsManager manager = (MapFragmentsManager) this.target;
                FragmentTransaction transaction = (FragmentTransaction) this.argument;
                if (manager.map_activity != null) {
                    transaction.add(R.id.root, new MapFragment(), "MAP");
                    try {
                        // commit throws IllegalStateException after the activity has saved its
                        // state. It is printed, and the fragment is then not added.
                        transaction.commit();
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                }
                return;
            }

            // Task 26 builds the trip and sends it to the car navigation manager only when the
            // service has a manager and is active. A rejected update is logged rather than thrown.
            case 26: {
                NavigationService service = (NavigationService) this.target;
                Trip.Builder builder = (Trip.Builder) this.argument;
                NavigationManager navigationManager = service.navigationManager;
                if (navigationManager != null && service.active) {
                    try {
                        navigationManager.updateTrip(builder.build());
                    } catch (IllegalStateException ex) {
                        NavigatorSession.log.exception(ex);
                    }
                }
                return;
            }

            // Task 27 stores and parses a session intent through handleSessionIntent.
            case 27:
                this.handleSessionIntent();
                return;

            // Task 28 shows the download size text on the USB import screen.
            case 28: {
                NavigatorUsbDataImport dataImport = (NavigatorUsbDataImport) this.target;
                String sizeText = (String) this.argument;
                LogCore log = NavigatorUsbDataImport.log;
                dataImport.dataToDownloadSizeText.setText(sizeText);
                return;
            }

            // The default branch attaches a results adapter for the region actions to the country
            // list. It then builds the result text for each action in list order and refreshes the
            // import screen for its current state. Every element must be a RegionAction.
            default: {
                NavigatorUsbDataImport dataImport = (NavigatorUsbDataImport) this.target;
                ArrayList regionActions = (ArrayList) this.argument;
                LogCore log = NavigatorUsbDataImport.log;
                ResultsListAdapter adapter = new ResultsListAdapter(dataImport,
                        ResultsListAdapter.ResultsType.RESULTS_DATA_DOWNLOAD, regionActions);
                dataImport.resultCountryList.setAdapter(adapter);
                int size = regionActions.size();
                while (index < size) {
                    Object action = regionActions.get(index);
                    index++;
                    adapter.buildResultText((RegionAction) action, true);
                }
                dataImport.updateUiForState();
                return;
            }
        }
    }


    /**
     * General constructor. Follow-up tasks 16 and 21 are created through it from inside run().
     */
    public DeferredTask(int taskId, Object target, Object argument) {
        this.taskId = taskId;
        this.target = target;
        this.argument = argument;
    }
}
