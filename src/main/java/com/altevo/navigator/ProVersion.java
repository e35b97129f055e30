package com.altevo.navigator;

import android.content.Context;

import com.altevo.navigator.billing.BillingHelper;
import com.altevo.navigator.billing.purchases.PurchasedItem;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The continents of the pro version that the user owns: active continent subscriptions from the
 * store ("subscription_<continent>_...") and continents licensed by the product key ("continents"
 * of the key data).
 */
public class ProVersion
{
	/** The declaration order is used as an index (RegionHelper, RegionAdapter). */
	public enum Continent
	{
		AFRICA,
		EUROPE,
		LATIN_AMERICA,
		MIDDLE_EAST,
		NORTH_AMERICA,
		NORTH_EAST_ASIA,
		OCEANIA,
		SOUTH_ASIA
	}

	/** Subscription SKU names of the continents, in Continent order (see RegionHelper). */
	private static final String[] SUBSCRIPTION_NAMES = {
		"africa", "europe", "latin_america", "middle_east", "america", "north_east_asia", "oceania", "south_asia"
	};

	/** Purchased continents; the value tells whether the purchase is active. */
	public static HashMap<Continent, Boolean> getPurchases(Context context)
	{
		HashMap<Continent, Boolean> result = new HashMap<>();

		NavigatorApplication app = NavigatorApplication.instance;
		BillingHelper helper = app != null ? app.getBillingHelper() : null;
		ArrayList<PurchasedItem> subscriptions = helper != null && helper.manager != null ? helper.manager.subscriptions : null;
		if (subscriptions != null)
		{
			for (PurchasedItem item : subscriptions)
			{
				String sku = item.sku;
				if (sku == null)
					continue;
				for (Continent c : Continent.values())
					if (sku.startsWith("subscription_" + SUBSCRIPTION_NAMES[c.ordinal()] + "_"))
						result.put(c, true);
			}
		}

		if (!Core.hasNoProductKey())
		{
			JSONArray continents = Core.keyData().optJSONArray("continents");
			if (continents != null)
				for (int i = 0; i < continents.length(); i++)
					for (Continent c : Continent.values())
						if (c.name().equalsIgnoreCase(continents.optString(i)))
							result.put(c, true);
		}
		return result;
	}

	public static HashMap<Continent, Boolean> getPurchasedContinents(Context context)
	{
		return getPurchases(context);
	}

	/** The continents the maps are licensed for. */
	public static HashMap<Continent, Boolean> getContinents(Context context)
	{
		return getPurchases(context);
	}

	/** The stored product key, or "" when there is none. */
	public static String getProductKey(Context context)
	{
		return Core.hasNoProductKey() ? "" : Core.getProductKey();
	}
}
