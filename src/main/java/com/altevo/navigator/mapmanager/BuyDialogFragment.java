/*
 * Builds a purchase confirmation dialog from argument-bundle values and starts a purchase.
 * onCreateDialog reads the name, the description, the purchased and upgrade flags, and either a
 * single price or two pricing lists. A single price gives one buy button labelled with that price.
 * Pricing lists give a single-choice list whose selection is tracked in selectedIndex. Button
 * clicks go to listener objects built with this fragment and the item id. startPurchase asks the
 * billing helper to purchase and then runs a background task that receives this fragment, the id,
 * the activity and the fragment manager.
 */
package com.altevo.navigator.mapmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.BillingHelper;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.billing.PurchaseResult;

import unnamed.BuyDialogClickListener;
import unnamed.CancelClickListener;
import unnamed.MultiTaskRunnable;
import unnamed.SubscriptionWarningClickListener;

/**
 * A {@link DialogFragment} for map buy purposes.
 */
public class BuyDialogFragment extends DialogFragment
{
	/**
	 * Index of the preselected row, which is the first entry of the long pricing list.
	 */
	public static final int DEFAULT_CHOICE = 0;
    /**
     * Stays -1 unless pricing lists are shown, in which case it starts at DEFAULT_CHOICE.
     */
    public int selectedIndex = -1;

    public PurchaseResult purchaseResult;
    /** Store details of the product bought (set by the purchase thread). */
    public com.altevo.navigator.billing.purchases.PurchasableItem skuDetails;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View view = View.inflate(getContext(), R.layout.dialog_buy_shop_item, null);
		final TextView warning = view.findViewById(R.id.subscription_warning);
		// Arguments must be set before the dialog is created. Every key is read by exact spelling,
		// including "EXTRA_DESCRIPTIPTION".
		final Bundle args = getArguments();
		final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(args.getString("EXTRA_NAME"))
           .setView(view)
           .setNegativeButton(android.R.string.cancel, new CancelClickListener(2))
		;
		// The purchased marker shows for an owned item when the upgrade flag is absent or false.
		if(args.getBoolean("EXTRA_ITEM_PURCHASED") &&
           (!args.containsKey("EXTRA_UPGRADE_AVAILABLE") ||
           !args.getBoolean("EXTRA_UPGRADE_AVAILABLE")))
        {
            view.findViewById(R.id.purchased).setVisibility(View.VISIBLE);
        }
        // A supplied description is rendered as HTML. Without one, the description view is hidden
        // for an owned item with no upgrade, and otherwise it shows a buy question formatted with
        // the item name.
        if(args.getString("EXTRA_DESCRIPTIPTION")==null)
        {
            if(args.getBoolean("EXTRA_ITEM_PURCHASED") && !args.getBoolean("EXTRA_UPGRADE_AVAILABLE"))
            {
                view.findViewById(R.id.description).setVisibility(View.GONE);
            }
            else
            {
                ((TextView)view.findViewById(R.id.description)).setText(String.format(getString(R.string.ashop_buy_item_question), args.getString("EXTRA_NAME")));
            }
        }
        else
        {
            ((TextView)view.findViewById(R.id.description)).setText(Html.fromHtml(args.getString("EXTRA_DESCRIPTIPTION")));
        }
        final String id = args.getString("EXTRA_ID");

        // A single price takes precedence over pricing lists. With neither, the dialog has only
        // the cancel button and the warning text is left unset.
        if(args.getString("EXTRA_PRICE")!=null)
		{
			warning.setText(String.format(getString(R.string.ashop_subscription_maps_warning_statement), args.getString("EXTRA_PRICE")));
			//set positive button
			adb.setPositiveButton(
					(args.getBoolean("EXTRA_UPGRADE_AVAILABLE") ? getString(R.string.ashop_buy_upgrade) : getString(R.string.buy)) + " (" + args.getString("EXTRA_PRICE") + ")",
					new BuyDialogClickListener(this, id, 0)
			);
		}
		else if(args.getStringArray("EXTRA_PRICING_LIST_LONG")!=null)
		{
			String[] short_options = args.getStringArray("EXTRA_PRICING_LIST_SHORT");
			String[] long_options = args.getStringArray("EXTRA_PRICING_LIST_LONG");
			// The list displays the long strings. The short list must have an element at index 0,
			// because the warning text reads it before any click.
			final ArrayAdapter<String> adapt = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, long_options);
			ListView list = view.findViewById(R.id.listView);
			list.setAdapter(adapt);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list.setVisibility(View.VISIBLE);

			selectedIndex = DEFAULT_CHOICE;
			list.setItemChecked(DEFAULT_CHOICE, true);
			warning.setText(String.format(getString(R.string.ashop_subscription_traffic_yearly_warning_statement), short_options[DEFAULT_CHOICE]));
			list.setOnItemClickListener(new SubscriptionWarningClickListener(this, warning, short_options));
			// Listener mode 1 is the list variant, against mode 0 for the single-price button.
			adb.setPositiveButton(R.string.buy, new BuyDialogClickListener(this, id, 1));

		}
		return adb.create();

	}

	public final void startPurchase(int choice, String id)
	{
		final FragmentManager fm = getFragmentManager();
		final FragmentActivity fa = getActivity();

		// If the fragment is no longer attached to an activity, nothing is purchased.
		if(fa == null)
			return;

		final BillingHelper billingHelper = NavigatorApplication.instance.getBillingHelper();
		// The purchase call runs on the calling thread before the background task starts, and the
		// chosen list index is passed through to the billing helper.
		billingHelper.purchase(fa, id, choice);


		// The activity and fragment manager are captured before the thread starts and handed to
		// the task. The thread name makes it identifiable in thread dumps.
		Thread purchaseThread = new Thread(new MultiTaskRunnable(this, id, fa, fm, 0),"MF BuyDialogFragment::startPurchase");
		purchaseThread.start();

	}



}
