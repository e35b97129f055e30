package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.altevo.navigator.NavigatorAcquireContactInfo;
import com.altevo.navigator_pro_truck.R;

/**
 * Outcome of sending the contact info, on the UI thread: 0 = registered, the screen ends with
 * RESULT_OK; 1 = the server refused; 2 = no connection (both keep the screen for another try);
 * 3 = sending finished (the progress hides, OK works again).
 */
public final class ContactInfoUiTask implements Runnable {
    public final NavigatorAcquireContactInfo activity;
    public final int state;

    public ContactInfoUiTask(NavigatorAcquireContactInfo activity, int state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public final void run() {
        NavigatorAcquireContactInfo activity = this.activity;
        switch (this.state) {
            case 0:
                Toast.makeText(activity, R.string.contact_info_sent, Toast.LENGTH_LONG).show();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
            case 1:
                Toast.makeText(activity, R.string.contact_info_send_failed, Toast.LENGTH_LONG).show();
                return;
            case 2:
                Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show();
                return;
            default:
                activity.loadingProgressBar.setVisibility(View.GONE);
                activity.okButton.setEnabled(true);
                return;
        }
    }
}
