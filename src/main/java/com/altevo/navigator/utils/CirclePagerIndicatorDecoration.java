/*
 * Draws a row of page dots beneath a snapping RecyclerView, with the current page's dot painted
 * white over its faint counterpart. getItemOffsets reserves a strip at the bottom of every item,
 * and onDrawOver centres the dots in that strip. It then asks the PagerSnapHelper which child is
 * snapped and uses that child's adapter position as the page. The parent must have an adapter and
 * a LinearLayoutManager, since both are read without alternatives.
 */
package com.altevo.navigator.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Description:
 * ItemDecoration implementation for indicating recyclerview page position
 */

public class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    public final int bottomPadding;

    public final float dotDiameter;
    public final float dotSpacing;

    public final int inactiveColor = 0x33ffffff; // 20% white frosted glass
    public final int selectedColor = 0xffffffff; // white

    public final Paint paint;
    public final PagerSnapHelper snapHelper;

    /**
     * System density converts the dp sizes below to pixels. At density 2 the dots are 8 px across,
     * spaced 16 px apart, with a 32 px bottom strip.
     */
    public static  final   float   displayDensity = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Creates a pager decoration using the default values.
     * @param snapHelper snap helper to use in this decoration
     */
    public CirclePagerIndicatorDecoration(PagerSnapHelper snapHelper) {
        super();

        bottomPadding = (int) (16 * displayDensity);

        dotDiameter = 4 * displayDensity;
        dotSpacing = 8 * displayDensity;

        new AccelerateDecelerateInterpolator();

        this.paint = new Paint();
        this.snapHelper = snapHelper;

        // With STROKE style and a stroke as wide as the dot, each circle of radius dotDiameter/2
        // is painted from its centre out to a full dotDiameter, so every dot appears as a solid
        // disc.
        paint.setStrokeWidth(dotDiameter);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Every item gets the same bottom offset, and that offset forms the strip the dots are
        // drawn in.
        outRect.bottom = bottomPadding;
    }

    @Override
    public final void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        int itemCount = parent.getAdapter().getItemCount();

        // center horizontally, calculate width and subtract half from center
        float totalLength = dotDiameter * itemCount;
        // For 3 items at density 1: 12 px of dots plus 2 × 8 px of gaps makes 28 px, so in a 300
        // px wide list the row starts at x = 136 and sits 8 px above the bottom. With no items,
        // max keeps the gap count at zero and no dots are drawn.
        float paddingBetweenItems = Math.max(0, itemCount - 1) * dotSpacing;
        float indicatorTotalWidth = totalLength + paddingBetweenItems;
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;
        float indicatorPosY = parent.getHeight() - bottomPadding / 2F;

        drawInactiveDots(canvas, indicatorStartX, indicatorPosY, itemCount);

        int activePosition;

        // find active dot position
        activePosition = getActivePosition(parent);

        // If no child is snapped, or the snapped holder has no adapter position, only the inactive
        // dots remain.
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        // find offset of active dot
        float activeDotXOffset = indicatorStartX + activePosition * (dotDiameter + dotSpacing);

        // draw the selected dot
        drawActiveDot(canvas, activeDotXOffset, indicatorPosY);
    }

    private int getActivePosition(@NonNull RecyclerView parent) {
        int activePosition;
        LinearLayoutManager lm = (LinearLayoutManager) parent.getLayoutManager();
        // findSnapView returns the child closest to the snap position, or null when there is none,
        // such as when the list has no children.
        View snapView = snapHelper.findSnapView(lm);
        RecyclerView.ViewHolder snapHolder = snapView != null ? parent.getChildViewHolder(snapView) : null;
        if (snapHolder != null)
            activePosition = snapHolder.getAbsoluteAdapterPosition();
        else
            activePosition = RecyclerView.NO_POSITION;
        return activePosition;
    }

    private void drawInactiveDots(Canvas canvas, float indicatorStartX, float indicatorPosY, int count) {
        // The Paint is shared by both draw methods, so each one sets its own colour before
        // drawing.
        paint.setColor(inactiveColor);

        float itemWidth = dotDiameter + dotSpacing;

        float start = indicatorStartX;
        // x advances by one diameter plus one spacing and marks each dot's centre.
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start, indicatorPosY, dotDiameter / 2F, paint);
            start += itemWidth;
        }
    }

    private void drawActiveDot(Canvas canvas, float offset, float center) {
        paint.setColor(selectedColor);

        canvas.drawCircle(offset, center, dotDiameter / 2F, paint);
    }
}
