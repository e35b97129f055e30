/*
 * A custom view that, while navigation runs, draws a red ring holding the current scout distance
 * and a warning icon tinted by the scout level, all read from Scout's static state. Each draw
 * calls Scout.refresh, so settings and resets follow changes in navigation status. Blink toggles
 * alternate the ring during a pending alarm and the icon otherwise. One instance for the HUD
 * layout id and one for the main map are kept statically, so invalidateAll can post redraws to
 * both from outside the UI thread.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator_pro_truck.R;

/**
 * Draws the scout distance warning circle and the level indicator icon.
 */
public class ScoutView extends View implements RtgNav.NavigationListener, Animator.AnimatorListener {
	/**
	 * Icon bitmaps are decoded, and blinkOn and visible start true, only while this is set; it
	 * also enables the plain circle preview in the layout editor.
	 */
	private static boolean DEBUG = true;
	public Bitmap    emptyIcon = null;
	/**
	 * Both scaled copies are created on the first draw that shows the icon, at a third of the
	 * height, and reused on later draws.
	 */
	public Bitmap    scaledEmptyIcon = null;
	public Bitmap    backgroundIcon = null;
	public Bitmap    scaledBackground = null;
	private Bitmap	  routesIcon = null;
	public final Paint     paint = new Paint ();
	private RectF     rect = new RectF();
	public boolean   blinkOn = false;
	public boolean	  visible = false;
	public int 	  lastHeight = -1;
	public final Rect	  textBounds = new Rect();


	/**
	 * Set by the constructor; a later instance with the same role replaces the earlier one.
	 */
	public static ScoutView hudView;
	public static ScoutView mainView;

	public static void invalidateAll() {
		try {
			if(mainView != null) {
				mainView.postInvalidate();
			}

			if(hudView != null) {
				hudView.postInvalidate();
			}
		} catch (Exception x) {
			x.printStackTrace ();
		}
	}

	/**
	 * Indexed by Scout.level: 0 red, 1 orange, 2 yellow, 3 gray, multiplied into the icon's
	 * colors.
	 */
	public final ColorFilter colorFilters[] = {
			new LightingColorFilter(Color.rgb(0xff, 0, 0), 1),
			new LightingColorFilter(Color.rgb(0xff, 0x7f, 0), 1),
			new LightingColorFilter(Color.rgb(0xff, 0xff, 0), 1),
			new LightingColorFilter(Color.rgb(0x80, 0x80, 0x80), 1),
	};

