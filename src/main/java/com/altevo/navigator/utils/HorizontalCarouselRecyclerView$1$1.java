package com.altevo.navigator.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.RefreshRunnable;

class HorizontalCarouselRecyclerView$1$1 extends RecyclerView.OnScrollListener {
    public final HorizontalCarouselRecyclerView$1 owner;

    public HorizontalCarouselRecyclerView$1$1(HorizontalCarouselRecyclerView$1 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        HorizontalCarouselRecyclerView$1 outer = this.owner;
        View carousel = outer.carousel;
        int defaultValue = HorizontalCarouselRecyclerView.defaultValue;
        carousel.post(new RefreshRunnable(carousel, 16));
    }
}
