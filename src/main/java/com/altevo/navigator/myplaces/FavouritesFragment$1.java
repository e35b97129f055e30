package com.altevo.navigator.myplaces;

/**
 * The favourites list's adapter listener (its body is in FavouritesFragment.onCreateView); the
 * action menu of a place reaches the fragment through it.
 */
abstract class FavouritesFragment$1 implements SearchableDraggableAdapter.OnAdapterListener {
    public final FavouritesFragment fragment;

    FavouritesFragment$1(FavouritesFragment fragment) {
        this.fragment = fragment;
    }
}
