/*
 * Runs a step-by-step wizard that imports map data from a USB mass-storage stick. A UsbManager
 * scan in onStart and a UsbDeviceReceiver registered between onStart and onStop detect the stick
 * and write uiState. updateUiForState turns uiState into view visibilities and step texts. The
 * folder-picker result locates a "data" folder holding regions.dcf and hands it to an async
 * supplier, and copyStream later copies region files while posting progress to the UI thread.
 * uiState is shared by the lifecycle methods and the receiver, and it is saved under UI_STATE so
 * it survives recreation; views must be bound in onCreate before any state change redraws them.
 */
package com.altevo.navigator.mapmanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.documentfile.provider.DocumentFile;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.utils.CircularProgressBar;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.Log;
import com.altevo.utils.log.LogCore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.CopyProgressRunnable;
import unnamed.DcfContentSupplier;
import unnamed.FabClickListener;
import unnamed.UsbImportUiRunnable;

public class NavigatorUsbDataImport extends MpfcActivity  {

    /** Log */
    public static final LogCore log = LogCore.getLogger("UsbDataImport");
    /**
     * Static, so a single lock object is shared by every instance of the activity in the process.
     */
    public static final Object copyLock = new Object();
    public boolean importRunning = false;
    /**
     * The adapter is given this same list in onCreate, so items added here are shown after the
     * adapter is notified.
     */
    public final ArrayList<RegionAction> regionItems = new ArrayList<>();

    public boolean waitingForUsb = false;
    /**
     * The wizard's screens; updateUiForState has a case for each value.
     */
    public enum UiState {USB_NOT_CONNECTED, USB_CONNECTED, COUNTRY_LIST_DISPLAYED, DATA_TRANSFER_IN_PROGRESS, DATA_TRANSFER_DONE_SUCCESSFUL,
        DATA_TRANSFER_DONE_FAILED, DATA_INSUFFICIENT_SPACE}
    public UiState uiState = UiState.USB_NOT_CONNECTED;
    /**
     * Bundle key used by both onSaveInstanceState overloads and read back in onCreate.
     */
    public final String UI_STATE = "UI_STATE";
    public ImageView guideUsbImage;
    public TextView stepDescription;
    public TextView stepCount;
    public TextView countryNameText;
    public ExpandableListView downloadedCountryList;
    public ListView resultCountryList;
    public ImageView finalCheckImage;
    public TextView dataToDownloadSizeText;
    public TextView totalText;
    public Button exitButton;
    public RegionsExpandableListAdapter adapter;
    public AnimatorSet wizardAnimator;

    public ImageView checkImage;
    public CircularProgressBar progressBar;
    public TextView statusText;
    public TextView downloadedText;
    public Button selectUsbButton;
    public Button startCopyButton;
    public ConstraintLayout rootLayout;

    public UsbManager usbManager;
    public BroadcastReceiver usbReceiver;

