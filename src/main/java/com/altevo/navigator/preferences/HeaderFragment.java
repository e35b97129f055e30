/*
 * Builds the root settings screen from an XML resource, wires its share, e-shop and donate entries
 * to click listeners, and hides entries that do not apply. The donate entry is hidden when the
 * flavor config turns it off, when billing is unsupported, or when the purchase list is empty. The
 * testing entry stays visible only at the INTERNAL testing level. startPurchase launches the
 * billing flow and then hands the purchase to a DonationPurchaseWaitRunnable running on a
 * background thread, which receives this fragment, the SKU and a main-looper Handler.
 */
package com.altevo.navigator.preferences;

import android.os.Handler;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.BillingHelper;
import com.altevo.navigator.billing.DonateDialogFragment;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.HeaderClickListener;

public class HeaderFragment extends PreferenceFragmentCompat
    implements DonateDialogFragment.DonateDialogFragmentListener, AboutFragment.AppTestingLevelListener
{
  @Override
  public void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey)
  {
    setPreferencesFromResource(R.xml.header_preferences, rootKey);

    Preference pref = findPreference(getString(R.string.pref_share_header));
    // Each header gets its own HeaderClickListener holding this fragment and a distinct index: 0
    // for share, 1 for e-shop, 2 for donate.
    pref.setOnPreferenceClickListener(new HeaderClickListener(this, 0));

    pref = findPreference(getString(R.string.pref_eshop_header));
    pref.setOnPreferenceClickListener(new HeaderClickListener(this, 1));

    pref = findPreference(getString(R.string.pref_donate_header));
    pref.setOnPreferenceClickListener(new HeaderClickListener(this, 2));


    BillingHelper bh = NavigatorApplication.instance.getBillingHelper();
    // Starts from the flavor's donate flag, with true passed as the default; the checks below can
    // only force hiding, never show the entry again.
    boolean hide_donate_header = !Flavors.getBooleanConfig(getContext(), "donate", true);
    if (NavigatorApplication.instance.getBillingHelper().isSupported())
    {
      bh.getPurchases();
      if (bh.getPurchases().isEmpty())
        hide_donate_header = true;
    }
    else
      hide_donate_header = true;

    if (hide_donate_header)
    {
      pref = findPreference(getString(R.string.pref_donate_header));
      pref.setVisible(false);
    }

    if (NavigatorApplication.instance.testingLevel != NavigatorApplication.AppTestingLevel.INTERNAL)
    {
      pref = findPreference(getString(R.string.pref_testing_header));
      pref.setVisible(false);
    }
  }

  /**
   * Start a purchase flow.
   */
  public void startPurchase(String sku)
  {
    BillingHelper helper = NavigatorApplication.instance.getBillingHelper();
    // The purchase flow is launched before the background task is queued.
    helper.launchPurchaseFlow(getActivity(), sku, -1);

    // Each call creates a fresh single-thread executor, so separate purchases run their tasks on
    // separate threads.
    Executor executor = Executors.newSingleThreadExecutor();
    Handler handler = new Handler(Looper.getMainLooper());
    // the result is reported back on the main thread
    executor.execute(new DonationPurchaseWaitRunnable(this, sku, handler));
  }


}
