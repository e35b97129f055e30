/*
 * Shows one continent's message with a back button and two buy actions, monthly and yearly, whose
 * titles join the subscription price with the period text. The constructor registers the screen as
 * its own lifecycle observer, stores the bundle, writes the continent into the shared
 * NavigatorApplication instance and fetches both subscription items. Both prices are therefore
 * fixed before the first template is built.
 */
package com.altevo.navigator.auto;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.LongMessageTemplate;
import androidx.car.app.model.ParkedOnlyOnClickListener;
import androidx.car.app.model.Template;
import androidx.lifecycle.DefaultLifecycleObserver;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.RegionHelper;
import com.altevo.navigator_pro_truck.R;
import com.altevo.navigator.billing.purchases.PurchasableItem;

import unnamed.PurchaseClickListener;

public class ContinentDetailScreen extends Screen implements DefaultLifecycleObserver
{
    public final BuyProVersionMapsScreen.ContinentBundle bundle;
    public final PurchasableItem monthlyItem;
    public final PurchasableItem yearlyItem;

    public ContinentDetailScreen(CarContext carContext, BuyProVersionMapsScreen.ContinentBundle b)
    {
        super(carContext);
        getLifecycle().addObserver(this);

        bundle = b;
        // This is shared app-wide state: each new detail screen overwrites the continent set by
        // the one before it.
        NavigatorApplication.instance.continent = b.continent;

        // Passing true selects the yearly item and false the monthly one, matching the fields they
        // fill.
        yearlyItem = RegionHelper.getSubscriptionItem(true);
        monthlyItem = RegionHelper.getSubscriptionItem(false);
    }

    @Override
    public final @NonNull Template onGetTemplate() {
        return new LongMessageTemplate.Builder(bundle.message)
                .setTitle(bundle.context.getString(RegionHelper.getRegionNameRes(bundle.continent)))
                .setHeaderAction(Action.BACK)
                .addAction(new Action.Builder()
                        .setOnClickListener(ParkedOnlyOnClickListener.create(new PurchaseClickListener(this, 0)))
                        .setTitle(monthlyItem.price + " " + getCarContext().getString(R.string.text_period_monthly))
                        .build())
                .addAction(new Action.Builder()
                        .setOnClickListener(ParkedOnlyOnClickListener.create(new PurchaseClickListener(this, 1)))
                        .setTitle(yearlyItem.price + " " + getCarContext().getString(R.string.text_period_yearly))
                        .build())
                .build();
    }
}
