package com.altevo.navigator.notifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.altevo.navigator.billing.Discounts;
import com.altevo.navigator_pro_truck.R;

/**
 * The promo offer some days after the start of a subscription build: while a sale runs, a message
 * about it is added to the pending notifications.
 */
public class PromoOfferWorker extends Worker
{
    public PromoOfferWorker(@NonNull Context context, @NonNull WorkerParameters params)
    {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork()
    {
        Context context = getApplicationContext();
        NotificationsTask.openLog(context);
        if (Discounts.isSaleActive())
        {
            NotificationsTask.addMessage(context, context.getString(R.string.promo_offer_message, Discounts.getDiscount()));
            NotificationsTask.refresh(context);
        }
        return Result.success();
    }
}
