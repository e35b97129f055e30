package unnamed;

import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.altevo.navigator.map.MenuFragment;
import com.altevo.navigator.map.NearestPOIAlongRouteView;
import com.altevo.navigator.map.NearestPoiAlongRouteOnMapAdapter;
import com.altevo.navigator_pro_truck.R;

/**
 * The type selects the branch, and target must have the class that branch casts to.
 * 16: menu's bottom navigation switches the search panel; 20: a row of the POI panel opens the
 * panel's dialog; 12: the routing points of an opened file become the route (FileIntentParser).
 */
public final class ItemSelectListener implements View.OnClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener,
        NearestPoiAlongRouteOnMapAdapter.OnListClickListener,
        com.altevo.navigator.gps.io.RoutingPointsImportDialogFragment.OnRoutingPointsImportListener,
        androidx.preference.Preference.OnPreferenceChangeListener,
        androidx.preference.Preference.OnPreferenceClickListener,
        androidx.appcompat.widget.Toolbar.OnMenuItemClickListener,
        androidx.car.app.model.ItemList.OnSelectedListener,
        com.altevo.navigator.auto.support.SurfaceRenderer.SurfaceListener,
        com.google.android.gms.tasks.OnFailureListener {
    public final int type;
    public final Object target;

    public ItemSelectListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                // Buy on the subscription screen: the chosen period's product is bought, and task 3
                // waits for the result.
                com.altevo.navigator.billing.BuyProVersionMapsActivity activity = (com.altevo.navigator.billing.BuyProVersionMapsActivity) this.target;
                com.altevo.navigator.NavigatorApplication app = com.altevo.navigator.NavigatorApplication.instance;
                activity.selectedSku = com.altevo.navigator.billing.BuyProVersionMapsActivity.getSelectedSku();
                activity.purchaseResult = null;
                activity.state = com.altevo.navigator.billing.BuyProVersionMapsActivity.ActivityState.STATE_PURCHASE_IN_PROGRESS;
                activity.updateViewState();
                app.getBillingHelper().purchase(activity, activity.selectedSku);
                java.util.concurrent.Executors.newSingleThreadExecutor().execute(new DeferredTask(3, activity, app));
                return;
            }
            case 1: {
                // Back on the subscription screen: to the continent choice.
                com.altevo.navigator.billing.BuyProVersionMapsActivity activity = (com.altevo.navigator.billing.BuyProVersionMapsActivity) this.target;
                activity.state = com.altevo.navigator.billing.BuyProVersionMapsActivity.ActivityState.STATE_CHOOSING_MAPS;
                activity.updateViewState();
                return;
            }
            case 20:
                // A row does what a tap on the panel does.
                ((NearestPOIAlongRouteView) this.target).performClick();
                return;
            default:
                return;
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        switch (type) {
            case 16: {
                MenuFragment fragment = (MenuFragment) this.target;
                int id = item.getItemId();
                Fragment selected;
                if (id == R.id.menu_fragment_search_poi)
                    selected = fragment.poiFragment;
                else if (id == R.id.menu_fragment_search_coordinates)
                    selected = fragment.coordinatesFragment;
                else
                    selected = fragment.addressFragment;
                fragment.initialMenuId = id;
                // The chosen search panel is shown and the one shown before is hidden.
                if (selected != fragment.currentFragment && fragment.childFragments != null) {
                    FragmentTransaction transaction = fragment.childFragments.beginTransaction();
                    if (fragment.currentFragment != null)
                        transaction.hide(fragment.currentFragment);
                    transaction.show(selected);
                    transaction.commitNowAllowingStateLoss();
                    fragment.currentFragment = selected;
                }
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public final void onRoutingPointsImport(com.altevo.navigator.gps.io.RoutingParsedData data) {
        switch (type) {
            case 12:
                ((com.altevo.navigator.utils.FileIntentParser) this.target).importRoutingPoints(data);
                return;
            default:
                return;
        }
    }

    /** 11: the select menu of the delete list checks or unchecks every region. */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (type) {
            case 11: {
                com.altevo.navigator.mapmanager.DeleteFragment fragment = (com.altevo.navigator.mapmanager.DeleteFragment) this.target;
                if (fragment.removeAdapter == null)
                    return false;
                if (item.getItemId() == R.id.item_select)
                    fragment.removeAdapter.setAllChecked(true);
                else if (item.getItemId() == R.id.item_deselect)
                    fragment.removeAdapter.setAllChecked(false);
                else
                    return false;
                return true;
            }
            default:
                return false;
        }
    }

    /** 0 and 14: the night-mode list of the settings applies the chosen mode at once. */
    @Override
    public final boolean onPreferenceChange(androidx.preference.Preference preference, Object newValue) {
        switch (type) {
            case 0:
            case 14:
                com.altevo.navigator.MpfcActivity.applyUiModeSetting((String) newValue);
                return true;
            default:
                return true;
        }
    }

    /** 17: the Android Auto entry of the navigation settings shows how to use the app in the car. */
    @Override
    public final boolean onPreferenceClick(androidx.preference.Preference preference) {
        switch (type) {
            case 17:
                com.altevo.navigator.utils.CommonDlgs.createMessageDialogByRes(preference.getContext(), 0,
                        R.string.android_auto_manual_text, 0, null).show();
                return true;
            default:
                return false;
        }
    }

    /** Car lists. 21: night mode chosen; 26: search engine chosen. */
    @Override
    public final void onSelected(int index) {
        switch (type) {
            case 21: {
                com.altevo.navigator.auto.settings.NightModeScreen screen = (com.altevo.navigator.auto.settings.NightModeScreen) this.target;
                android.preference.PreferenceManager.getDefaultSharedPreferences(screen.carContext).edit()
                        .putString(screen.carContext.getString(R.string.cfg_night_mode), screen.values[index]).apply();
                return;
            }
            case 26: {
                com.altevo.navigator.auto.SearchEngineSwitchScreen screen = (com.altevo.navigator.auto.SearchEngineSwitchScreen) this.target;
                android.preference.PreferenceManager.getDefaultSharedPreferences(screen.getCarContext()).edit()
                        .putString(screen.getCarContext().getString(R.string.cfg_current_search_engine), (String) screen.engineKeys.get(index)).apply();
                return;
            }
            default:
                return;
        }
    }

    /** 19: the car's map surface came (the session shows the map at the position) or went. */
    @Override
    public final void onSurfaceChanged(boolean available) {
        switch (type) {
            case 19:
                if (available)
                    ((com.altevo.navigator.auto.NavigatorSession) this.target).performAction("ACTION_SHOW_LOCAL_MAP");
                return;
            default:
                return;
        }
    }

    /** 24: Google sign-in for a Drive backup job failed; the error is shown. */
    @Override
    public final void onFailure(Exception e) {
        switch (type) {
            case 24:
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new MultiActionRunnable(2, this.target, e));
                return;
            default:
                return;
        }
    }
}
