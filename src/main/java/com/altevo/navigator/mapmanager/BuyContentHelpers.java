/*
 * Defines the row types of the shop's multi-level list. Each row extends RecyclerViewItem with an
 * integer tag: categories use 1, text and title rows use 0, time subscriptions use 2, and single
 * purchases take the tag from the caller. ShopItem adds the product code, the MAP or OTIS type and
 * the active flag shared by both purchasable kinds, and its toString returns the title so
 * string-based rendering shows that title.
 */
package com.altevo.navigator.mapmanager;

import com.multilevelview.models.RecyclerViewItem;

public class BuyContentHelpers
{
	public enum SHOP_ITEM_TYPE
	{
		MAP,
		OTIS
	}

	public static class ShopListItem extends RecyclerViewItem
	{
		public String title;
		public ShopListItem(int tag)
		{
			super(tag);
		}
	}

	public static class CategoryItem extends ShopListItem
	{
		final public String description;
		final public boolean expanded;

		public CategoryItem(String title, String description, boolean expanded)
		{
			super(1);
			this.title = title;
			this.description = description;
			this.expanded = expanded;
		}


	}

	public static class TextItem extends ShopListItem
	{
		protected TextItem()
		{
			super(0);
		}
	}

	public static class TitleItem extends ShopListItem
	{
		public TitleItem(String title)
		{
			super(0);
			this.title = title;
		}
	}


	public static abstract class ShopItem extends ShopListItem
	{
		final public String code;
		public String summary;
		final public SHOP_ITEM_TYPE type;
		final public boolean active;
		public ShopItem(String code, String title, String summary, SHOP_ITEM_TYPE type, boolean active, int tag)
		{
			super(tag);
			this.code = code;
			this.title = title;
			this.summary = summary;
			this.type = type;
			this.active = active;
		}

		@Override
		final public String toString()
		{
			return title;
		}

	}

	/**
	 * BuyContent.buildOtisCategory fills skus with prices and labels with "duration price" strings
	 * for offers, and passes null for both on owned entries. durationDays is null when no
	 * remaining time is known.
	 */
	public static class TimeSubscriptionItem extends ShopItem
	{
		final public String[] skus;
		final public String[] labels;
		final public Integer durationDays;

		public TimeSubscriptionItem(String code, String title, String summary, boolean active, String[] skus, String[] labels, Integer daysleft)
		{
			super( code, title, summary, SHOP_ITEM_TYPE.OTIS, active, 2);
			this.skus = skus;
			this.labels = labels;
			this.durationDays = daysleft;
		}
	}

	public static class SinglePurchaseItem extends ShopItem
	{
		final public String mapKey;
		/**
		 * Unlike the other ShopItem fields, this flag is not final and can be changed after
		 * construction.
		 */
		public boolean upgradeAvailable;
		public SinglePurchaseItem(String item, String title, String summary, boolean active, String map_key, int tag, boolean upgradeAvailable)
		{
			super(item, title, summary, SHOP_ITEM_TYPE.MAP, active, tag);
			this.mapKey = map_key;
			this.upgradeAvailable = upgradeAvailable;
		}
	}




}
