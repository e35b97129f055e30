/*
 * Builds the premium-feature purchase dialog. It walks the views in the SKU radio group and, for
 * each tagged view, asks the billing helper whether the tag's SKU was bought under its
 * "subscription_" or "navigator_" name. Bought radio buttons are disabled and bought labels show a
 * purchased text, while unbought buttons stay clickable and unbought labels show the catalog
 * price. The count of unbought radio buttons decides whether the buy and promo-code buttons work.
 * An optional "arg_skus" argument preselects the first suggested SKU's button through
 * radioButtonsByTag.
 */
package com.altevo.navigator.billing;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.utils.UIUtils;
import com.altevo.navigator_pro_truck.R;
import com.altevo.navigator.billing.purchases.PurchasableItem;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.BuyClickListener;
import unnamed.FabClickListener;

public class BuyPremiumFeatureDlg extends DialogFragment
{
	// Maps the tags of the SKU radio buttons to the radio buttons.
	public HashMap radioButtonsByTag = null;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// frameless dialog with the app's dialog style
		setStyle( DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentStyle );
		super.onCreate( savedInstanceState );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		NavigatorApplication instance = NavigatorApplication.instance;
		BillingHelper bh = instance.getBillingHelper();

		View view = inflater.inflate( R.layout.dialog_purchase_premium_feature, container, true );
		getDialog().setTitle( getString(R.string.buy_premium_feature_dialog_title) );


		///  ------  get purchases  ------
		setCancelable( true );
		radioButtonsByTag = new HashMap();

		// Counts radio buttons left enabled because neither SKU form is bought; zero disables both
		// the buy and the promo button below.
		int number_of_available_SKU = 0;

		RadioGroup rg = view.findViewById( R.id.radioGroupSkuNest );
		if (rg != null)
		{
			ArrayList views_in_bdl_dlg = UIUtils.getAllChildViews( rg );
			int idx = 0;
			View child;
			String tag;
			while (idx < views_in_bdl_dlg.size())
			{
				child = (View)views_in_bdl_dlg.get( idx );
				tag =  (String) child.getTag();
				if ( (tag != null) && (!tag.isEmpty()) )
				{
					// RadioButton is a TextView subclass, so this test must come first or radio
					// buttons would fall into the label branch.
					if (child instanceof RadioButton)
					{
						{
							radioButtonsByTag.put( tag, child );
						}
						String sfull_sku;
						// Tags may omit the prefix: tag "here" gives "subscription_here" and
						// "navigator_here", while a tag that already has the prefix is kept as the
						// full SKU.
						if (tag.startsWith("subscription_"))
							sfull_sku = tag;
						else {
							sfull_sku = "subscription_"+tag;
						}
						String snav_sku = "navigator_" + tag;
						if (
								bh.isPurchased(getContext(), sfull_sku) ||
								(!snav_sku.isEmpty() && bh.isPurchased( getContext(), snav_sku))
							)
						{
							child.setEnabled( false );
						}
						else
						{
							number_of_available_SKU++;
							child.setOnClickListener( new FabClickListener(this, 2 ) );
						}
					}
					else if ( (child instanceof TextView) )
					{
						String sfull_sku;
						if (tag.startsWith("subscription_")) {
							sfull_sku = tag;
						}
						else
							sfull_sku = "subscription_"+tag;
						String snav_sku = "navigator_" + tag;
						if (bh.isPurchased(getContext(), sfull_sku) ||
							(!snav_sku.isEmpty() && bh.isPurchased(getContext(), snav_sku)) )
						{
							// The tag is normalised to the prefixed form so the
							// "subscription_here" and all-in-one comparisons below match either
							// spelling of the tag.
							if (!tag.startsWith("subscription_"))
								tag = "subscription_"+tag;
							// "Purchased as a group" is shown only for features covered by an all-in-one purchase
							if (tag.equals("subscription_here") ||
								tag.equals("subscription_remote_commands.12") ||
								(!bh.isPurchased(getContext(), "subscription_premium_allin1") &&
								!bh.isPurchased(getContext(), "navigator_premium_allin1")) ||
								tag.contains("premium_allin1"))
								((TextView) child).setText( instance.getString( R.string.premium_feature_purchased ) );
							else
								((TextView) child).setText( instance.getString( R.string.premium_feature_purchased_as_group ) );

							((TextView) child).setTextColor( MapActivity.instance.resolveThemeAttribute( R.attr.correct ) );
							child.setEnabled( false );
						}
						else
						{
							// replace the price label with the price from the catalog
							BillingHelper itemHelper = instance.getBillingHelper();
							String priceText = null;
							PurchasableItem item;
							// The catalog is keyed by the prefixed name.
							if (!tag.startsWith("subscription_"))
								tag = "subscription_"+tag;
							item = itemHelper.allInOneCatalog.getItem( tag);
							// When the item or its price text is missing, the label keeps the text
							// from the layout.
							if (item != null)
								priceText = item.priceText;

							if (priceText != null)
								((TextView) child).setText( priceText );
						}
					}
				}
				idx++;
			}
		}

		///  ------  buy button  ------
		Button btn = view.findViewById( R.id.buttonBPFBuy );
		// With no unbought SKU left there is nothing to buy, so the button is disabled instead of
		// wired.
		if (number_of_available_SKU > 0)
			btn.setOnClickListener( new BuyClickListener(0, this, instance ) );
		else
			btn.setEnabled( false );


		///  ------  promo code button  ------
		btn = view.findViewById( R.id.buttonBPFPromo );
		if (number_of_available_SKU > 0)
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
			String hidden_promo_code = sp.getString("promo_code",null);
			// A non-empty stored "promo_code" preference disables the promo button even when
			// unbought SKUs remain.
			if (hidden_promo_code != null && !hidden_promo_code.isEmpty())
				btn.setEnabled( false );
			else
				btn.setOnClickListener( new ActionClickListener( 0, this, bh ) );
		}
		else
			btn.setEnabled( false );


		///  ------  check required radio button  ------
		Bundle args = getArguments();
		String suggested_sku = null;
		String args_suggested_sklus = null;
		if (args != null)
			args_suggested_sklus = args.getString( "arg_skus" );
		if (args_suggested_sklus != null)
		{
			if (!args_suggested_sklus.isEmpty())
			{
				// Only the first of the semicolon-separated SKUs is used, so "subscription_here;a"
				// selects "subscription_here".
				String[] arg_array = args_suggested_sklus.split( ";" );
				suggested_sku = arg_array[0];
			}
		}
		if (suggested_sku != null && !suggested_sku.isEmpty())
		{
			RadioButton rb = (RadioButton) radioButtonsByTag.get( suggested_sku );
			// A disabled (bought) button is never checked; in that case the lookup is retried with
			// the unprefixed tag.
			if (rb != null && rb.isEnabled())
				rb.setChecked( true );
			else
			{
				// radio buttons may be tagged without the "subscription_" prefix
				if (suggested_sku.startsWith("subscription_"))
				{
					// 13 is the length of "subscription_", so "subscription_here" becomes "here".
					String original_sku = suggested_sku.substring(  13 );
					rb = (RadioButton) radioButtonsByTag.get( original_sku );
					if (rb != null && rb.isEnabled())
						rb.setChecked( true );
				}
			}
		}

		final View my_container = view.findViewById(R.id.my_toolbar);
		final View my_recycler = view.findViewById(R.id.scrollView4);
		final View my_ScrollView = view.findViewById( R.id.constraintLayout5);
		MpfcActivity.applyToolbarInsets(my_container, my_recycler, false, my_ScrollView, getResources());

		return view;
	}

}