    public DocumentFile dataDirectory;
    public String dcfLocation;
    public long lastUpdateTime;
    public ImageView usbPortImage;
    public ImageView flashImage;
    public ConstraintLayout phoneContainer;
    public AlertDialog alertDialog;
    /** The import question. */
    public androidx.appcompat.app.AlertDialog importDialog;
    /** Bytes of new data to copy (set when there is space for it). */
    public long lastDisplayTime;
    /**
     * Static holder, so a running copy outlives an activity recreation and the receiver can reach
     * it without an instance.
     */
    public static class CopyManager {
        /**
         * A single worker thread, so submitted copy jobs run one after another and never in
         * parallel.
         */
        public static final ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * Handle of the current copy job; UsbDeviceReceiver cancels it with interruption when the
         * stick is pulled mid-transfer.
         */
        public static Future copyTask = null;
    }
    /**
     * Copies one region's stream into its output file. transferredGlobal is a one-element array,
     * so the running total across all regions persists between calls and the caller sees it.
     * allRegionsSize must be nonzero, or the percent division throws ArithmeticException.
     */
    public static void copyStream(InputStream inputStream, FileOutputStream fileOutputStream, CopyContext copyContext, long [] transferredGlobal, long allRegionsSize) throws IOException {
        byte[] buffer = new byte[128 * 1024];
        int bytesRead;
        long updateThreshold = 2 * 1024 * 1024 ; // 2MB
        long bytesToReport=0;
        long regionBytesCompleted = 0;
        long lastUpdateElapsed = 0; // milliseconds
        // Checking the interrupt flag before each read lets Future.cancel(true) stop the copy
        // between 128 KiB chunks; on EOF or interrupt the method simply returns.
        while (!Thread.currentThread().isInterrupted() && (bytesRead = inputStream.read(buffer)) != -1) {
            fileOutputStream.write(buffer, 0, bytesRead);
            transferredGlobal[0] += bytesRead;
            bytesToReport += bytesRead;
            regionBytesCompleted += bytesRead;
            long elapsed = SystemClock.elapsedRealtime(); // returns time in milliseconds
            // A report is posted when more than 500 ms have passed since the last one or at least
            // 2 MiB are pending. lastUpdateElapsed starts at 0, so the first chunk normally
            // reports at once.
            if ((elapsed - lastUpdateElapsed) > 500 || bytesToReport >= updateThreshold) {
                // The total is copied into a local so the posted runnable gets a fixed value
                // rather than reading the array while this thread keeps changing it.
                long finalTransferredGlobal = transferredGlobal[0]; // snapshot
                // Multiplying before dividing keeps precision in long arithmetic; for example, 50
                // MiB copied of 200 MiB gives 52428800*100/209715200 = 25.
                int overallPercent = (int) (finalTransferredGlobal * 100 / allRegionsSize);
                // Holds only this stream's bytes, not the global total.
                copyContext.regionAction.transferred = regionBytesCompleted;
                // The runnable is posted to rootLayout so the view update runs on the main thread
                // instead of the copy worker.
                copyContext.activity.rootLayout.post(new CopyProgressRunnable(copyContext.activity,overallPercent, finalTransferredGlobal));
                lastUpdateElapsed = elapsed;
            }
        }
    }

