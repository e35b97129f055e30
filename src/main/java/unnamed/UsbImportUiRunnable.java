package unnamed;

import android.animation.AnimatorSet;

import com.altevo.navigator.mapmanager.NavigatorUsbDataImport;
import com.altevo.navigator_pro_truck.R;

/**
 * UI steps of the USB import wizard, chosen by action code. Visibility 0 is View.VISIBLE and 4 is
 * View.INVISIBLE, so hidden views still keep their layout space.
 */
public final class UsbImportUiRunnable implements Runnable {
    public final int action;
    public final NavigatorUsbDataImport usbDataImport;

    public UsbImportUiRunnable(NavigatorUsbDataImport navigatorUsbDataImport, int action) {
        this.action = action;
        this.usbDataImport = navigatorUsbDataImport;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        NavigatorUsbDataImport navigatorUsbDataImport = this.usbDataImport;
        switch (action) {
            case 0:
                navigatorUsbDataImport.prepareLayout();
                return;
            // Shows wizard step 3 with the copy button and the downloaded country list, and hides
            // the rest. The default branch applies the same settings.
            case 1:
                navigatorUsbDataImport.downloadedText.setVisibility(4);
                navigatorUsbDataImport.selectUsbButton.setVisibility(4);
                navigatorUsbDataImport.rootLayout.setVisibility(4);
                navigatorUsbDataImport.checkImage.setVisibility(0);
                navigatorUsbDataImport.guideUsbImage.setVisibility(4);
                navigatorUsbDataImport.stepCount.setText("3");
                navigatorUsbDataImport.stepDescription.setText(R.string.usb_wizard_step_not_remove);
                navigatorUsbDataImport.progressBar.setVisibility(4);
                navigatorUsbDataImport.countryNameText.setVisibility(4);
                navigatorUsbDataImport.finalCheckImage.setVisibility(4);
                navigatorUsbDataImport.exitButton.setVisibility(4);
                navigatorUsbDataImport.startCopyButton.setVisibility(0);
                navigatorUsbDataImport.downloadedCountryList.setVisibility(0);
                navigatorUsbDataImport.stepDescription.setBackground(null);
                navigatorUsbDataImport.stepDescription.setTextColor(navigatorUsbDataImport.resolveThemeAttribute(R.attr.foreground));
                navigatorUsbDataImport.resultCountryList.setVisibility(4);
                navigatorUsbDataImport.statusText.setVisibility(0);
                navigatorUsbDataImport.totalText.setVisibility(4);
                navigatorUsbDataImport.dataToDownloadSizeText.setVisibility(4);
                // The adapter is told last, after every visibility change, so the list redraws
                // against the final layout.
                navigatorUsbDataImport.adapter.notifyDataSetChanged();
                return;
            case 2:
                navigatorUsbDataImport.startAnimation();
                return;
            // The waiting flag is cleared before the animation ends. Ending the animator jumps it
            // to its final values. With no animator, only the flag changes.
            case 3:
                navigatorUsbDataImport.waitingForUsb = false;
                AnimatorSet animatorSet = navigatorUsbDataImport.wizardAnimator;
                if (animatorSet != null) {
                    animatorSet.end();
                    return;
                }
                return;
            // The flag is set first and the animation start is posted to the root layout's queue.
            // It runs after the current message, not inside it.
            case 4:
                navigatorUsbDataImport.waitingForUsb = true;
                navigatorUsbDataImport.rootLayout.postDelayed(new UsbImportUiRunnable(navigatorUsbDataImport, 2), 0);
                return;
            // The buttons are hidden after refreshWizard, so they stay hidden whatever the refresh
            // set for them.
            case 5:
                navigatorUsbDataImport.waitingForUsb = false;
                AnimatorSet runningAnimator = navigatorUsbDataImport.wizardAnimator;
                if (runningAnimator != null) {
                    runningAnimator.end();
                }
                navigatorUsbDataImport.prepareLayout();
                navigatorUsbDataImport.startCopyButton.setVisibility(4);
                navigatorUsbDataImport.selectUsbButton.setVisibility(4);
                return;
            default:
                navigatorUsbDataImport.downloadedText.setVisibility(4);
                navigatorUsbDataImport.selectUsbButton.setVisibility(4);
                navigatorUsbDataImport.rootLayout.setVisibility(4);
                navigatorUsbDataImport.checkImage.setVisibility(0);
                navigatorUsbDataImport.guideUsbImage.setVisibility(4);
                navigatorUsbDataImport.stepCount.setText("3");
                navigatorUsbDataImport.stepDescription.setText(R.string.usb_wizard_step_not_remove);
                navigatorUsbDataImport.progressBar.setVisibility(4);
                navigatorUsbDataImport.countryNameText.setVisibility(4);
                navigatorUsbDataImport.finalCheckImage.setVisibility(4);
                navigatorUsbDataImport.exitButton.setVisibility(4);
                navigatorUsbDataImport.startCopyButton.setVisibility(0);
                navigatorUsbDataImport.downloadedCountryList.setVisibility(0);
                navigatorUsbDataImport.stepDescription.setBackground(null);
                navigatorUsbDataImport.stepDescription.setTextColor(navigatorUsbDataImport.resolveThemeAttribute(R.attr.foreground));
                navigatorUsbDataImport.resultCountryList.setVisibility(4);
                navigatorUsbDataImport.statusText.setVisibility(0);
                navigatorUsbDataImport.totalText.setVisibility(4);
                navigatorUsbDataImport.dataToDownloadSizeText.setVisibility(4);
                navigatorUsbDataImport.adapter.notifyDataSetChanged();
                return;
        }
    }
}
