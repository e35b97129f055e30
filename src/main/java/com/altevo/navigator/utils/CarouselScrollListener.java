/*
 * Each scroll step of the carousel posts a new RefreshRunnable for it onto the view's message
 * queue, so that work runs after the scroll callback returns; the carousel is reached through the
 * CarouselLayoutRunnable that registered this listener.
 */
package com.altevo.navigator.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.RefreshRunnable;

class CarouselScrollListener extends RecyclerView.OnScrollListener {
    public final CarouselLayoutRunnable owner;

    public CarouselScrollListener(CarouselLayoutRunnable owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        View carousel = this.owner.carousel;
        carousel.post(new RefreshRunnable(carousel, 16));
    }
}
