package com.altevo.navigator.myplaces;

/**
 * The favourites list's adapter listener (its body is in FavouritesFragment.onCreateView); the
 * action menu of a place reaches the fragment through it.
 */
abstract class FavouritesAdapterListener implements SearchableDraggableAdapter.OnAdapterListener {
    public final FavouritesFragment fragment;

    FavouritesAdapterListener(FavouritesFragment fragment) {
        this.fragment = fragment;
    }
}
