/*
 * Passes the search field's full text after each change to the visible page if that page can be
 * searched; other pages ignore it.
 */
package com.altevo.navigator.myplaces;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.Fragment;

/**
 * Filters the list of the current page while the user types into the search field.
 */
class SearchTextWatcher implements TextWatcher
{
    public final MyPlacesActivity activity;

    public SearchTextWatcher(MyPlacesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Without a pager there is no current page to look up.
        if (activity.viewPager == null)
            return;
        // ViewPager2 tags each page's fragment "f" plus its position, so this finds the visible
        // page.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + activity.viewPager.getCurrentItem());
        if (page instanceof MyPlacesFragmentPagerAdapter.SearchableFragment)
            ((MyPlacesFragmentPagerAdapter.SearchableFragment) page).search(s.toString());
    }
}