    /**
     * Returns false for a null device and true as soon as any interface reports the mass-storage
     * class. The receiver and onStart both use it to accept only storage sticks.
     */
    public static boolean hasMassStorageInterface(UsbDevice usbDevice) {
        if (usbDevice != null) {
            for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                UsbInterface usbInterface = usbDevice.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                    LogCore.defaultLogger.info("USB - mass storage interface found: " + usbDevice.getDeviceName());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Puts the phone and flash images directly into the end positions of startAnimation without
     * animating. It needs measured sizes, so it runs from the first global-layout callback.
     */
    public final void prepareLayout()
    {
        // For example, a root height of 1000 px gives a translationY of -750 px.
        float translateYPhone = -(rootLayout.getHeight() / 2.0f) * 1.5f; // push up by half the screen height, scaled
        phoneContainer.setScaleX(1.5f);
        phoneContainer.setScaleY(1.5f);
        phoneContainer.setTranslationY(translateYPhone);
        float usbPortStart = usbPortImage.getX();
        float finalFlashX = usbPortStart + (usbPortImage.getWidth() / 2.0f) - (flashImage.getWidth() / 2.0f);
        // This matches startAnimation's final position (half the height, then lifted 42 dp). At
        // density 2 and a height of 1000 px it gives 500 - 84 = 416 px.
        float finalFlashY = (rootLayout.getHeight() / 2.0f )- getResources().getDisplayMetrics().density * 42;
        flashImage.setX(finalFlashX);
        flashImage.setY(finalFlashY);
        selectUsbButton.setVisibility(View.VISIBLE);
        checkImage.setVisibility(View.VISIBLE);
    }
    /**
     * Plays three stages in sequence: the phone scales and moves up (700 ms), the flash slides to
     * the USB port (900 ms), then it lifts 42 dp (700 ms), for 2300 ms in total.
     */
    public final void startAnimation()
    {
        // Returns early if an earlier run is still going, so repeated calls do not stack
        // animations on the same views.
        if(wizardAnimator != null) {
            if ((wizardAnimator.isStarted() || wizardAnimator.isRunning()))
                return;
        }

        // The flash starts horizontally centred on the phone and just below the root's bottom
        // edge.
        float startX = (phoneContainer.getWidth() / 2.0f) - (flashImage.getWidth() / 2.0f);
        float startY = rootLayout.getHeight();
        flashImage.setX(startX);
        flashImage.setY(startY);

        float translateYPhone = -(rootLayout.getHeight() / 2.0f) * 1.5f; // push up by half the screen height, scaled
        ObjectAnimator scaleXPhone = ObjectAnimator.ofFloat(phoneContainer, "scaleX", 1f, 1.5f);
        ObjectAnimator scaleYPhone = ObjectAnimator.ofFloat(phoneContainer, "scaleY",1f, 1.5f);
        ObjectAnimator translationYPhone = ObjectAnimator.ofFloat(phoneContainer, "translationY",1f, translateYPhone);
        AnimatorSet animatorSetPhone = new AnimatorSet();
        animatorSetPhone.playTogether(scaleXPhone, scaleYPhone, translationYPhone);
        animatorSetPhone.setDuration(700);

        float usbPortStart = usbPortImage.getX();
        float finalX = usbPortStart + (usbPortImage.getWidth() / 2.0f) - (flashImage.getWidth() / 2.0f);
        float finalY = rootLayout.getHeight() / 2.0f;

        ObjectAnimator flashX = ObjectAnimator.ofFloat(flashImage, "x", flashImage.getX(), finalX);
        ObjectAnimator flashY = ObjectAnimator.ofFloat(flashImage, "y", flashImage.getY(), finalY);

        AnimatorSet flashAnimation = new AnimatorSet();
        flashAnimation.playTogether(flashX, flashY);
        flashAnimation.setDuration(900);

        float yMovementFlash = getResources().getDisplayMetrics().density * 42;
        ObjectAnimator yMovement = ObjectAnimator.ofFloat(flashImage, "y", finalY, finalY- yMovementFlash);
        yMovement.setDuration(700);
        wizardAnimator = new AnimatorSet();
        wizardAnimator.playSequentially(animatorSetPhone,flashAnimation,yMovement);
        // The buttons appear only once the sequence ends. onPause calls end(), which also fires
        // this callback, so they become visible even if the animation is cut short.
        wizardAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                selectUsbButton.setVisibility(View.VISIBLE);
                checkImage.setVisibility(View.VISIBLE);
            }
        });
        wizardAnimator.start();
    }

    /**
     * Must run on the main thread after onCreate has bound every view. Each handled state sets the
     * visibility of the wizard's views itself, so the result does not depend on the previous
     * state. COUNTRY_LIST_DISPLAYED and DATA_INSUFFICIENT_SPACE only post a UsbImportUiRunnable to
     * the content view.
     */
    public final void updateUiForState() {
        switch (uiState) {
            case USB_NOT_CONNECTED:
                stepCount.setText("1");
                rootLayout.setVisibility(View.VISIBLE);
                stepDescription.setText(R.string.usb_wizard_step_initial);
                selectUsbButton.setVisibility(View.INVISIBLE);
                checkImage.setVisibility(View.INVISIBLE);
                guideUsbImage.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                rootLayout.post(new UsbImportUiRunnable(this, 4));
                countryNameText.setVisibility(View.INVISIBLE);
                finalCheckImage.setVisibility(View.INVISIBLE);
                exitButton.setVisibility(View.INVISIBLE);
                startCopyButton.setVisibility(View.INVISIBLE);
                downloadedCountryList.setVisibility(View.INVISIBLE);
                stepDescription.setBackground(null);
                stepDescription.setTextColor(resolveThemeAttribute(R.attr.foreground));
                resultCountryList.setVisibility(View.INVISIBLE);
                downloadedText.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.VISIBLE);
                totalText.setVisibility(View.INVISIBLE);
                dataToDownloadSizeText.setVisibility(View.INVISIBLE);
                break;
            case USB_CONNECTED:
                rootLayout.post(new UsbImportUiRunnable(this, 3));
                selectUsbButton.setVisibility(View.VISIBLE);
                checkImage.setVisibility(View.VISIBLE);
                guideUsbImage.setVisibility(View.VISIBLE);
                stepCount.setText("2");
                stepDescription.setText(R.string.usb_wizard_step_permission);
                progressBar.setVisibility(View.INVISIBLE);
                countryNameText.setVisibility(View.INVISIBLE);
                finalCheckImage.setVisibility(View.INVISIBLE);
                exitButton.setVisibility(View.INVISIBLE);
                startCopyButton.setVisibility(View.INVISIBLE);
                stepDescription.setBackground(null);
                stepDescription.setTextColor(resolveThemeAttribute(R.attr.foreground));
                resultCountryList.setVisibility(View.INVISIBLE);
                downloadedText.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                totalText.setVisibility(View.INVISIBLE);
                dataToDownloadSizeText.setVisibility(View.INVISIBLE);
                downloadedCountryList.setVisibility(View.INVISIBLE);
                break;
            case COUNTRY_LIST_DISPLAYED:
                findViewById(android.R.id.content).post(new UsbImportUiRunnable(this, 6));
                break;

            case DATA_TRANSFER_IN_PROGRESS:
                rootLayout.post(new UsbImportUiRunnable(this, 5));
                selectUsbButton.setVisibility(View.INVISIBLE);
                rootLayout.setVisibility(View.VISIBLE);
                stepDescription.setText(R.string.usb_wizard_step_not_remove);
                stepDescription.setBackground(AppCompatResources.getDrawable(this,R.drawable.rounded_window_red));
                stepDescription.setTextColor(getColor(R.color.white_90));
                stepCount.setText("4");
                guideUsbImage.setVisibility(View.INVISIBLE);
                checkImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                countryNameText.setVisibility(View.VISIBLE);
                finalCheckImage.setVisibility(View.INVISIBLE);
                exitButton.setVisibility(View.INVISIBLE);
                startCopyButton.setVisibility(View.INVISIBLE);
                downloadedCountryList.setVisibility(View.INVISIBLE);
                resultCountryList.setVisibility(View.INVISIBLE);
                downloadedText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                totalText.setVisibility(View.VISIBLE);
                dataToDownloadSizeText.setVisibility(View.VISIBLE);
                break;

            case DATA_TRANSFER_DONE_SUCCESSFUL:
                stepDescription.setText(R.string.usb_wizard_step_final);
                stepDescription.setBackground(null);
                stepDescription.setTextColor(resolveThemeAttribute(R.attr.foreground));
                rootLayout.setVisibility(View.INVISIBLE);
                guideUsbImage.setVisibility(View.INVISIBLE);
                selectUsbButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                countryNameText.setVisibility(View.INVISIBLE);
                downloadedText.setVisibility(View.INVISIBLE);
                finalCheckImage.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.VISIBLE);
                startCopyButton.setVisibility(View.INVISIBLE);
                downloadedCountryList.setVisibility(View.INVISIBLE);
                resultCountryList.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                totalText.setVisibility(View.INVISIBLE);
                dataToDownloadSizeText.setVisibility(View.INVISIBLE);
                // Refreshes the adapter so the final region list reflects the values written
                // during the copy.
                adapter.notifyDataSetChanged();
                break;

            case DATA_TRANSFER_DONE_FAILED:
                stepDescription.setText(R.string.usb_wizard_step_error);
                stepDescription.setBackground(null);
                stepDescription.setTextColor(resolveThemeAttribute(R.attr.foreground));
                rootLayout.setVisibility(View.INVISIBLE);
                guideUsbImage.setVisibility(View.INVISIBLE);
                selectUsbButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                countryNameText.setVisibility(View.INVISIBLE);
                downloadedText.setVisibility(View.INVISIBLE);
                finalCheckImage.setVisibility(View.INVISIBLE);
                exitButton.setVisibility(View.VISIBLE);
                startCopyButton.setVisibility(View.INVISIBLE);
                downloadedCountryList.setVisibility(View.INVISIBLE);
                resultCountryList.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                // The status text turns red here, and no branch in this method sets its colour
                // back.
                statusText.setTextColor(getColor(R.color.primary_dark__red));
                totalText.setVisibility(View.INVISIBLE);
                dataToDownloadSizeText.setVisibility(View.INVISIBLE);
                adapter.notifyDataSetChanged();
                break;

            case DATA_INSUFFICIENT_SPACE:
                findViewById(android.R.id.content).post(new UsbImportUiRunnable(this, 1));
                break;

            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_data_import);

        progressBar = findViewById(R.id.custom_progressBar);
        downloadedText = findViewById(R.id.tvDownloaded);
        statusText = findViewById(R.id.tvStatusText);
        selectUsbButton = findViewById(R.id.btnSelectUsb);
        startCopyButton = findViewById(R.id.btnStartCopying);
        guideUsbImage = findViewById(R.id.guideUsb);
        stepDescription = findViewById(R.id.stepDescription);
        stepCount = findViewById(R.id.stepCount);
        countryNameText = findViewById(R.id.countryName);
        downloadedCountryList = findViewById(R.id.downloadedCountryList);
        resultCountryList = findViewById(R.id.resultCountryList);
        finalCheckImage = findViewById(R.id.finalCheck);
        exitButton = findViewById(R.id.exitButton);
        dataToDownloadSizeText = findViewById(R.id.dataToDownloadSize);
        totalText = findViewById(R.id.total);

        // The adapter wraps regionItems, which is filled later once the DCF file has been read.
        adapter = new RegionsExpandableListAdapter(this);
        adapter.setRegions(this, regionItems);

        downloadedCountryList.setAdapter(adapter);
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        selectUsbButton.setOnClickListener(new FabClickListener(this,8));
        startCopyButton.setOnClickListener(new UsbImportClickListener(this, 0));
        exitButton.setOnClickListener(new UsbImportClickListener(this, 1));
        usbReceiver = new UsbDeviceReceiver(this);
        phoneContainer = findViewById(R.id.phone_container);
        flashImage = findViewById(R.id.flash);
        usbPortImage = findViewById(R.id.usb_port);
        rootLayout = findViewById(R.id.root);
        checkImage = findViewById(R.id.check);
        statusText.setText(R.string.usb_wizard_waiting_for_usb);
        // Sizes are zero until the first layout pass, so prepareLayout waits for it. The listener
        // removes itself so later layouts do not reset the positions.
        phoneContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                prepareLayout();
                // Remove the observer to prevent multiple callbacks
                phoneContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // log is static, so it is initialised once per process; a recreated activity only writes a
        // restart line.
        if(!log.isInitialized())
        {
            LogCore.register(Log.class,"UsbDataImport");
            log.initialize(this,NavigatorApplication.instance.getInstallation().getPath(),"usbDataImport");
            log.info("IMPORTER STARTED");
            log.info("VERSION: "+NavigatorApplication.getAppVersion(NavigatorApplication.instance));
        }
        else{
            log.info("NavigatorUsbDataImport activity RESTARTED (onCreate)");
        }

        MpfcActivity.setupToolbar(findViewById(R.id.my_toolbar), findViewById(R.id.container), true, null, getResources());

        // Restores the saved wizard step by enum name, so a rotation keeps the current screen.
        if (savedInstanceState != null) {
            final String string = savedInstanceState.getString(UI_STATE);
            if (string != null)
                uiState = UiState.valueOf(string);
        }
        // Runs only after all views are bound, because it touches every one of them.
        updateUiForState();
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only handles the folder picker result registered under request code 1001 when the user
        // confirmed a choice.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            Uri treeUri = data.getData();

            // Keeps read and write access to the chosen tree beyond this activity's lifetime.
            getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            DocumentFile pickedDir = DocumentFile.fromTreeUri(this, treeUri);

            DocumentFile innerDir = null;

            if (pickedDir.isDirectory()) {
                for (DocumentFile doc : pickedDir.listFiles()) {
                    // The subfolder name is matched case-insensitively, and the first match wins.
                    if (doc.isDirectory() && "data".equalsIgnoreCase(doc.getName())) {
                        innerDir = doc;
                        break;
                    }
                }
            }
            dataDirectory = innerDir;
            if (dataDirectory != null) {
                DocumentFile docFile = null;
                if (dataDirectory.isDirectory()) {
                    for (DocumentFile doc : dataDirectory.listFiles())
                    {
                        // The file name must be exactly regions.dcf; unlike the folder name, case
                        // is checked.
                        if(doc.isFile() && "regions.dcf".equals(doc.getName())){
                            docFile = doc;
                            break;
                        }
                    }
                }
                if(docFile!=null)
                {
                    String location = String.valueOf(docFile.getUri());
                    // Reads the file off the main thread through supplyAsync on the common pool,
                    // then passes the result to DcfRegionsConsumer.
                    CompletableFuture.supplyAsync(new DcfContentSupplier(this, location)).thenAccept(new DcfRegionsConsumer(this));

                    log.info("DCF location: "+docFile.getUri());
                }
                else {
                    log.error("Failed to read DCF location");
                    statusText.setText(R.string.usb_wizard_load_failed);
                }
            } else {
                log.error("Failed to find data directory in USB");
                statusText.setText(R.string.usb_wizard_load_failed);
            }
        }
    }
    @Override
    public final void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registered here and unregistered in onStop, so attach and detach broadcasts are handled
        // only while the activity is visible.
        registerReceiver(usbReceiver, filter);

        // Devices already plugged in are checked only from the initial state, so a restored later
        // step is left alone.
        if(uiState == UiState.USB_NOT_CONNECTED) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                if(hasMassStorageInterface(device)) {
                    uiState = UiState.USB_CONNECTED;
                    break;
                }
            }
            if(uiState == UiState.USB_CONNECTED)
            {
                statusText.setText(R.string.usb_wizard_usb_already_connected);
                rootLayout.post(new UsbImportUiRunnable(this, 0));
                updateUiForState();
            }
        }
    }
    @Override
    public final void onResume() {
        super.onResume();
        if (uiState == UiState.USB_NOT_CONNECTED) {
            waitingForUsb = true;
            // A delay of 0 still queues the runnable behind the messages already waiting on the
            // main thread.
            rootLayout.postDelayed(new UsbImportUiRunnable(this, 2), 0);
        }
    }
    @Override
    public final void onStop() {
        super.onStop();
        unregisterReceiver(usbReceiver);
    }
    @Override
    public final void onPause() {
        super.onPause();
        // Cleared here and set again in onResume while still in the initial state.
        waitingForUsb = false;
        if (wizardAnimator != null) {
            // end() jumps the animation to its final values and runs its end listener.
            wizardAnimator.end();
        }
    }
    @Override
    public final void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Stores the enum name, which onCreate turns back into a value with UiState.valueOf.
        outState.putString(UI_STATE, uiState.toString());
    }
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(UI_STATE, uiState.toString());
    }

    public interface ConfirmAlertListener
    {}

    public interface CopyProgressListener
    {}
}