	// Constructors
	public ScoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(DEBUG) {
			emptyIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_scrn_scoutempty);
			backgroundIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_scrn_scoutbkg);
			routesIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_scrn_otis_routes);
			blinkOn = true;
			visible = true;
		}

		if(getId() == R.id.scoutHUD) {
			hudView = this;
		} else {
			mainView = this;
		}
	}

	@Override
	public void onNavigationStatusChanged(boolean navigating, NavigationStatus.Status type) {
		postInvalidate();
	}

	@Override
	public void onNavigationTick() {

	}

	@Override
	public void onNavigationStopped() {

	}

	@Override
	public void onNavigationRefresh() {

	}

	@Override
	public void onAppReady() {

	}

	@Override
	public void onBlinkToggle(boolean on) {
		if(Scout.alarmPending) {
			// During a pending alarm the ring blinks through blinkOn while the icon stays shown;
			// otherwise only the icon's visibility flips, and it takes effect on the next redraw.
			blinkOn = !blinkOn;
			visible = true;
			postInvalidate();
		} else {
			visible = !visible;
		}
	}

	@Override
	public void onIntEvent(int event) {

	}

	@Override
	public void onDraw (Canvas canvas)
	{
		Paint p = paint;

		// Flips the canvas vertically for a mirrored head-up display.
		if(HUD.hudShown && HUD.isMirrored(getContext())) {
			canvas.translate(0, getHeight());
			canvas.scale(1, -1);
		}

		p.setAntiAlias ( true );
		// Both w and h end up as the view height, so the layout below works in a square the size
		// of the height.
		int w = getWidth ();

		int h = getWidth ();
		w = getHeight();
		h = getHeight();

		// Integer division happens first: a height of 101 gives R = 50 and inner = 40.
		float R = Math.min(w, h) / 2;
		int inner = (int)(R * .8f);

		if (!isInEditMode ())
		{
			// Nothing is drawn while not navigating; refresh also reloads settings when that
			// status has just changed.
			if (Scout.refresh (MapActivity.instance.getBaseContext()))
			{
				// With an alarm pending, the distance ring appears only in blinkOn phases.
				if(blinkOn || !Scout.alarmPending) {
					if (Scout.graphicalAlarm && Scout.distance != -1 && Scout.distance != 0) {

						int textColor = 0xff000000;
						int circleColor = 0xffffffff;

						// On the HUD the inner fill and text colors swap, giving white text on
						// black.
						if (HUD.hudShown) {
							textColor = 0xffffffff;
							circleColor = 0xff000000;
						}

						p.setColor(0xffff0000);
						p.setStyle(Paint.Style.FILL);
						canvas.drawCircle(w / 2.0f, h / 2.0f,R, p);

						p.setColor(circleColor);
						p.setStyle(Paint.Style.FILL);
						canvas.drawCircle(w / 2.0f, h / 2.0f, inner, p);

						String distString = Integer.toString(Scout.distance);
						p.setShader(null);
						p.setColor(textColor);
						p.setTextSize(h);
						p.setTypeface(Typeface.DEFAULT_BOLD);
						int len = distString.length();

						Rect textBounds = this.textBounds;
						p.getTextBounds(distString, 0, len, textBounds);

						// Text width scales with size, so the first term aims at 60% of the view
						// width. Example: h = 100, view width 100, and text 150 wide and 72 high
						// at size 100 give min(40, 48) = 40, about 60 wide.
						p.setTextSize(Math.min(h * .6f * getWidth() / textBounds.width(), textBounds.height() * 2 / 3.0f));
						p.getTextBounds(distString, 0, distString.length(), textBounds);
						// Centers the text horizontally with 5% extra width allowed, and
						// vertically by its bounds height, with the baseline at the bottom of that
						// band.
						int indent = (int)(w - textBounds.width() * 1.05) / 2;
						int leftOffset = (h - textBounds.height()) / 2;
						canvas.drawText(distString, indent, leftOffset + textBounds.height(), p);
					}
				}

				// Level 3 means no warning, so the icon is drawn only for levels 0 to 2 and only
				// in visible phases.
				if(Scout.level != 3 && this.visible) {
					if(scaledBackground == null) {
						scaledBackground = Bitmap.createScaledBitmap(backgroundIcon, w / 3, h / 3, false);
					}
					if(scaledEmptyIcon == null) {
						scaledEmptyIcon = Bitmap.createScaledBitmap(emptyIcon, w / 3, h / 3, false);
					}

					// The background sits at the bottom-left, and the tinted icon is centered
					// inside it.
					canvas.drawBitmap(scaledBackground, 0, getHeight() - scaledBackground.getHeight(), p);

					p.setColorFilter(colorFilters[Scout.level]);
					int left = (scaledBackground.getWidth() - scaledEmptyIcon.getWidth()) / 2;
					int begin = (h - scaledBackground.getHeight());
					int top = (scaledBackground.getHeight() - scaledEmptyIcon.getHeight()) / 2;
					int top1 = begin + top;
					canvas.drawBitmap(scaledEmptyIcon, left, top1, p);

					//reset color filter
					p.setColorFilter(null);
				}
			}
		} else if(DEBUG) {
			p.setColor(0xffff0000);
			p.setStyle(Paint.Style.FILL);
			canvas.drawCircle(w / 2.0f, h / 2.0f,R, p);

			p.setColor(0xffffffff);
			p.setStyle(Paint.Style.FILL);
			canvas.drawCircle(w / 2.0f, h / 2.0f, inner, p);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (!isInEditMode ())
		{
			int w = getMeasuredWidth ();
			int h = getMeasuredHeight ();

			if(lastHeight != h) {
				new LinearGradient(0, 0, 0, 4 * h, Color.WHITE, Color.DKGRAY, Shader.TileMode.CLAMP);
				lastHeight = h;
			}

			setMeasuredDimension (w, h);
		}
	}
}
