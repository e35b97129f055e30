package com.altevo.navigator.utils;

import android.view.View;

/**
 * After the first layout: side padding lets the first and last items reach the centre, the
 * colours follow each scroll (CarouselScrollListener) and are set once now.
 */
class CarouselLayoutRunnable implements Runnable {
    public final HorizontalCarouselRecyclerView carousel;

    public CarouselLayoutRunnable(HorizontalCarouselRecyclerView carousel) {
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
        this.carousel.addOnScrollListener(new CarouselScrollListener(this));
        this.carousel.colorItems();
    }
}
