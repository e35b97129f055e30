/*
 * Shows the route choices before navigation starts: the header has a back action and a title, and
 * the body is a spinner, a list of calculated routes, or a no-route message, chosen by a
 * three-state loaded flag. Routes come from the static RouteCalculator.routes array; each becomes
 * a row whose title shows duration and distance and whose icon is tinted with the route colour. A
 * back callback is added to the car context dispatcher in onCreate and removed in onDestroy.
 */
package com.altevo.navigator.auto;

import android.text.SpannableString;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.DurationSpan;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.RoutePreviewNavigationTemplate;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.altevo.navigator.Core;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.auto.support.ScreenExecutable;
import com.altevo.navigator.utils.RouteCalculator;
import com.altevo.navigator_pro_truck.R;

import unnamed.ActionClickListener;
import unnamed.StringUtils;

public class RoutePreviewScreen extends Screen implements DefaultLifecycleObserver
{
    /**
     * Adds no members of its own beyond ScreenExecutable.
     */
    public interface Listener extends ScreenExecutable
    {
    }

    /**
     * Null means routes are still loading, true means routes are ready, and false leads to the
     * no-route message.
     */
    public Boolean routesLoaded;
    /**
     * One-shot title override: used on the next template build, then cleared so later builds fall
     * back to the destination name.
     */
    public String title;
    /**
     * Index of the highlighted route, applied only when it lies inside the routes array.
     */
    public int selectedIndex;
    public RoutePreviewListener navigatorSession;
    public OnBackPressedCallback backCallback;
    public boolean refreshPending;

    public RoutePreviewScreen(CarContext carContext)
    {
        super(carContext);
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
        // The null check keeps a repeated onCreate from registering a second callback, and
        // onDestroy clears the field so a new one can be added later.
        if(backCallback == null) {
            backCallback = new RoutePreviewBackCallback(this);
            OnBackPressedDispatcher onBackPressedDispatcher = getCarContext().getOnBackPressedDispatcher();
            onBackPressedDispatcher.addCallback(backCallback);
        }
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        if(backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
    }

    @Override
    public final Template onGetTemplate()
    {
        String str;
        ItemList.Builder itemListBuilder;
        int i;
        RoutePreviewNavigationTemplate.Builder builder = new RoutePreviewNavigationTemplate.Builder();
        builder.setHeaderAction(Action.BACK);
        if (title != null)
        {
            str = title;
        }
        else
        {
            str = RtgNav.getInstance().getDestinationName();
        }
        builder.setTitle(str);
        title = null;
        Boolean bool = routesLoaded;
        if (bool == null)
        {
            builder.setLoading(true);
        }
        else if (bool.booleanValue() && RouteCalculator.routes != null && RouteCalculator.routes.length > 0)
        {
            builder.setLoading(false);
            i = 0;
            if (RouteCalculator.routes != null)
            {
                i = RouteCalculator.routes.length;
            }
            itemListBuilder = new ItemList.Builder();
            itemListBuilder.setOnSelectedListener(new ItemSelectListener(this));
            // An out-of-range index, e.g. -1 or 3 with three routes, is skipped and the list keeps
            // its default selection.
            if (selectedIndex >= 0 && selectedIndex < i)
            {
                itemListBuilder.setSelectedIndex(selectedIndex);
            }
            for (int index = 0; index < i; index++)
            {
                RouteCalculator.RouteInfo info = null;
                if ((RouteCalculator.routes != null) && (index < RouteCalculator.routes.length))
                {
                    info = RouteCalculator.routes[index];
                }
                Row.Builder rowBuilder = new Row.Builder();
                // A null array entry produces no row.
                if (info != null)
                {
                    // Example: with a distance formatted as "12 km" the text is "   · 12 km ", and
                    // once the duration span covers the first two spaces the row reads as the
                    // duration followed by " · 12 km ".
                    StringBuilder stringBuilder = new StringBuilder("   \u00b7 ");
                    SpannableString spannableString = new SpannableString(StringUtils.appendToString(stringBuilder,
                            Core.formatDistance(info.distance,1,4,3), " "));
                    // The first two characters are replaced by the route duration
                    spannableString.setSpan(DurationSpan.create(info.duration),0,2,0);
                    rowBuilder.setTitle(spannableString);
                    // The route colour is given for both the light and dark variants of the tint.
                    rowBuilder.setImage(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(),R.drawable.ic_route_grey_48dp))
                            .setTint(CarColor.createCustom(info.color, info.color)).build());
                    itemListBuilder.addItem(rowBuilder.build());
                }
            }
            builder.setItemList(itemListBuilder.build());
            builder.setNavigateAction(new Action.Builder().setTitle(getCarContext().getString(R.string.navigate))
                    .setOnClickListener(new NavigateClickListener(this, 7)).build());
        }
        else
        {
            builder.setLoading(false);
            itemListBuilder = new ItemList.Builder();
            itemListBuilder.setNoItemsMessage(getCarContext().getString(R.string.no_route));
            builder.setItemList(itemListBuilder.build());
            // With no route the primary action is a plain Back button instead of Navigate.
            builder.setNavigateAction(new Action.Builder().setTitle("Back")
                    .setOnClickListener(new ActionClickListener(this, 2)).build());
        }
        return builder.build();
    }
}
