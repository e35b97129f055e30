/*
 * Shows a strip of navigation info cells, each with a value, an optional unit and an optional
 * icon, and lets the user edit that strip by touch. The cell types for six slots are kept in
 * shared preferences, and the number of visible cells is also stored there. reloadPanels builds
 * the Panel list and starts one background thread that recomputes the cell texts about once a
 * second. That thread and the UI thread share the list only under lock. In route-choice mode the
 * strip instead lists the alternative routes, and a tap selects one; in HUD mode only the first
 * cell is drawn, flipped vertically when mirroring is on.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.Core;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.odometer.Odometer;
import com.altevo.navigator.scheme_editor.Util;
import com.altevo.navigator.utils.RouteCalculator;
import com.altevo.navigator.utils.SingleChoiceIcoDlg;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Vector;

import unnamed.DonateClickListener;

public class InfoPanel extends View
	implements View.OnTouchListener, RtgNav.NavigationInfo
{

/**
 * Default type for each of the six slots, used when a slot key is missing from preferences; each
 * value is a panel type as understood by getPanelIcon and the navigation_info array.
 */
public static final int [] DEFAULT_PANELS = {12, 9, 1, 4, 16, 0};

	/**
	 * One cell's type and its last formatted text; value may hold two lines separated by a
	 * newline, which drawPanelCell draws as two rows.
	 */
	public class Panel
	{
		public int type;
		public String value;
		public String unit;
}

	/**
	 * reloadPanels creates exactly this many Panel entries, and the draw and touch code index
	 * panels from 0 up to this count, so it must match the list size.
	 */
	public int panelCount = 3;
	public Paint paint = null;
	public final ArrayList<Panel> panels = new ArrayList<>();
	/**
	 * Held by the UI thread in onDraw, setupPanel and reloadPanels, and by the refresh thread for
	 * its whole pass over the cells.
	 */
	public final Object lock = new Object();		// lock for panels
	/**
	 * Cell currently under the finger, or -1 for none; drawSelection highlights it, and both touch
	 * paths reset it to -1 when a finger is released on a cell.
	 */
	public int pressedIndex = -1;
	/**
	 * Indexed by panel type, with null where getPanelIcon returns -1; stays null in the layout
	 * editor.
	 */
	public Drawable [] icons = null;

	/**
	 * Rebuilt on every draw as a rounded rectangle covering the whole view; it is used both for
	 * the background and for the selection overlay.
	 */
	public Path clipPath = null;
	/**
	 * Height chosen by onMeasure; while it is zero, onDraw draws nothing.
	 */
	public int totalHeight;
	/**
	 * Lower part of the view that cells, dividers and the selection do not use; onMeasure sets it
	 * once, to half the first measured height.
	 */
	public int splitHeight;

public int lastHeight;

