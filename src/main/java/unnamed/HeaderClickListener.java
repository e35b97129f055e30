/*
 * Handles clicks on three settings headers chosen by type. Sharing offers a chooser with plain
 * text made of the app name and a store link built from the package name. The e-shop header opens
 * the URL for the current flavor, and any other type opens the donate dialog. Each branch returns
 * true, so every click counts as handled.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import com.altevo.navigator.billing.DonateDialogFragment;
import com.altevo.navigator.preferences.HeaderFragment;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

/**
 * The type selects the header: 0 share the app, 1 open the e-shop, 2 donate.
 */
public final class HeaderClickListener implements Preference.OnPreferenceClickListener {
	public final HeaderFragment fragment;
	public final int type;

	public HeaderClickListener(HeaderFragment fragment, int type) {
		this.fragment = fragment;
		this.type = type;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		Context context = fragment.requireContext();
		switch (this.type) {
			case 0: {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
				share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
						+ " https://play.google.com/store/apps/details?id=" + context.getPackageName());
				context.startActivity(Intent.createChooser(share, context.getString(R.string.share_via)));
				return true;
			}
			case 1: {
				String url = Flavors.getEshopUrl(context);
				// A null or empty URL still marks the click handled but opens nothing.
				if (url != null && !url.isEmpty())
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			default: {
				DonateDialogFragment dialog = new DonateDialogFragment();
				// Setting headerFragment makes the dialog buy through this header's startPurchase
				// instead of calling the billing helper directly.
				dialog.headerFragment = fragment;
				dialog.show(fragment.getParentFragmentManager(), "DonateDialogFragment");
				return true;
			}
		}
	}
}
