package unnamed;

import android.app.Activity;
import android.view.View;

import com.altevo.navigator.billing.BuyProVersionMapsActivity;
import com.altevo.navigator.preferences.KeyInsertDialogFragment;

/**
 * Buttons of the subscription screen's continent stage. 0: enter a product key (the screen hears
 * when the activation ends); 1: cancel, the screen closes.
 */
public final class ProductKeyClickListener implements View.OnClickListener {
    public final BuyProVersionMapsActivity activity;
    public final int type;

    public ProductKeyClickListener(BuyProVersionMapsActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                KeyInsertDialogFragment dialog = new KeyInsertDialogFragment();
                dialog.activationListener = this.activity;
                dialog.show(this.activity.getSupportFragmentManager(), "dialog");
                return;
            }
            default:
                this.activity.setResult(Activity.RESULT_CANCELED);
                this.activity.finish();
                return;
        }
    }
}
