package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a layout by its initial padding plus the system-bar insets: the top inset when applyTop,
 * the bottom inset when applyBottom. With deferBottom and a bottom view, the bottom inset goes to
 * that view (e.g. a bar at the bottom) instead of the layout.
 */
public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final Resources resources;
    public final Rect initialPadding;
    public final boolean applyTop;
    public final boolean applyBottom;
    public final boolean deferBottom;
    public final View bottomView;

    public PaddingInsetsListener(Resources resources, Rect initialPadding, boolean applyTop, boolean applyBottom, boolean deferBottom, View bottomView) {
        this.resources = resources;
        this.initialPadding = initialPadding;
        this.applyTop = applyTop;
        this.applyBottom = applyBottom;
        this.deferBottom = deferBottom;
        this.bottomView = bottomView;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int top = this.initialPadding.top + (this.applyTop ? bars.top : 0);
        int bottom = this.initialPadding.bottom;
        if (this.applyBottom) {
            if (this.deferBottom && this.bottomView != null) {
                this.bottomView.setPadding(this.bottomView.getPaddingLeft(), this.bottomView.getPaddingTop(), this.bottomView.getPaddingRight(), bars.bottom);
            } else {
                bottom += bars.bottom;
            }
        }
        view.setPadding(this.initialPadding.left + bars.left, top, this.initialPadding.right + bars.right, bottom);
        return insets;
    }
}
