package unnamed;

import android.view.View;

import com.altevo.navigator.map.VerticalZoomBar;
import com.altevo.navigator_pro_truck.R;

/**
 * Type 0 slides the zoom bar out after its timeout and gives back the small thumb; type 1 hides
 * it at once (the map was tapped).
 */
public final class HideZoomBarTask implements Runnable {
    public final VerticalZoomBar bar;
    public final int type;

    public HideZoomBarTask(VerticalZoomBar bar, int type) {
        this.bar = bar;
        this.type = type;
    }

    @Override
    public final void run() {
        bar.handler.removeCallbacks(bar.hideRunnable);
        bar.dragging = false;
        bar.touchOffset = 0f;
        bar.lastTouchY = 0f;
        switch (type) {
            case 0:
                if (bar.getVisibility() == View.VISIBLE) {
                    bar.setThumb(bar.getContext().getDrawable(R.drawable.ic_zoombar_white_bitmap_reduced));
                    bar.setProgressDrawable(bar.getResources().getDrawable(R.drawable.progress_zoombar_transparent));
                    bar.startAnimation(bar.hideAnimation);
                }
                return;
            default:
                bar.clearAnimation();
                bar.setVisibility(View.GONE);
                return;
        }
    }
}
