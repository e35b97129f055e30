/*
 * Lets the driver pick a continent to buy map access for, shown as a grid of eight continent
 * items. While the purchases field is null, onGetTemplate returns only a loading grid with the
 * same title and header. Once the field is set, each call re-reads the purchase map from
 * ProVersion and works out each continent's status using the truck option flag. It then builds one
 * item per continent with a name, a purchased label, an image and a click listener. onResume
 * starts a DeferredTask on a one-thread background executor, handing it this screen and a Handler
 * on the main looper.
 */
package com.altevo.navigator.auto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.GridItem;
import androidx.car.app.model.GridTemplate;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.altevo.navigator.ProVersion;
import com.altevo.navigator.billing.RegionHelper;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator.vehiclesmanager.Vehicles;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DeferredTask;
import unnamed.ItemClickListener;

public class BuyProVersionMapsScreen extends Screen implements DefaultLifecycleObserver
{
    public BuyProVersionMapsScreen(CarContext carContext)
    {
        super(carContext);
    }

    /**
     * Carries the data for one continent's detail view: the context used for string lookups, the
     * continent, and the message text shown there.
     */
    public static class ContinentBundle
    {
        public final Context context;
        public final ProVersion.Continent continent;
        public final String message;

        public ContinentBundle(CarContext carContext, ProVersion.Continent c, String msg)
        {
            context = carContext;
            continent = c;
            message = msg;
        }
    }

    /**
     * Acts only as a ready flag in this class; its contents are never read here, and the statuses
     * come from ProVersion.getPurchases instead.
     */
    public HashMap purchases;

    @NonNull
    @Override
    public final Template onGetTemplate()
    {
        // Null means the data is not loaded yet, so the screen shows a spinner instead of an empty
        // grid.
        if (purchases == null)
            return new GridTemplate.Builder()
                    .setLoading(true)
                    .setTitle(getCarContext().getString(R.string.text_choose_continent_to_buy))
                    .setHeaderAction(Action.APP_ICON)
                    .build();

        GridTemplate.Builder templateBuilder = new GridTemplate.Builder();
        ItemList.Builder listBuilder = new ItemList.Builder();

        CarContext context = getCarContext();

        // collect continents and their purchase statuses
        ArrayList<Pair<ProVersion.Continent, RegionHelper.PurchaseStatus>> continentList = new ArrayList<>();
        // Read on each template build, so every new call to onGetTemplate picks up the current
        // purchases.
        HashMap mp = ProVersion.getPurchases(context);
        // Computed once and passed to every status lookup, so all eight continents are judged with
        // the same truck option.
        final boolean hasTruckOption = Flavors.isVehicleTypeEnabled(context, Vehicles.VehicleType.EVtTruck);
        // The list order fixes the grid order: Africa comes first and South Asia last, with the
        // others in the order added here.
        continentList.add(new Pair<>(ProVersion.Continent.AFRICA, RegionHelper.getPurchaseStatus(mp, ProVersion.Continent.AFRICA, hasTruckOption)));
        continentList.add(new Pair<>(ProVersion.Continent.EUROPE, RegionHelper.getPurchaseStatus(mp, ProVersion.Continent.EUROPE, hasTruckOption)));
        continentList.add(new Pair<>(ProVersion.Continent.LATIN_AMERICA, RegionHelper.getPurchaseStatus(mp, ProVersion.Continent.LATIN_AMERICA, hasTruckOption)));
        continentList.add(new Pair<>(ProVersion.Continent.MIDDLE_EAST, RegionHelper.getPurchaseStatus(mp, ProVersion.Continent.MIDDLE_EAST, hasTruckOption)));
        continentList.add(new Pair<>(ProVersion.Continent.NORTH_AMERICA, RegionHelper.getPurchaseStatus(mp, ProVersion.Continent.NORTH_AMERICA, hasTruckOption)));
        continentList.add(new Pair<>(ProVersion.Continent.NORTH_EAST_ASIA, RegionHelper.getPurchaseStatus(mp, ProVersion.Continent.NORTH_EAST_ASIA, hasTruckOption)));
        continentList.add(new Pair<>(ProVersion.Continent.OCEANIA, RegionHelper.getPurchaseStatus(mp, ProVersion.Continent.OCEANIA, hasTruckOption)));
        continentList.add(new Pair<>(ProVersion.Continent.SOUTH_ASIA, RegionHelper.getPurchaseStatus(mp, ProVersion.Continent.SOUTH_ASIA, hasTruckOption)));

        // add items for continents
        for (Pair<ProVersion.Continent, RegionHelper.PurchaseStatus> c: continentList)
        {
            // Only the PURCHASED status gets a label; any other status leaves the item text empty.
            GridItem.Builder builder = new GridItem.Builder()
                    .setTitle(getCarContext().getString(RegionHelper.getRegionNameRes(c.first)))
                    .setText(c.second == RegionHelper.PurchaseStatus.PURCHASED ? getCarContext().getString(R.string.premium_feature_purchased) : "");

            @DrawableRes int resId;
            switch (c.first)
            {
                case AFRICA:
                    resId = R.drawable.africa;
                    break;
                case EUROPE:
                    resId = R.drawable.europe;
                    break;
                case LATIN_AMERICA:
                    resId = R.drawable.latin_america;
                    break;
                case NORTH_AMERICA:
                    resId = R.drawable.north_america;
                    break;
                case SOUTH_ASIA:
                    resId = R.drawable.south_asia;
                    break;
                case NORTH_EAST_ASIA:
                    resId = R.drawable.ne_asia;
                    break;
                case MIDDLE_EAST:
                    resId = R.drawable.middle_east;
                    break;
                case OCEANIA:
                    resId = R.drawable.oceania;
                    break;
                // Any continent without its own case falls back to the question-mark alert icon.
                default:
                    resId = R.drawable.ic_alert_question;
            }

            listBuilder.addItem(
                    builder
                            .setImage(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), resId)).build())
                            .setOnClickListener(new ItemClickListener(this, c, 2))
                            .build());
        }

        return templateBuilder.setSingleList(listBuilder.build())
                              .setTitle(getCarContext().getString(R.string.text_choose_continent_to_buy))
                              .setHeaderAction(Action.APP_ICON)
                              .build();
    }

  /**
   * Each resume creates a new single-thread executor. Calling shutdown right after execute lets
   * the queued task still run but accepts no further tasks, so the thread ends once the task is
   * done.
   */
  @Override
    public final void onResume(@NonNull LifecycleOwner owner)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The Handler is bound to the main looper, which gives the background task a way to post
        // work back to the UI thread.
        executor.execute(new DeferredTask(4, this, new Handler(Looper.getMainLooper())));
        executor.shutdown();
    }
}
