package unnamed;

import android.app.Activity;
import android.view.View;

import com.altevo.navigator.NavigatorAcquireContactInfo;

/**
 * Buttons of the contact-info screen: 0 = OK sends the e-mail address to the registration server
 * (RegistrationSender on a worker thread; ContactInfoUiTask shows the outcome), an invalid address
 * only shows the error; 1 = skip ends the screen without an address.
 */
public final class ContactInfoClickListener implements View.OnClickListener {
    public final NavigatorAcquireContactInfo activity;
    public final int type;

    public ContactInfoClickListener(NavigatorAcquireContactInfo activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        NavigatorAcquireContactInfo activity = this.activity;
        switch (this.type) {
            case 0: {
                String email = activity.contactInfoEditText.getText().toString().trim();
                if (!activity.isValid) {
                    activity.errorTextView.setVisibility(View.VISIBLE);
                    return;
                }
                activity.okButton.setEnabled(false);
                activity.loadingProgressBar.setVisibility(View.VISIBLE);
                new Thread(new RegistrationSender(activity, email, NavigatorAcquireContactInfo.DEFAULT_VALUE), "MF contact info").start();
                return;
            }
            default:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
        }
    }
}
