package com.altevo.navigator.myplaces;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.altevo.navigator.gps.io.GpsDataFragment;

/**
 * The pages of My Places: 0 favourites, 1 planned routes, 2 recorded tracks. ViewPager2 tags each
 * page's fragment "f" + position.
 */
public class MyPlacesFragmentPagerAdapter extends FragmentStateAdapter {

    /** A page whose list the search field of the toolbar filters. */
    public interface SearchableFragment {
        default void search(String text) {
            filter(text);
        }

        default void filter(String text) {
            search(text);
        }
    }

    /** A page with a multi-selection mode and an action on the fab. */
    public interface MultiSelectFragment {
        void finishActionMode();

        default void addCurrentLocationFavourite() {
        }

        default void saveRoutes() {
        }

        /** The fab adds the current position to favourites, or saves the current route. */
        default void onFabClick() {
            addCurrentLocationFavourite();
            saveRoutes();
        }
    }

    public final int count;

    public MyPlacesFragmentPagerAdapter(FragmentActivity activity, int count) {
        super(activity);
        this.count = count;
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new FavouritesFragment();
            case 1:
                return new MyRoutesFragment();
            default:
                return new GpsDataFragment();
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
