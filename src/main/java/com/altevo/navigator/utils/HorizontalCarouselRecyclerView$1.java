package com.altevo.navigator.utils;

import android.view.View;

/**
 * After the first layout: side padding lets the first and last items reach the centre, the
 * colours follow each scroll (HorizontalCarouselRecyclerView$1$1) and are set once now.
 */
class HorizontalCarouselRecyclerView$1 implements Runnable {
    public final HorizontalCarouselRecyclerView carousel;

    public HorizontalCarouselRecyclerView$1(HorizontalCarouselRecyclerView carousel) {
        this.carousel = carousel;
    }

    @Override
    public final void run() {
        View first = this.carousel.getChildAt(0);
        if (first != null) {
            int padding = Math.max(0, (this.carousel.getWidth() - first.getWidth()) / 2);
            this.carousel.setPadding(padding, 0, padding, 0);
            this.carousel.setClipToPadding(false);
        }
        this.carousel.addOnScrollListener(new HorizontalCarouselRecyclerView$1$1(this));
        this.carousel.colorItems();
    }
}
