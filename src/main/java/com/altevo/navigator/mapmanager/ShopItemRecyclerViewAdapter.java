/*
 * Adapts a flat list of shop entries to a multilevel expandable RecyclerView, picking a title,
 * category, plain text or purchasable item row from the runtime class of each entry.
 * getItemViewType maps that class to one of five view-type constants, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder casts the holder and the entry back and passes them to
 * the holder's setData. The superclass dataSet and the items field refer to the same list object,
 * so any change made through the library's dataSet is seen here as well. Categories and
 * purchasable items are indented by their level, and purchasable rows get a click listener that
 * receives the item itself.
 */
package com.altevo.navigator.mapmanager;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.utils.UIUtils;
import com.altevo.navigator_pro_truck.R;
import com.multilevelview.MultiLevelAdapter;
import com.multilevelview.MultiLevelRecyclerView;
import com.multilevelview.models.RecyclerViewItem;

import java.util.ArrayList;

import unnamed.Checks;
import unnamed.ClickAction;
import unnamed.SelectViewTask;

/**
 * Extension of {@link MultiLevelAdapter} to support multilevel expandable list
 * with any arbitrary type of Data
 */
public class ShopItemRecyclerViewAdapter extends MultiLevelAdapter {
    /**
     * Same list object as the superclass dataSet; every position used below indexes into it.
     */
    public final ArrayList items;
    public final Context context;
    public final MultiLevelRecyclerView recyclerView;
    
    /**
     * Single-purchase and subscription entries share one layout and holder class but have separate
     * type values, so RecyclerView only recycles a holder between entries of the same kind.
     */
    private final int VIEW_SHOP_NO_UPGRADE = 1;
    private final int VIEW_SHOP_UPGRADE = 2;
    private final int VIEW_TITLE = 3;
    private final int VIEW_CATEGORY = 4;
    private final int VIEW_TEXT = 5;

