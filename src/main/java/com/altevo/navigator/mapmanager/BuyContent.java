/*
 * Collects the purchasable map regions from a list of region actions and builds the shop's
 * traffic-subscription category. The constructor fills the two continent-country sets, the
 * per-continent lists and a table from three-letter ISO country codes to Locale objects.
 * countryNames uses that table to turn code lists into readable names, and buildOtisCategory calls
 * it for every listed traffic continent. The collator uses primary strength, so its comparisons
 * ignore case and accent differences.
 */
package com.altevo.navigator.mapmanager;

import android.content.Context;
import android.util.Pair;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.BillingHelper;
import com.altevo.navigator.billing.BillingManager;
import com.altevo.navigator.billing.PurchaseSKUs;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.mapmanager.region.RegionStatus;
import com.altevo.navigator.otis.TrafficContinents;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;
import com.altevo.navigator.billing.purchases.PurchasableItem;

import unnamed.ShopListItemComparator;
import unnamed.StringUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class BuyContent
{
	/**
	 * List of [continent,country] pairs for all map packages that are available for purchase.
	 */
	public final HashSet<Pair<String,String>> activeRegions = new HashSet<>();

	/**
	 * List of [continent,country] pairs of the map packages available for purchase.
	 */
	public final HashSet<Pair<String,String>> allRegionPairs = new HashSet<>();

	/**
	 * Entry of continentCountries. The constructor loop stores the region action's code in the
	 * continent field, together with its available flag.
	 */
	public static class ContinentCountry
	{
		public final String continent;
		public final boolean available;
		public ContinentCountry(String continent, boolean available)
		{
			this.continent = continent;
			this.available = available;
		}
	}

	/**
	 * Contains list of the purchasable countries for each continent.
	 */
	public final HashMap<String, List<ContinentCountry>> continentCountries = new HashMap<>();

	/**
	 * Keys are three-letter uppercase ISO country codes, and values are country-only Locales. It
	 * is filled once in the constructor.
	 */
	public final HashMap<String, Locale> isoCountryLocales;

	public final BillingHelper billingHelper;
	public final Collator collator = Collator.getInstance();

	public static class MapPurchaseInfo
	{
		public final RegionStatus.PurchaseStatus status;
		public final int version;

		public MapPurchaseInfo(RegionStatus.PurchaseStatus status, int version)
		{
			this.status = status;
			this.version = version;
		}
	}

	public static class PurchasedContinentInfo
	{
		public final String name;
		public final int version;

		public PurchasedContinentInfo(String name, int version)
		{
			this.name = name;
			this.version = version;
		}
	}

	public BuyContent(ArrayList<RegionAction> regionsActions)
	{
		// With PRIMARY strength, "a", "A" and "á" compare as equal.
		collator.setStrength(Collator.PRIMARY);
		
		//BILLING
		billingHelper = NavigatorApplication.instance.getBillingHelper();


		// Actions that are not purchasable are skipped entirely. Both sets receive the same pairs,
		// and as HashSets they keep each continent-country pair only once. The per-continent lists
		// get one entry per action, so a repeated action appears twice there.
		for (RegionAction regionAction : regionsActions)
		{
			if (!regionAction.purchasable)
				continue;
			activeRegions.add(new Pair<>(regionAction.continent, regionAction.country));
			allRegionPairs.add(new Pair<>(regionAction.continent, regionAction.country));
			// Each continent's list is created lazily the first time one of its actions is seen,
			// and later actions append to it.
			List<ContinentCountry> countries = continentCountries.containsKey(regionAction.continent)
					? continentCountries.get(regionAction.continent)
					: null;
			if (countries == null)
			{
				countries = new ArrayList<>();
				continentCountries.put(regionAction.continent, countries);
			}

			countries.add(new ContinentCountry(regionAction.code, regionAction.available));
		}

		// map ISO country codes (3-letter uppercase strings) to their Locale objects
		final String[] isoCountries = Locale.getISOCountries();
		isoCountryLocales = new HashMap<String, Locale>(isoCountries.length);
		// Locale.getISOCountries returns two-letter codes, and getISO3Country converts each one,
		// for example "DE" to "DEU". This is why lookups must use three-letter codes.
		for (final String	isoCountry : isoCountries)
		{
			final Locale	l = new Locale("", isoCountry);
			isoCountryLocales.put(l.getISO3Country(), l);
		}
	}

	/**
	 * Given a list of strings containing 3-letter ISO country codes, returns a comma-separated
	 * string containing the country names for current locale. If country
	 * displayName is not found, the ISO code uppercased is used as fallback.
	 */
	public final String countryNames(ArrayList<String> countryCodes)
	{
		// Names are joined in input order with ", ". An empty input list yields an empty string.
		final StringBuilder countryNames = new StringBuilder();

		Locale config = NavigatorApplication.instance.getResources().getConfiguration().locale;
		Locale fallback1 = Locale.getDefault();
		Locale fallback2 = Locale.ENGLISH;
		for (String code : countryCodes)
		{
			String name = null;
			// Codes are uppercased before lookup, so "fra" finds the "FRA" entry. An unknown code
			// gives a null locale and falls to the code fallback below.
			Locale locale = isoCountryLocales.get(code.toUpperCase()); // locales use uppercase ISO3 country codes
			if (locale != null)
			{
				// names shorter than 3 characters are retried with the other locales
				name = locale.getDisplayCountry();
				// Tries the default-locale name first, then the app configuration locale, then the
				// JVM default, then English. Each retry runs only while the trimmed name is
				// shorter than 3 characters, such as an empty string.
				if (name.trim().length() < 3 && config != null)
					name = locale.getDisplayCountry(config);
				if (name.trim().length() < 3)
					name = locale.getDisplayCountry(fallback1);
				if (name.trim().length() < 3)
					name = locale.getDisplayCountry(fallback2);
			}

			// Only a missing or blank name falls back to the code. A non-blank name of 1 or 2
			// characters is kept as it is. An unknown "xyz" becomes "XYZ".
			if (name == null || name.trim().isEmpty())
				name = code.toUpperCase(); // fallback to the 3-letter uppercase code if no name was found for the locale
			if (countryNames.length() > 0)
				countryNames.append(", ");
			countryNames.append(name);
		}

		return countryNames.toString();

	}

	/**
	 * Build OTIS category with its content
	 * @param context context
	 * @param never_bought - true lists the already purchased continents, false lists the continents that can be subscribed to
	 */
	public final BuyContentHelpers.CategoryItem buildOtisCategory(Context context, boolean never_bought)
	{
		BillingManager bm = billingHelper.billingManager;
		//check hd_traffic_purchases flag
		if( !Flavors.getBooleanConfig( context, "hd_traffic_purchases", true ) )
			return null;

		final ArrayList<TrafficContinents.ContinentInfo> continents = TrafficContinents.getInstance().continents;

		// The true branch lists continents where at least one of the three traffic SKUs is already
		// purchased. The false branch lists continents with none purchased and at least one
		// product known to the billing manager.
		if (never_bought)
		{
			String name = context.getString(R.string.ashop_otis);
			String description = context.getString(R.string.ashop_otis_description);
			final BuyContentHelpers.CategoryItem category = new BuyContentHelpers.CategoryItem(name, description, false);
			final ArrayList<BuyContentHelpers.ShopListItem> items = new ArrayList<>();
			for (TrafficContinents.ContinentInfo info : continents)
			{
				final String skuOneYear = PurchaseSKUs.trafficSku(12, info.key);
				final String skuThreeMonths = PurchaseSKUs.trafficSku(3, info.key);
				final String skuOneMonth = PurchaseSKUs.trafficSku(1, info.key);

				final boolean bought = billingHelper.isPurchased(context,skuOneYear) ||
						billingHelper.isPurchased(context,skuThreeMonths) || billingHelper.isPurchased(context,skuOneMonth);
				if ( !bought ) continue;


				final String countryNames = countryNames(info.countries);
				final long daysLeft = info.daysLeft;
				final String code = info.key;
				final String continentName = info.name;

				// A negative daysLeft is passed as a null duration. Otherwise it is narrowed to
				// int, so 45 stays 45.
				if (daysLeft >= 0)
					items.add(new BuyContentHelpers.TimeSubscriptionItem(code, continentName, countryNames, true, null, null, (int)daysLeft));
				else
					items.add(new BuyContentHelpers.TimeSubscriptionItem(code, continentName, countryNames, true, null, null,	 null));
			}

			// With no owned continents, the category is returned without its children being set.
			if (items.isEmpty()) {
				return category;
			}
			else //sort items
			{
				// Only this branch sorts. The comparator receives this BuyContent and 0. The false
				// branch keeps the order of the TrafficContinents list.
				Collections.sort(items, new ShopListItemComparator(this, 0));
				category.children = new ArrayList<>(items);
			}

			return category;

		}
		else
		{
			String name = context.getString(R.string.ashop_otis);
			String description = context.getString(R.string.ashop_otis_description);
			final BuyContentHelpers.CategoryItem category = new BuyContentHelpers.CategoryItem(name, description, false);
			final ArrayList<BuyContentHelpers.ShopListItem> items = new ArrayList<>();

			final String[] durationNames = {context.getString(R.string.ashop_otis_one_year),
					context.getString(R.string.ashop_otis_three_months),
					context.getString(R.string.ashop_otis_one_month)};

			for (TrafficContinents.ContinentInfo info : continents)
			{
				final String skuOneYear = PurchaseSKUs.trafficSku(12, info.key);
				final String skuThreeMonths = PurchaseSKUs.trafficSku(3, info.key);
				final String skuOneMonth = PurchaseSKUs.trafficSku(1, info.key);

				// A continent owned in any of the three durations is left out of the offer list.
				if (billingHelper.isPurchased(context,skuOneYear) || billingHelper.isPurchased(context,skuThreeMonths) || billingHelper.isPurchased(context,skuOneMonth)) continue;

				final PurchasableItem productOneYear = bm.findItem(skuOneYear);
				final PurchasableItem productThreeMonths = bm.findItem(skuThreeMonths);
				final PurchasableItem productOneMonth = bm.findItem(skuOneMonth);

				// A continent with no product known to the billing manager is omitted.
				if (productOneYear == null && productThreeMonths == null && productOneMonth == null) {
					continue;
				}

				// count is the number of products found. The two arrays are packed with no gaps in
				// the order one year, three months, one month. If only the year and month products
				// exist, prices holds [yearPrice, monthPrice] and details holds the matching
				// "duration price" labels.
				final int count =  (productOneYear != null ? 1 : 0) +
						(productThreeMonths != null ? 1 : 0) + (productOneMonth != null ? 1 : 0) ;

				final String[] prices = new String[count];
				final String[] details = new String[count];
				int count2 = 0;
				if (productOneYear != null) {
					prices[count2] = productOneYear.price;
					details[count2++] = durationNames[0]+" "+productOneYear.price;
				}
				if (productThreeMonths != null) {
					prices[count2] = productThreeMonths.price;
					details[count2++] = durationNames[1]+" "+productThreeMonths.price;
				}
				if (productOneMonth != null) {
					prices[count2] = productOneMonth.price;
					// count2 is not incremented here because this is the last slot that can be
					// written.
					details[count2] = durationNames[2]+" "+productOneMonth.price;
				}


				// The item code joins "traffic.", the continent key and "." through
				// StringUtils.join, whereas the bought branch uses the bare key.
				final String code = StringUtils.join( "traffic.", info.key,".");
				final String continentName = info.name;
				final String countryNames = countryNames(info.countries);
				// The prices array goes into the item's skus parameter and details into labels.
				// The duration is null for offers.
				items.add(new BuyContentHelpers.TimeSubscriptionItem(code, continentName, countryNames, false, prices, details, null));
			}

			category.children = new ArrayList<>(items);
			return  category;
		}

	}


}
