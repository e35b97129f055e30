/*
 * Performs one step of the USB import wizard's UI on the NavigatorUsbDataImport screen, chosen by
 * an action code. Code 0 prepares the layout and code 2 starts the wizard animation. Codes 3, 4
 * and 5 switch the waitingForUsb flag, and code 4 also queues code 2. Code 1 and the default code
 * show the same step-three layout. Codes 3 and 5 end wizardAnimator when one exists.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.view.View;

import com.altevo.navigator.mapmanager.NavigatorUsbDataImport;
import com.altevo.navigator_pro_truck.R;

/**
 * UI steps of the USB import wizard, chosen by action code. Hidden views are View.INVISIBLE, so
 * they still keep their layout space.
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
            case 1:
                // Shows step "3" with the do-not-remove text, the copy button and the downloaded
                // country list, and hides the guide, progress, result list and size texts. This
                // code is identical to the default case, so both must be changed together.
                navigatorUsbDataImport.downloadedText.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.selectUsbButton.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.rootLayout.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.checkImage.setVisibility(View.VISIBLE);
                navigatorUsbDataImport.guideUsbImage.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.stepCount.setText("3");
                navigatorUsbDataImport.stepDescription.setText(R.string.usb_wizard_step_not_remove);
                navigatorUsbDataImport.progressBar.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.countryNameText.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.finalCheckImage.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.exitButton.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.startCopyButton.setVisibility(View.VISIBLE);
                navigatorUsbDataImport.downloadedCountryList.setVisibility(View.VISIBLE);
                navigatorUsbDataImport.stepDescription.setBackground(null);
                // The text colour comes from resolving the theme's foreground attribute, and the
                // background is removed.
                navigatorUsbDataImport.stepDescription.setTextColor(navigatorUsbDataImport.resolveThemeAttribute(R.attr.foreground));
                navigatorUsbDataImport.resultCountryList.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.statusText.setVisibility(View.VISIBLE);
                navigatorUsbDataImport.totalText.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.dataToDownloadSizeText.setVisibility(View.INVISIBLE);
                // Notifies the adapter so the list redraws once its visibility changes.
                navigatorUsbDataImport.adapter.notifyDataSetChanged();
                return;
            case 2:
                navigatorUsbDataImport.startAnimation();
                return;
            case 3:
                // Waiting is turned off before the animator ends, so that state is already set
                // when end() runs. A null animator means no animation was created.
                navigatorUsbDataImport.waitingForUsb = false;
                AnimatorSet animatorSet = navigatorUsbDataImport.wizardAnimator;
                if (animatorSet != null) {
                    // AnimatorSet.end() jumps to the end values and fires the end callbacks,
                    // unlike cancel(), which stops at the current values.
                    animatorSet.end();
                    return;
                }
                return;
            case 4:
                navigatorUsbDataImport.waitingForUsb = true;
                // waitingForUsb is set first. Code 2 is then queued on rootLayout's message queue
                // with no delay, so the animation starts after the current pass rather than inside
                // it.
                navigatorUsbDataImport.rootLayout.postDelayed(new UsbImportUiRunnable(navigatorUsbDataImport, 2), 0);
                return;
            case 5:
                navigatorUsbDataImport.waitingForUsb = false;
                AnimatorSet runningAnimator = navigatorUsbDataImport.wizardAnimator;
                if (runningAnimator != null) {
                    runningAnimator.end();
                }
                // prepareLayout runs before the two buttons are hidden, so the hiding is applied
                // after whatever the layout step sets.
                navigatorUsbDataImport.prepareLayout();
                navigatorUsbDataImport.startCopyButton.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.selectUsbButton.setVisibility(View.INVISIBLE);
                return;
            default:
                navigatorUsbDataImport.downloadedText.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.selectUsbButton.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.rootLayout.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.checkImage.setVisibility(View.VISIBLE);
                navigatorUsbDataImport.guideUsbImage.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.stepCount.setText("3");
                navigatorUsbDataImport.stepDescription.setText(R.string.usb_wizard_step_not_remove);
                navigatorUsbDataImport.progressBar.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.countryNameText.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.finalCheckImage.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.exitButton.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.startCopyButton.setVisibility(View.VISIBLE);
                navigatorUsbDataImport.downloadedCountryList.setVisibility(View.VISIBLE);
                navigatorUsbDataImport.stepDescription.setBackground(null);
                navigatorUsbDataImport.stepDescription.setTextColor(navigatorUsbDataImport.resolveThemeAttribute(R.attr.foreground));
                navigatorUsbDataImport.resultCountryList.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.statusText.setVisibility(View.VISIBLE);
                navigatorUsbDataImport.totalText.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.dataToDownloadSizeText.setVisibility(View.INVISIBLE);
                navigatorUsbDataImport.adapter.notifyDataSetChanged();
                return;
        }
    }
}