    public ShopItemRecyclerViewAdapter(ArrayList dataSet, Context context,
                                       MultiLevelRecyclerView recyclerView) {
        // Only the first element is checked, so an empty list makes get(0) throw
        // IndexOutOfBoundsException, and later elements are not checked here.
        if (dataSet.get(0) instanceof RecyclerViewItem)
            super.dataSet = dataSet;
        else {
            Checks.fail("Please Add Items Of Class extending RecyclerViewItem");
            throw null;
        }
        items = dataSet;
        this.context = context;
        this.recyclerView = recyclerView;
    }
    
    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        // An entry of none of these classes reaches Checks.fail and, if that returns, type 0,
        // which onCreateViewHolder has no layout for.
        if( object instanceof BuyContentHelpers.SinglePurchaseItem )
            return VIEW_SHOP_NO_UPGRADE;
        else if( object instanceof BuyContentHelpers.TimeSubscriptionItem )
            return VIEW_SHOP_UPGRADE;
        else if( object instanceof BuyContentHelpers.TitleItem )
            return VIEW_TITLE;
        else if( object instanceof BuyContentHelpers.CategoryItem )
            return VIEW_CATEGORY;
        else if( object instanceof BuyContentHelpers.TextItem)
            return VIEW_TEXT;
        else
            Checks.fail("Invalid position " + position);
        return 0;  
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TITLE: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_buy_list_item_title_gp, parent, false);
                return new TitleViewHolder(view);
            }
            case VIEW_SHOP_NO_UPGRADE:
            case VIEW_SHOP_UPGRADE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_buy_list_item_shop_gp, parent, false);
                return new ShopItemViewHolder(view);
            case VIEW_CATEGORY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_buy_list_item_category_gp, parent, false);
                return new CategoryViewHolder(view);
            case VIEW_TEXT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_buy_list_item_text_gp, parent, false);
                return new TextViewHolder(view);
        }

        Checks.fail("Invalid view type");
        return null;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = this.context;
        
        // The type comes from position while the entry is read at holder.getAdapterPosition(), so
        // both must point at the same entry for the casts below to succeed.
        switch (getItemViewType(position)) {
            case VIEW_TITLE: {
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                BuyContentHelpers.ShopListItem shopItem = (BuyContentHelpers.TitleItem) items.get(holder.getAdapterPosition());
                titleViewHolder.setData(shopItem);
                break;
            }
            case VIEW_SHOP_UPGRADE:
            case VIEW_SHOP_NO_UPGRADE: {
                ShopItemViewHolder shopItemViewHolder = (ShopItemViewHolder) holder;
                // Both purchasable kinds are cast to their common ShopItem type; setData tells
                // them apart again with instanceof.
                BuyContentHelpers.ShopItem shopItem = (BuyContentHelpers.ShopItem) items.get(holder.getAdapterPosition());
                shopItemViewHolder.setData(shopItem, context);
                break;
            }
            case VIEW_CATEGORY: {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                BuyContentHelpers.CategoryItem category = (BuyContentHelpers.CategoryItem) this.items.get(holder.getAdapterPosition());
                categoryViewHolder.setData(category, context);
                break;
            }
            case VIEW_TEXT: {
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                BuyContentHelpers.ShopListItem shopItem = (BuyContentHelpers.TextItem) items.get(holder.getAdapterPosition());
                textViewHolder.setData(shopItem); 
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }

        void setData(BuyContentHelpers.ShopListItem item) {
            titleView.setText(item.title);
        }
    }
    
    /**
     * Non-static inner class, so each holder keeps a reference to its adapter; the click action
     * built in setData receives the holder itself.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public static final int DEFAULT_VALUE = 0;
        public final View itemView;
        public final TextView nameView;
        public final TextView descriptionView;
        public final TextView discountView;
        public final ImageView expandIconView;
        public final ConstraintLayout innerLayout;

        CategoryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.name);
            descriptionView = itemView.findViewById(R.id.description);
            discountView = itemView.findViewById(R.id.discount);
            expandIconView = itemView.findViewById(R.id.expandIcon);
            innerLayout = itemView.findViewById(R.id.layoutInner);
        }


        /**
         * Handle data binding and view setting for individual List Items
         *
         * @param category The category to show
         */
        void setData(BuyContentHelpers.CategoryItem category, Context context ) {

            nameView.setText(category.title);
            String description = category.description;
            // The level scales the left padding and decides whether a background is
            // drawn.
            int childLevel = category.level;

            // Visibility is reset on every bind because a recycled holder may have hidden the
            // description for an earlier category.
            if (description != null) {
                descriptionView.setText(Html.fromHtml(description));
                descriptionView.setVisibility(View.VISIBLE);
            }
            else
                descriptionView.setVisibility(View.GONE);
            
            // findViewById returns null when the inflated layout has no discount view, hence the
            // check; when present it is shown only while the category is expanded.
            if( discountView != null )
                discountView.setVisibility(category.expanded ? View.VISIBLE : View.GONE);
            
            // A new listener is attached on every bind, replacing the one left from the holder's
            // previous category.
            itemView.setOnClickListener(new ClickAction(this, 12));

            if (childLevel >= 2)
                innerLayout.setBackground(null);
            else {
                // Alpha 35 of 255 gives the accent colour about 14 percent opacity, and SRC_IN
                // paints the category drawable's shape in that tint.
                int drawableColor = ColorUtils.setAlphaComponent(MapActivity.instance.resolveThemeAttribute(R.attr.colorAccent), 35);
                innerLayout.setBackgroundResource(R.drawable.shop_category);
                innerLayout.getBackground().setColorFilter(drawableColor, PorterDuff.Mode.SRC_IN);
            }
            
            // At a density where 8 dp is 16 px, a level 2 category gets left padding 32 px, top 0,
            // right 16 px and bottom 16 / 8 = 2 px.
            int paddingDp = (int) UIUtils.dpToPx(8,context);
            itemView.setPadding(paddingDp * childLevel, DEFAULT_VALUE, paddingDp, paddingDp / 8);
            
        }
    }
    
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }

        void setData(BuyContentHelpers.ShopListItem item ) {
            textView.setText(item.title);
        }
    }

    /**
     * Binds both purchasable kinds; the item's subclass decides which of the price, or and upgrade
     * views are touched.
     */
    public class ShopItemViewHolder extends RecyclerView.ViewHolder {
        public static final int DEFAULT_VALUE = 0;
        public final ImageView iconView;
        public final TextView nameView;
        public final TextView descriptionView;
        public final TextView priceView;
        public final TextView orTextView;
        public final TextView upgradeView;
        public final ConstraintLayout backgroundLayout;
        public final View itemView;

        ShopItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            priceView = itemView.findViewById(R.id.price);
            descriptionView = itemView.findViewById(R.id.description);
            upgradeView = itemView.findViewById(R.id.upgrade);
            backgroundLayout = itemView.findViewById(R.id.background);
            orTextView = itemView.findViewById(R.id.orText);
        }

        void setData( BuyContentHelpers.ShopItem item, Context context) {
            nameView.setText(item.title);
            String summary = item.summary;
            
            // The delayed task is never removed, so a holder rebound several times within the
            // delay has several tasks pending on the same view.
            if( summary != null ) {
                descriptionView.setText(Html.fromHtml(summary));
                descriptionView.setVisibility(View.VISIBLE);
                // SelectViewTask is posted 3000 ms after every bind that has a summary.
                descriptionView.postDelayed(new SelectViewTask(ShopItemViewHolder.this), 3000);
            } else
                descriptionView.setVisibility(View.GONE );

            int paddingDp = (int) UIUtils.dpToPx(8,context);
            // Same indent rule as categories: 8 dp times item.level on the left.
            itemView.setPadding(paddingDp * item.level, DEFAULT_VALUE, paddingDp, paddingDp / 8);

            BuyContentHelpers.SHOP_ITEM_TYPE type = item.type;
            
            // Only MAP and OTIS set an icon, so for any other type the image view keeps whatever a
            // recycled holder showed before. The MAP branch casts to SinglePurchaseItem, so a MAP
            // entry must be of that class.
            if( type == BuyContentHelpers.SHOP_ITEM_TYPE.MAP ) {
                if( ((BuyContentHelpers.SinglePurchaseItem) item).upgradeAvailable)
                    iconView.setImageResource(R.drawable.ic_multiple_maps_white_48dp);
                else
                    iconView.setImageResource(R.drawable.ic_map_white_48dp);
            }
            else if( type == BuyContentHelpers.SHOP_ITEM_TYPE.OTIS)
                iconView.setImageResource(R.drawable.ic_tools_otis);

            if( item.active )
                backgroundLayout.setBackgroundResource(R.drawable.rounded_window_correct);
            else
                backgroundLayout.setBackgroundResource(R.drawable.rounded_window_blue);

            // Each branch resets the views it owns because holders are recycled between entries of
            // the same view type; the two branches pass different last arguments to
            // ShopItemClickListener.
            if( item instanceof BuyContentHelpers.SinglePurchaseItem ) {
                BuyContentHelpers.SinglePurchaseItem singlePurchaseItem = (BuyContentHelpers.SinglePurchaseItem) item;
                String mapKey = singlePurchaseItem.mapKey;
                if( mapKey != null ) {
                    priceView.setText(mapKey);
                    priceView.setVisibility(View.VISIBLE);
                } else
                    priceView.setVisibility(View.GONE);
                    
                if( singlePurchaseItem.upgradeAvailable )
                    orTextView.setVisibility(View.VISIBLE);
                else
                    orTextView.setVisibility(View.GONE);
                
                upgradeView.setVisibility(View.GONE);
                itemView.setOnClickListener(new ShopItemClickListener(this, item, 0) );
            } else if( item instanceof BuyContentHelpers.TimeSubscriptionItem) {
                // A null durationDays hides the line; otherwise the number is passed as text into
                // the shop_x_days_left format. This branch never touches priceView or orTextView,
                // so they keep the visibility they were inflated with.
                Integer durationDays = ((BuyContentHelpers.TimeSubscriptionItem) item).durationDays;
                if( durationDays != null ) {
                    upgradeView.setText(context.getString(R.string.shop_x_days_left, durationDays.toString()));
                    upgradeView.setVisibility(View.VISIBLE);
                } else
                    upgradeView.setVisibility(View.GONE);
                itemView.setOnClickListener(new ShopItemClickListener(this, item, 1));
            }
        }
    }
}