public int getLastHeight() {
	return lastHeight;
}

	/**
	 * Reads all six slots whatever panelCount is, so hidden slots keep their type and come back
	 * with it when a panel is added again.
	 */
	public static int [] loadPanelIndices(Context ctx, SharedPreferences prefs)
	{
		int[] idxes = new int[6];

		// load current setup from settings
		idxes[0] = prefs.getInt(ctx.getString(R.string.cfg_nav_info_panel_0), DEFAULT_PANELS[0]);
		idxes[1] = prefs.getInt(ctx.getString(R.string.cfg_nav_info_panel_1), DEFAULT_PANELS[1]);
		idxes[2] = prefs.getInt(ctx.getString(R.string.cfg_nav_info_panel_2), DEFAULT_PANELS[2]);
		idxes[3] = prefs.getInt(ctx.getString(R.string.cfg_nav_info_panel_3), DEFAULT_PANELS[3]);
		idxes[4] = prefs.getInt(ctx.getString(R.string.cfg_nav_info_panel_4), DEFAULT_PANELS[4]);
		idxes[5] = prefs.getInt(ctx.getString(R.string.cfg_nav_info_panel_5), DEFAULT_PANELS[5]);

		return idxes;
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		// Re-arms requestRedraw so the refresh thread may post one more invalidate now that this
		// frame is being drawn.
		dirty = true;
		lastHeight = this.getHeight();

		boolean hudShown = HUD.hudShown;
		// Translating by the height and then scaling y by -1 flips the drawing upside down within
		// the view's own bounds.
		if (hudShown && HUD.isMirrored(getContext())) {
			canvas.translate(0, getHeight());
			canvas.scale(1.0f, -1.0f);
		}

		// onMeasure sets both values, so nothing is drawn before the first measure pass.
		if (totalHeight == 0 || gradient == null)
			return;

		super.onDraw(canvas);
		Resources res = getResources();
		int width = getWidth();
		int height = getHeight();
		// Top inset for the divider lines, one sixteenth of the height.
		int step = height / 16;

		// HUD mode draws only the first panel, so panels must hold at least one entry here.
		if (hudShown)
		{
			synchronized(lock)
			{
				Panel pnl = panels.get(0);
				drawHudPanel(canvas, pnl.type, pnl.value, pnl.unit);
			}
			return;
		}

		// Eight values are x and y radii for the four corners, giving a 48 px rounding on each.
		float [] radii = {48, 48, 48, 48, 48, 48, 48, 48};
		clipPath.reset();
		clipPath.addRoundRect(0, 0, width, height, radii, Path.Direction.CW);
		clipPath.close();

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		// In the layout editor, preferences and MapActivity are not used; a plain yellow shape is
		// drawn instead.
		if (!isInEditMode())
		{
			int col = MapActivity.instance.resolveThemeAttribute(R.attr.colorPrimaryDark);
			paint.setColor(col);

			Map map = Map.getInstance();
			if (map.mode == Map.Mode.CHOOSE_ROUTE)
			{
				// white background while choosing a route
				paint.setColor(Color.WHITE);
			}
			canvas.drawPath(clipPath, paint);
			paint.setShader(null);

			if (map.mode == Map.Mode.CHOOSE_ROUTE)
			{
				// number of alternative routes computed
				int alternatives = RouteCalculator.routes != null ? RouteCalculator.routes.length : 0;

				// draw selected route index
				drawSelection(canvas, clipPath, alternatives);

				// Each route's text is its distance followed by its time. A duration of 5400 gives
				// h "1" and 30 minutes, so the text ends in "1:30hr"; a duration of 300 gives no
				// hours and "05min".
				for (int i = 0; i < alternatives; ++i)
				{
					RouteCalculator.RouteInfo ri = RouteCalculator.routes != null && i < RouteCalculator.routes.length ? RouteCalculator.routes[i] : null;

					String str = Core.formatDistance(ri.distance, 1, 4, 3) + " ";
					// add travel time to string
					String h = ri.duration >= 3600 ? Integer.toString(ri.duration / 3600) : null;
					// Minutes left after whole hours, zero-padded to two digits just below.
					final int trip_min = ri.duration % 3600 / 60;
					String m = Integer.toString(trip_min);
					if (m.length() == 1)
						m = "0" + m;
					str = str.concat(h != null ? h + ":" + m + "hr" : m + "min");

					// Text is drawn in the route's own color with no icon; light colors
					// (brightness above 192) get a black glow so they stay readable on the white
					// background, and darker colors get a transparent one.
					if (Util.getBrightness(ri.color) > 192)
						drawPanelCell(canvas, i, -1, str, "", ri.color, Color.BLACK, alternatives);
					else
						drawPanelCell(canvas, i, -1, str, "", ri.color, 0x0, alternatives);
				}

				// draw dividers
				drawDividers(canvas, step, alternatives);

				// Returning here keeps the normal info cells from being drawn over the route list.
				return;
			}

			// draw background with highlighted value if selected
			synchronized (lock)
			{	
				drawSelection(canvas, clipPath, panelCount);

				// draw all panels and dividers
				for (int i = 0; i < panelCount; ++i)
				{
					Panel pnl = panels.get(i);
					String value = pnl.value;
					String unit = pnl.unit;
					int icon = pnl.type;

					// Types 4, 22 and 23 are drawn without their icon, leaving the whole cell
					// width for the text.
					if (icon == 4 || icon == 22 || icon == 23)
						drawPanelCell(canvas, i, -1, value, unit, 0xFFFFFFFF, 0, panelCount);
					else
						drawPanelCell(canvas, i, icon, value, unit, 0xFFFFFFFF, 0, panelCount);
				}

				drawDividers(canvas, step, panelCount);
			}
		}
		else
		{
			paint.setColor(Color.YELLOW);
			canvas.drawPath(clipPath, paint);
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// In HUD mode touches are consumed but do nothing.
		if (HUD.hudShown)
			return true;

		Map map = Map.getInstance();
		// In route-choice mode there is one cell per alternative route instead of one per panel.
		if (map.mode == Map.Mode.CHOOSE_ROUTE)
		{

		int alternatives = RouteCalculator.routes != null ? RouteCalculator.routes.length : 0;
		int x = (int)event.getX();
		int y = (int)event.getY();
		int h = getHeight();
		int panelRows = 2;

		// With no routes there is no cell width, and returning here avoids dividing by zero just
		// below.
		if (alternatives == 0)
			return true;
		int w = getWidth() / alternatives;
		int pressed = -1;
		
		// Only touches in the upper half (0 to h/2) hit a cell. Example: width 900 with 3 cells
		// gives w 300, so x 650 maps to cell 2; x 900 would give 3 and is clamped to 2.
		if (y <= h / panelRows && y >= 0)
		{
			pressed = Math.min(x / w, alternatives - 1);
		}
		
		// Releasing the finger on a cell selects that route and clears the highlight, while down
		// and move only move the highlight.
		if (event.getAction() == MotionEvent.ACTION_UP && pressed >= 0 && pressed < alternatives)
		{
			RouteCalculator.selectRoute(getContext(), pressed);
			pressedIndex = -1;
		}
		else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
			pressedIndex = pressed;

		// The redraw is forced so a change of highlight shows at once, even before the refresh
		// thread's last frame is drawn.
		requestRedraw(true);
		return true;
		}


		// compute relative position in panel array
		int x = (int)event.getX();
		int y = (int)event.getY();
		int panelRows = 2;
		int h = getHeight();

		int w = getWidth() / panelCount;
		int pressed = -1;
		// Same hit test as in route mode, over panelCount cells.
		if (y <= h / panelRows && y >= 0)
		{
			pressed = Math.min(x / w, panelCount - 1);
		}

		if (event.getAction() == MotionEvent.ACTION_UP && pressed >= 0 && pressed < panelCount)
		{
			
			Resources res = getResources();
			final CharSequence [] listItems;
			// The menu depends on the count: at 2 cells there is no remove, at 6 there is no add,
			// and otherwise all four items appear. The which indices in onClick rely on exactly
			// these orders.
			if (panelCount == 2)
			{
				listItems = new CharSequence[3];
				listItems[0] = res.getString(R.string.panel_add);
				listItems[1] = res.getString(R.string.panel_setup);
				listItems[2] = res.getString(R.string.panel_resize);
			}
			else if (panelCount == 6)
			{
				listItems = new CharSequence[3];
				listItems[0] = res.getString(R.string.panel_setup);
				listItems[1] = res.getString(R.string.panel_remove);
				listItems[2] = res.getString(R.string.panel_resize);
			}
			else
			{
				listItems = new CharSequence[4];
				listItems[0] = res.getString(R.string.panel_add);
				listItems[1] = res.getString(R.string.panel_setup);
				listItems[2] = res.getString(R.string.panel_resize);
				listItems[3] = res.getString(R.string.panel_remove);
			}

			// Captured so the dialog acts on the cell that was under the finger at release.
			final int index = pressed;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(res.getString(R.string.choose_action));
			builder.setItems(listItems, new DialogInterface.OnClickListener()
			{
			
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
			
					// panelCount is read at click time to choose which item order applies: the
					// shorter lists for 2 cells and for 6 cells differ in what index 1 and 2 mean.
					if (panelCount < 6)
					{
						if (which == 0)
						{
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
							// The count is re-read from preferences and increased there; for
							// example 3 becomes 4, and 6 would stay 6 because of the clamp.
							panelCount = prefs.getInt(getContext().getString(R.string.cfg_app_infopanel_count), 3);
							// Slot types are loaded so the newly shown cell takes the stored type
							// of the next slot.
							int [] idxes = loadPanelIndices(getContext(), prefs);
							
							// add up to 6 panels max
							panelCount = Math.max(2, Math.min(6, panelCount + 1));

							// store panel count
							SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
							edit.putInt(getContext().getString(R.string.cfg_app_infopanel_count), panelCount);
							edit.apply();

							// reload panels
							reloadPanels(idxes);
						}
						else if (which == 1)
						{
								setupPanel(index);
						}
						else if (which == 2)
						{
							showResizeDialog();
						}
						else if (which == 3)
						{
							removePanel(index);
						}
					}
					else
					{
						if (which == 0)
						{
							setupPanel(index);
						}
						else if (which == 1)
						{
							removePanel(index);
						}
						else if (which == 2)
						{
							showResizeDialog();
						}
					}
				}
			});
			
			builder.setNegativeButton(MapActivity.instance.getString(android.R.string.cancel), null);
			builder.show();
			// The highlight is cleared once the dialog is up.
			pressedIndex = -1;
		}
		else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
		{// mark pressed item
			pressedIndex = pressed;
		}

		requestRedraw(true);

		return true;
	}

	// Called internally from UI thread
	private void setupPanel(final int index)
	{
		// The dialog lists every navigation_info entry with its icon and preselects the cell's
		// current type.
		synchronized (lock)
		{
			String title = getContext().getResources().getString(R.string.panel_setup);
			String [] items = getResources().getStringArray(R.array.navigation_info);
			final Vector<SingleChoiceIcoDlg.TextAndIcon> list = new Vector<>();
			for (int i = 0; i < items.length; i++)
			{
				list.add(new SingleChoiceIcoDlg.TextAndIcon(items[i], getPanelIcon(i)));
			}
			final InfoPanel dialog_parent = this;
			new SingleChoiceIcoDlg(getContext(), title, list, panels.get(index).type, new SingleChoiceIcoDlg.onButtonPressed()
			{
				
				@Override
				public void onItemChosen(int which)
				{
					// The new type is written under lock, so the refresh thread computes the new
					// kind of value on its next pass. The choice is then saved under the slot's
					// key.
					synchronized (lock) { panels.get(index).type = which; }

					String str = "";
					// Only indices 0 to 5 have a key; any other index leaves str empty.
					switch(index)
					{
						case 0:	str = getContext().getString(R.string.cfg_nav_info_panel_0); break;
						case 1:	str = getContext().getString(R.string.cfg_nav_info_panel_1); break;
						case 2:	str = getContext().getString(R.string.cfg_nav_info_panel_2); break;
						case 3:	str = getContext().getString(R.string.cfg_nav_info_panel_3); break;
						case 4:	str = getContext().getString(R.string.cfg_nav_info_panel_4); break;
						case 5:	str = getContext().getString(R.string.cfg_nav_info_panel_5); break;
					}
					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
					edit.putInt(str, which);

					edit.apply();

					// The icon changes at once, but the cell's text stays old until the refresh
					// thread's next pass, within about a second.
					dialog_parent.requestRedraw(true);
				}
			}).show();
		}
	}

	/**
	 * paint and clipPath are always created; preferences, panels, the touch listener and the icons
	 * are set up only outside the layout editor.
	 */
	public InfoPanel(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);

		// create paint object used for rendering
		paint = new Paint();
		paint.setAntiAlias(true);

		paint.setTypeface(Typeface.DEFAULT);

		clipPath = new Path();

		if (!isInEditMode())
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

			// The count must be read before reloadPanels, because it sets how many Panel entries
			// are built and whether the refresh thread starts.
			panelCount = prefs.getInt(ctx.getString(R.string.cfg_app_infopanel_count), 3);
			reloadPanels(loadPanelIndices(ctx, prefs));

			// set callback
			setOnTouchListener(this);

			// load icons for touch/info panel
			String navInfos[] = getResources().getStringArray(R.array.navigation_info);
			// Sized to the navigation_info entries, so a panel type can be used directly as an
			// index.
			icons = new Drawable[navInfos.length];
			for (int i = 0; i < icons.length; i++)
			{
				if (getPanelIcon(i) != -1)
					icons[i] = getContext().getResources().getDrawable(getPanelIcon(i));
			}
		}
	}

	/**
	 * Maps a panel type to its drawable resource, or -1 for any type not listed, such as 25. Types
	 * 5 and 20 share one icon, and so do 7 and 21.
	 */
	public static int getPanelIcon(int type)
	{		
		int ret = -1; 
		switch (type)
		{
		case 0:		ret = R.drawable.ic_infopanel_alt; break;
		case 1:		ret = R.drawable.ic_infopanel_spd; break;
		case 2:		ret = R.drawable.ic_infopanel_sat; break;
		case 3:		ret = R.drawable.ic_infopanel_azi; break;
		case 4:		ret = R.drawable.ic_infopanel_position_d; break;
		case 22:	ret = R.drawable.ic_infopanel_position_dm; break;
		case 23:	ret = R.drawable.ic_infopanel_position_dms; break;
		case 5:
		case 20:		ret = R.drawable.ic_infopanel_tim; break;
		case 6:		ret = R.drawable.ic_infopanel_dat; break;
		case 24:		ret = R.drawable.ic_infopanel_calendar_today; break;
		case 7:
		case 21:		ret = R.drawable.ic_infopanel_gps; break;
		case 8:		ret = R.drawable.ic_infopanel_lnd; break;
		case 9:		ret = R.drawable.ic_infopanel_tta; break;
		case 10:	ret = R.drawable.ic_infopanel_eta; break;
		case 11:	ret = R.drawable.ic_infopanel_nmt; break;
		case 12:	ret = R.drawable.ic_infopanel_dst; break;
		case 13:	ret = R.drawable.ic_infopanel_ttw; break;
		case 14:	ret = R.drawable.ic_infopanel_dtw; break;
		case 15:	ret = R.drawable.ic_infopanel_odt; break;
		case 16:	ret = R.drawable.ic_infopanel_odo; break;
		case 17:	ret = R.drawable.ic_infopanel_ods; break;
		case 18:	ret = R.drawable.ic_infopanel_prc; break;
		case 19:	ret = R.drawable.ic_infopanel_btr; break;
		}

		return ret;
	}

	/**
	 * Every digit becomes '4', so a measured width depends only on how many digits there are, not
	 * on which ones. For example "12:07" is measured as "44:44", and text does not shift as values
	 * tick.
	 */
	public static String maskDigits(String text)
	{
		if (text == null || text.length() == 0)
			return "";

		return text.replaceAll("[0-9]", Character.toString('4'));
	}


	/**
	 * Created in onMeasure; onDraw only checks that it is non-null before drawing.
	 */
	public LinearGradient gradient = null;
	/**
	 * Draws one large cell over the whole view. A one-line value is centered at size h/3 with its
	 * baseline at 2h/3, the unit is drawn at size h/4 near the bottom, and the icon is scaled to a
	 * width of h/3 near the top.
	 */
	public final void drawHudPanel(Canvas canvas, int icon, String value, String unit)
	{
		String [] value2 = value.split("\\n");
		int second_line = value2.length;

		int h = getHeight();
		int w = getWidth();

		Drawable icon_drawable = null;
		if (icon >= 0)
			icon_drawable = icons[icon];

		Rect bounds = new Rect();

		// in case of unit empty, shorten the time value and show its format as unit
		if (unit.isEmpty() && value2[0].length() == 8 && value2[0].contains(":"))
		{
			if (value2[0].startsWith("00:"))
			{	// format as minutes:seconds
				// example value2[0] "00:12:34"
				value2[0] = value2[0].substring(3);		// skip hours
				unit = "mm:ss";
			}
			else
			{
				value2[0] = value2[0].substring(0,  value2[0].length() - 3);	// skip seconds
				unit = "hh:mm";
			}
		}

		paint.setColor(Color.WHITE);

		int size = 0;
		// A two-line value draws no value text in HUD mode, only its unit and icon.
		if (second_line == 1)	// only one line of text for HUD panel? ETA, distance, time, etc.
		{
			size= h / 3;
			paint.setTextSize(size);
			// The width of the masked text is measured so the centering does not jitter, but the
			// real value is drawn.
			paint.getTextBounds(maskDigits(value2[0]), 0, value2[0].length(), bounds);  
			int x =(w-bounds.width())/2;
			int y = size * 2;            
			canvas.drawText(value2[0], x, y, paint);
		}
		if (unit.length() != 0)
		{
			size= h / 4;
			paint.setTextSize(size);
			paint.getTextBounds(unit, 0, unit.length(), bounds);  
			int x =(w-bounds.width())/2;
			int y = h - bounds.height()/2;          
			canvas.drawText(unit, x, y, paint);
		}

		if (icon_drawable != null)
		{
			Matrix m = new Matrix();
			// The scale turns the icon's intrinsic width into h/3, and the translate then places
			// it 10 px from the top.
			float scale = h/3.0f/icon_drawable.getIntrinsicWidth();
			m.postScale(scale, scale);
			m.postTranslate((w - icon_drawable.getIntrinsicWidth())/2, 10);
			icon_drawable.setBounds(0, 0, icon_drawable.getIntrinsicWidth(), icon_drawable.getIntrinsicHeight());
			canvas.save();
			canvas.concat(m);
			icon_drawable.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Draws cell index of count equal-width cells, in the area above splitHeight. The content
	 * width is measured first, then fonts shrink if it does not fit, then the icon, value and unit
	 * are laid out left to right from a centered start x. col is the text color and shadow_color
	 * is the glow.
	 */
	public final void drawPanelCell(Canvas canvas, int index, int icon, String value, String unit, int col, int shadow_color, int count)
	{
		String [] value2 = value.split("\\n");
		String masked = maskDigits(value);

		Resources res = getResources();

		int w = getWidth() / count;
		int h = getHeight() - splitHeight;

		// By default the value font is 60% of the cell height and the unit font is 40%.
		int v_size = (int)(h * 0.6f);	// defaults to ver1
		int u_size = (int)(h * 0.4f);

		Drawable icon_drawable = null;
		if (icon >= 0 && icon < icons.length)
			icon_drawable = icons[icon];

		paint.setColor(col);

		Rect b = new Rect();

		final float density = res.getDisplayMetrics().density;

		final float scale = 0.75f;
		float recalc = 1.0f;
		int content_width = 0;
		if (icon_drawable != null)
			content_width += 0 * density + icon_drawable.getIntrinsicWidth() * 0.5f + 0 * density;

		if (value2.length == 1)
		{
			paint.setTextSize(v_size);	// ver1
			paint.getTextBounds(maskDigits(value2[0]), 0, value2[0].length(), b);
			// 4 dp of gap is kept between the value and the unit.
			content_width += b.width() + 4 * density;
		}

		// A two-line value is measured at the unit size, and only the wider of the two lines
		// counts.
		if (value2.length == 2)
		{
			paint.setTextSize(u_size);	// ver1
			paint.getTextBounds(maskDigits(value2[0]), 0, value2[0].length(), b);
			int tmp_width = b.width();
			paint.getTextBounds(maskDigits(value2[1]), 0, value2[1].length(), b);
			tmp_width = Math.max(tmp_width, b.width());

			content_width += tmp_width;
		}

		if (unit.length() != 0)
		{
			paint.setTextSize(u_size);	// ver1
			paint.getTextBounds(unit, 0, unit.length(), b);

			content_width += b.width();
		}
		
		// if content to be drawn is too wide, reduce size of fonts
		if (content_width > w)
		{
			// The shrink factor is rounded down to a multiple of 0.05. Example: w 200 and content
			// 310 give 12.9, then 12, then 0.6. v_size 60 becomes 36, u_size 40 becomes 19 (0.48
			// times 40, truncated), and content_width becomes 186.
			float new_scale = (int)(w / (float)content_width * 20) / 20.0f;

			v_size *= new_scale;
			u_size *= new_scale * 0.8;
			recalc = new_scale;
			content_width *= new_scale;
		}

		// compute start position so all displayed data can be centered
		int x = (w - content_width) / 2;

		if (icon_drawable != null)
		{
			// The icon is drawn at 40% of its intrinsic size, centered vertically, and x then
			// moves past its drawn width.
			int icon_width = (int)(icon_drawable.getIntrinsicWidth() * 0.4f);
			int icon_height = (int)(icon_drawable.getIntrinsicHeight() * 0.4f);
			int icon_x = index * w + x;
			int icon_y = (h - icon_height) / 2;
			icon_drawable.setBounds(icon_x, icon_y, icon_x + icon_width, icon_y + icon_height);
			icon_drawable.draw(canvas);
			x += icon_drawable.getBounds().width();
		}

		// recalc combines the shrink factor with 0.75 and scales the gap between value and unit.
		recalc *= scale;
		if (value2.length == 1)
		{
			// display text with shadow
			paint.setTextSize(v_size);
			
			paint.setShadowLayer(5, 0, 0, shadow_color);
			paint.getTextBounds(masked, 0, masked.length(), b);
			// A baseline of h - (h - textHeight) / 2 centers the value vertically; the unit uses
			// the same baseline, so both sit on one line.
			canvas.drawText(value, x + index * w, h - (h - b.height()) / 2, paint);
			// display unit
			x += recalc * 4 * density + b.width();
			paint.setTextSize(u_size);
			canvas.drawText(unit, x + index * w, h - (h - b.height()) / 2, paint);
		}
		else if (value2.length > 1)
		{
			// draw two lines:
			// 1st line - route name/type
			paint.setTextSize(u_size);
			
			// Each of the two lines is centered on its own in the cell at unit size, and the first
			// line sits u_size above the second.
			paint.setShadowLayer(5, 0, 0, shadow_color);
			paint.getTextBounds(value2[0], 0, value2[0].length(), b);
			canvas.drawText(value2[0], (w - b.width())/2 + (index * w), h - u_size - (h - b.height()) / 4, paint);
			// 2nd line - route parameters
			paint.getTextBounds(value2[1], 0, value2[1].length(), b);
			canvas.drawText(value2[1], (w - b.width())/2 + (index * w), h - (h - b.height()) / 4, paint);
		}

		// The shared paint is reset so the glow does not carry over into the next cell or the
		// dividers.
		paint.setShader(null);
		paint.setShadowLayer(0, 0, 0, 0);
	}

	/**
	 * Fills the rounded background again in 30% white, clipped to the column of the pressed cell.
	 * alternatives is used as the cell count.
	 */
	public final void drawSelection(Canvas canvas, Path path, int alternatives)
	{
		if (pressedIndex == -1)
			return;

		int w = getWidth() / alternatives;
		Paint p = new Paint();
		
		if (Map.getInstance().mode == Map.Mode.CHOOSE_ROUTE)
		{
			p.setShader(null);
		}
		
		p.setColor(Color.parseColor("#4DFFFFFF"));	// 30% white
		canvas.save();
		canvas.clipRect(pressedIndex * w, 0, (pressedIndex + 1) * w, getHeight() - splitHeight);
		canvas.drawPath(path, p);
		canvas.restore();
	}

	/**
	 * Draws count - 1 vertical lines at the cell borders, from step down to the split line. It
	 * leaves paint in STROKE style, and onDraw sets FILL again at the start of the next frame.
	 */
	public final void drawDividers(Canvas canvas, int step, int count)
	{
		final int width = getWidth();
		final int h = getHeight() - splitHeight;
		int w = width / count;

		paint.setStyle(Paint.Style.STROKE);

		paint.setShader(null);
		paint.setColor(Color.argb(128, 255, 255, 255));	// 50% white
		paint.setStrokeWidth(2);
		for (int i = 1; i < count; i++)
		{
			canvas.drawLine(i * w, step, i * w, h, paint);
		}
	}

	/**
	 * Cleared when requestRedraw posts an invalidate and set again by onDraw; while it is false,
	 * non-forced requests are dropped, so the refresh thread posts at most one invalidate per
	 * drawn frame.
	 */
	public boolean dirty = true;

	/**
	 * Started by the first reloadPanels; later calls only rebuild the list, and the thread keeps
	 * polling it.
	 */
	private Thread refreshThread = null;

	/** Redraws the cells with the values of the last refresh (new position or text). */
	public final void update()
	{
		requestRedraw(true);
	}

	/**
	 * postInvalidate may be called from any thread, which the refresh thread relies on.
	 */
	public final void requestRedraw(boolean force)
	{
		if (!dirty && !force)
			return;

		// up to one update per frame
		dirty = false;
		postInvalidate();
	}

	/**
	 * Rebuilds the list from the slot types. idxes must have at least panelCount entries;
	 * loadPanelIndices always supplies six.
	 */
	public final void reloadPanels(int [] idxes)
	{
		synchronized(lock)
		{
			panels.clear();
	
			// repopulate panels
			for (int i = 0; i < panelCount; ++i)
			{
				Panel pnl = new Panel();
				// Empty strings keep the first draw and the equals checks in refreshPanelValues
				// from meeting null.
				pnl.value = "";
				pnl.unit = "";
				pnl.type = idxes[i];
				panels.add(pnl);
			}
		}
		Runnable runnable = new Runnable()
		{
		
			@Override
			public void run()
			{
				// Runs for as long as the process lives, refreshing about every 980 ms; an
				// interruption is printed and the loop goes on.
				while (true)
				{
					refreshPanelValues();
					try {
						Thread.sleep(980);
					} catch (InterruptedException err) {
						err.printStackTrace();
					}
				}
			}
		};

		if (refreshThread == null)
		{
			refreshThread = new Thread(runnable, "MF InfoPanel::refreshPanels");
			refreshThread.start();
		}
	}

	/**
	 * Moves the removed slot's type to the last slot and shifts later slots forward. Example:
	 * {12,9,1,4,16,0} with index 1 becomes {12,1,4,16,0,9}, and the count drops from 4 to 3 but
	 * never below 2. All six slots and the count are then saved.
	 */
	public final void removePanel(int index)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		panelCount = prefs.getInt(getContext().getString(R.string.cfg_app_infopanel_count), 3);
		int [] idxes = loadPanelIndices(getContext(), prefs);

		// remove panel
		int tmp = idxes[index];
		for (int i = 0; i < 5; ++i)
			if (index <= i)
				idxes[i] = idxes[i + 1];
		if (index <= 5)
			idxes[5] = tmp;
		panelCount = Math.max(2, Math.min(6, panelCount - 1));

		// store panel count
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		edit.putInt(getContext().getString(R.string.cfg_app_infopanel_count), panelCount);
		edit.putInt(getContext().getString(R.string.cfg_nav_info_panel_0), idxes[0]);
		edit.putInt(getContext().getString(R.string.cfg_nav_info_panel_1), idxes[1]);
		edit.putInt(getContext().getString(R.string.cfg_nav_info_panel_2), idxes[2]);
		edit.putInt(getContext().getString(R.string.cfg_nav_info_panel_3), idxes[3]);
		edit.putInt(getContext().getString(R.string.cfg_nav_info_panel_4), idxes[4]);
		edit.putInt(getContext().getString(R.string.cfg_nav_info_panel_5), idxes[5]);
		edit.apply();

		// reload panels
		reloadPanels(idxes);
	}

	/**
	 * The current choice comes from the stored size factor: below 1 gives item 0, above 1 gives
	 * item 2, and exactly 1 gives item 1. Clicks go to DonateClickListener, and the OK button only
	 * closes the dialog.
	 */
	public final void showResizeDialog()
	{
		synchronized(lock)
		{
			final String [] items = getResources().getStringArray(R.array.panel_size);
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(getResources().getString(R.string.panel_resize));

			android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			float size = prefs.getFloat(getResources().getString(R.string.cfg_app_infopanel_size), 1.0f);
			int which = 1;
			if (size < 1)
				which = 0;
			else if (size > 1)
				which = 2;

			builder.setSingleChoiceItems(items, which, new DonateClickListener(4, this, prefs));
			builder.setPositiveButton(MapActivity.instance.getString(android.R.string.ok), null);

			builder.show();
		}
	}

	/**
	 * Scales the part above splitHeight by the stored size factor. Example: a 400 px spec on the
	 * first measure gives splitHeight 200, and a factor of 1.5 gives 200 * 1.5 + 200 = 500.
	 * Because sizeFactor starts at 0, the first measure always computes; later ones reuse
	 * totalHeight until the factor changes.
	 */
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float size = PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat(getResources().getString(R.string.cfg_app_infopanel_size), 1.0f);
		int view_width = View.MeasureSpec.getSize(widthMeasureSpec);
		if (sizeFactor != size)
		{
			int height = View.MeasureSpec.getSize(heightMeasureSpec);
			if (splitHeight == 0)
				splitHeight = height / 2;
			int h = (int)((height - splitHeight) * size) + splitHeight;
			sizeFactor = size;
			totalHeight = h;

			gradient = new LinearGradient(0, 0, 0, h - splitHeight, Color.DKGRAY, Color.BLACK, Shader.TileMode.CLAMP);
			LinearGradient gradient_panel = new LinearGradient(0, 0, 0, h * 4, Color.WHITE, Color.DKGRAY, Shader.TileMode.CLAMP);

			setMeasuredDimension(view_width, h);
		}
		else
			setMeasuredDimension(view_width, totalHeight);
	}

	/**
	 * Size factor used for the last computed height; onMeasure compares it with the stored
	 * preference.
	 */
	public float sizeFactor = 0;

	/**
	 * Runs on the refresh thread and holds lock for the whole pass. For each cell it computes the
	 * new text into a copy, writes it back only if it changed, and then makes one non-forced
	 * redraw request if any cell changed.
	 */
	public final void refreshPanelValues()
	{
				boolean changed = false;
				final Object ob = lock;
				synchronized(ob)
				{
					for (Panel pnl : panels)
					{
						int type = pnl.type;
						String value = pnl.value;
						String unit = pnl.unit;

						Panel tmp = new Panel();
						tmp.type = type;
						tmp.value = value;
						tmp.unit = unit;

						// Type 25 keeps whatever text it already has.
						if (pnl.type == 25)
						{
							// nothing to refresh
						}
						else if (pnl.type == 16) // Odometer: distance
						{
							// Without an odometer the cell is skipped and keeps its old text.
							if (Odometer.instance == null)
								continue;
							// Unit system "1" is shown in km, and any other value in miles.
							String unitSystem = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getContext().getString(R.string.cfg_app_unitsystem), "1");
							tmp.value=Core.formatDistanceNumber(Odometer.instance.journeyDistance, 0, unitSystem.equals("1"), false);
							if (unitSystem.equals("1"))
								tmp.unit = "km";
							else
								tmp.unit = "mls";
						}
						else if (pnl.type == 15) // Odometer: trip time
						{
							if (Odometer.instance == null)
								continue;
							// Duration in ms becomes whole minutes, then "h:mm"; for example
							// 4,500,000 ms is 75 minutes, shown as "1:15".
							int trip_min = (int)(Odometer.instance.getJourneyDuration() / 60000);
							String h = "" + (trip_min / 60);
							String m = "" + (trip_min % 60);
							if (m.length() == 1)
								m = "0" + m;
							tmp.value=h + ":" + m;
							tmp.unit = "";
						}
						else if (pnl.type == 17) // Odometer: trip speed
						{
							if (Odometer.instance == null)
								continue;
							String unitSystem = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getContext().getString(R.string.cfg_app_unitsystem), "1");
							String trip_distance=Core.formatDistanceNumber(Odometer.instance.journeyDistance, 0, unitSystem.equals("1"), false);// distance
							// Speed is the formatted distance parsed back, with a comma turned
							// into a dot, divided by hours. Example: 45 over 2,700,000 ms (0.75 h)
							// gives 60. Durations of 0.01 h (36 s) or less show "--".
							float trip_hours=Odometer.instance.getJourneyDuration() / 3600000f;  //converting milliseconds to hours
							float trip_dst_float = 0;
							{
								try
								{
									trip_dst_float = Float.parseFloat(trip_distance.replace(",", ".")); //distance without unit
								}
								catch (NumberFormatException ex)
								{
									ex.printStackTrace();
									pnl.value = "--";
									pnl.unit = "";
									// If parsing fails, the cell shows "--" directly and the rest
									// of this iteration is skipped.
									continue;
								}
								if (trip_hours > 0.01f) {
									tmp.value = "" + ((int) (trip_dst_float / trip_hours));
									if (unitSystem.equals("1"))
										tmp.unit = "km/h";
									else
										tmp.unit = "mph";
								} else {
									tmp.value = "--";
									tmp.unit = "";
								}
							}
						}
						else if (pnl.type == 19) // Device: battery
						{
							// Registering a null receiver for the battery broadcast returns the
							// last sticky battery intent. The percentage is level divided by
							// scale, times 100; for example level 45 with scale 50 gives 90.
							Intent batteryIntent =
									MapActivity.instance.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
							int level = -1;
							if (batteryIntent != null)
								level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
							int scale = -1;
							if (batteryIntent != null)
								scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
							tmp.value = Integer.toString((int) (((float)level / (float)scale) * 100.0f));

							tmp.unit = "%";
						}
						else
						{
							// The text is split on "&un" into value and unit, so "12.4&unkm" gives
							// "12.4" and "km"; without the separator the unit is empty.
							String[] this_value = RtgNav.getInstance().getNavigationInfo(pnl.type, RtgNav.NavigationInfoFormat.CURRENT_UNITS_STRING).split("&un");
							if (this_value.length == 1)
							{
								tmp.value = this_value[0];
								tmp.unit = "";
							}
							else
							{
								tmp.value = this_value[0];
								tmp.unit = this_value[1];
							}
						}

						// check if panel was reloaded
						if (pnl.type != tmp.type)
						{
							// do not update
						}
						else if (!pnl.value.equals(tmp.value) || !pnl.unit.equals(tmp.unit))
						{	// copy values back if they changed
							// Copying back only when value or unit differs keeps unchanged cells
							// from triggering redraws.
							changed = true;
							pnl.type = tmp.type;
							pnl.value = tmp.value;
							pnl.unit = tmp.unit;
						}
					}//for (Panel ...
				}//synchronized

				// Not forced, so the request is dropped if the last invalidate has not been drawn
				// yet.
				if (changed == true)
					requestRedraw(false);
	}

}
