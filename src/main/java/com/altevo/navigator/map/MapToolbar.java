package com.altevo.navigator.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
* Shows a toolbar over the map, with customizable buttons.
*/
public class MapToolbar extends LinearLayout implements View.OnTouchListener, Animation.AnimationListener {

/** Callback to be invoked when a particular toolbar item is clicked.
 */
public interface OnItemClickListener
{
    /** Called when a user clicks on one of the toolbar buttons.
     * @param toolbar the MapToolbar containing this item
     * @param itemId the ID of the activated item
     */
    void onItemClick(MapToolbar toolbar, int itemId);
}

/** Callback to be invoked when the MapToolbar is about to be displayed.
 */
public interface OnAboutToDisplayListener
{
    /** Called when the MapToolbar is about to be displayed. */
    void onAboutToDisplay(MapToolbar toolbar, int selectedLatitude, int selectedLongitude);
}

/** Callback to be invoked when the MapToolbar is about to be hidden.
 */
public interface OnHideListener
{
    /** Called when the MapToolbar is about to be hidden. */
    void onHide();
}

/** Delay in milliseconds before the task posted on a button press runs. */
private static final int ANIMATION_DURATION = 500;

/** Action types that can be bound to an item.
 */
public enum ItemType
{
    /** Detour */
    DETOUR,
    /** Edit link */
    EDITLINK,
    /** Show favorites */
    FAVORITE,
    /** HUD */
    HUD,
    /** Info */
    INFO,
    /** Manouvre */
    MANOUVRE,
    /** Toggle 2D/3D map */
    MAPMODE,
    /** Navigate */
    NAVIGATE,
    /** Find nearest POI */
    NEAREST,
    /** Toggle night/day mode */
    NIGHT,
    /** Set navigation start */
    SETSTART,
    /** Set navigation waypoint */
    SETWAYPOINT,
    /** Skip waypoint */
    SKIPWAYPOINT,
    /** Set navigation finish */
    SETFINISH,
    /** Share */
    SHARE,
};

/** A toolbar button and the action bound to it. */
public class Item
{
    /** Constructor */
    public Item(int itemId, int iconRes, String label)
    {
        enabled = true;
        this.itemId = itemId;
        this.iconRes = iconRes;
        this.label = label;
    }

    /** Position of the item in the toolbar. */
    public int index;
    /** Type of the action assigned to this item. */
    public ItemType type;
    /** The item's ID */
    public final int itemId;
    /** Resource ID of the item's icon */
    public int iconRes;
    /** The item's label */
    public final String label;
    /** Whether a click on the item is passed to the click listener */
    public boolean enabled;
};

public static final int DEFAULT_INDEX = 0;

/** List of buttons. */
public ArrayList buttons = null;

/** List of items.  Contains Item instances. */
public Vector<Item> items = null;

public int unusedCountA = 0;

public int unusedCountB = 0;

/** Index of the last touched button. */
public int selectedIndex = -1;

/** Maps the item types available in the current mode to their items. */
public HashMap<ItemType, Item> itemsByType = null;

/** Config key prefix of the current toolbar mode. */
public String configPrefix = "";

/** Callback invoked when a toolbar item is selected. */
public OnItemClickListener itemClickListener = null;

/** Callback invoked when the toolbar is about to be displayed. */
public OnAboutToDisplayListener aboutToDisplayListener = null;

/** Callback invoked when the toolbar is about to be hidden. */
public OnHideListener hideListener = null;

/** Slide-in animation. */
public TranslateAnimation slideInAnimation = null;

/** Slide-out animation. */
public TranslateAnimation slideOutAnimation = null;

/** First row of buttons. */
public LinearLayout firstRow = null;

/** Second row of buttons (portrait orientation only). */
public LinearLayout secondRow = null;

/** Handler for delayed tasks. */
public Handler handler = null;

/** Resets the pressed look of all buttons. */
public Runnable delayedRunnable = null;

/** If set to true, the next click will be suppressed. */
public boolean suppressClick = false;

/** Set to true when a button click has been processed. */
public boolean itemClicked = false;

/** Screen position of the touch the toolbar was last shown for. */
public int posX = 0, posY = 0;

/** Constructor */
public MapToolbar(Context context, AttributeSet attrs)
{
    super(context, attrs);
    Paint p = new Paint();

    p.setTextSize(22);

    buttons = new ArrayList();
    items = new Vector();

    // In the layout editor only buttons and items are created; handler, delayedRunnable and both
    // animations stay null, and the GONE visibility below is not applied.
    if(isInEditMode())
    {
        // the rest of the initialization is skipped in the layout editor
        return;
    }

    handler = new Handler();

    // Clears every button's background to color 0, which is fully transparent, the same look
    // onTouch restores on release.
    delayedRunnable = new Runnable()
    {
        public void run()
        {
            for(int i = 0; i < buttons.size(); i++)
            {
                Button b = (Button) buttons.get(i);
                b.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    };

    // Starts two toolbar heights below its final place (RELATIVE_TO_SELF 2.0) and slides up into
    // it; slide-out is the reverse, so the toolbar leaves fully below its own bottom edge.
    slideInAnimation = new TranslateAnimation(
        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
        Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0
    );

    slideOutAnimation = new TranslateAnimation(
        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 2.0f
    );

    // Both slides take 250 ms, half of ANIMATION_DURATION.
    slideInAnimation.setDuration(250);
    slideOutAnimation.setDuration(250);

    // The toolbar listens to both animations so onAnimationEnd can tell the slide-out apart and
    // hide the view.
    slideInAnimation.setAnimationListener(this);
    slideOutAnimation.setAnimationListener(this);

    setOrientation(VERTICAL);
    // Starts hidden; hide() does nothing until the toolbar has been made visible.
    setVisibility(View.GONE);
}

/** Sets default config values to the given config file. */
private void setDefault(SharedPreferences.Editor cfg)
{
    // Each mode gets exactly eight keys, prefix plus slot 0 to 7, matching the eight slots read in
    // rebuildButtons. Every value must be the name of an ItemType that rebuildButtons offers in
    // that mode.
    Resources r = getResources();

    cfg.putString(r.getString(R.string.cfg_map_toolbar_) + 0, "NAVIGATE");
    cfg.putString(r.getString(R.string.cfg_map_toolbar_) + 1, "SETSTART");
    cfg.putString(r.getString(R.string.cfg_map_toolbar_) + 2, "SETWAYPOINT");
    cfg.putString(r.getString(R.string.cfg_map_toolbar_) + 3, "SETFINISH");
    cfg.putString(r.getString(R.string.cfg_map_toolbar_) + 4, "FAVORITE");
    cfg.putString(r.getString(R.string.cfg_map_toolbar_) + 5, "EDITLINK");
    cfg.putString(r.getString(R.string.cfg_map_toolbar_) + 6, "NEAREST");
    cfg.putString(r.getString(R.string.cfg_map_toolbar_) + 7, "INFO");

    // Both sets are always written together, so a reset triggered by one mode also overwrites the
    // other mode's keys.
    cfg.putString(r.getString(R.string.cfg_nav_toolbar_) + 0, "DETOUR");
    cfg.putString(r.getString(R.string.cfg_nav_toolbar_) + 1, "NEAREST");
    cfg.putString(r.getString(R.string.cfg_nav_toolbar_) + 2, "MANOUVRE");
    cfg.putString(r.getString(R.string.cfg_nav_toolbar_) + 3, "FAVORITE");
    cfg.putString(r.getString(R.string.cfg_nav_toolbar_) + 4, "HUD");
    cfg.putString(r.getString(R.string.cfg_nav_toolbar_) + 5, "NIGHT");
    cfg.putString(r.getString(R.string.cfg_nav_toolbar_) + 6, "MAPMODE");
    cfg.putString(r.getString(R.string.cfg_nav_toolbar_) + 7, "SHARE");

    // apply() updates the in-memory preferences at once, so rebuildButtons reads these values in
    // the same call even though the disk write happens later.
    cfg.apply();
}

/** Adds a new button representing the given item to the given layout.
 * @param i Item
 * @param layout LinearLayout to which the button will be added
 */
public final synchronized void addItemButton(Item i, LinearLayout layout)
{
    // items and buttons grow by one together here, so the tag set below is this item's index in
    // both lists; onTouch depends on that.
    items.add(i);

    Button ib = new Button(getContext());
    ib.setCompoundDrawablesWithIntrinsicBounds(0, i.iconRes, 0, 0);
    ib.setTextColor(Color.WHITE);
    ib.setText(i.label);

    DisplayMetrics m = getResources().getDisplayMetrics();
    // getDimension returns pixels; multiplying by 160 and dividing by densityDpi converts to dp,
    // then truncates to int. For example 36 px at 320 dpi gives 18, which setTextSize reads as sp.
    ib.setTextSize((int)((getResources().getDimension(R.dimen.toolbar_text_size) * 160) / m.densityDpi));
    ib.setSingleLine(true);
    ib.setEllipsize(TextUtils.TruncateAt.END);
    ib.setBackgroundColor(Color.TRANSPARENT);
    // Padding values are raw pixels, not scaled by density.
    ib.setPadding(6, 30, 6, 30);
    buttons.add(ib);

    ib.setOnTouchListener(this);
    ib.setTag(Integer.valueOf(items.size() - 1));

    // Zero width with weight 1 makes all buttons in a row share its width equally, whatever their
    // label lengths.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
    params.weight = 1.0f;
    params.bottomMargin = 6;

    layout.addView(ib, params);
}

/** Hides the toolbar with the slide-out animation, if visible.
 * @param animate If true, the hiding is posted to run later. Otherwise it starts at once.
 */
public final void hide(boolean animate)
{
    // Posting defers the hide until the current event has been handled; the posted call then takes
    // the non-deferred branch.
    if(animate)
        post(new Runnable() {
            public void run()
            {
                hide(false);
            }
        });        
    else
    {
        // Visibility stays VISIBLE until the slide-out ends, so calling hide again during the
        // animation notifies the listener again and restarts the slide-out.
        if(getVisibility() == View.VISIBLE)
        {
            if(hideListener != null)
                hideListener.onHide();

            startAnimation(slideOutAnimation);
        }
    }
}


@Override
public final void onAnimationEnd(Animation animation)
{
    // Only the slide-out changes visibility; a finished slide-in leaves the view as it is.
    if(animation.equals(slideOutAnimation))
        setVisibility(View.GONE);
    postInvalidate();
}

@Override
public final void onAnimationRepeat(Animation animation)
{
}

@Override
public final void onAnimationStart(Animation animation)
{
}

/** Rebuilds the list of toolbar buttons.
 * @param forNav If true, buttons valid in navigation mode will be offered for binding. Otherwise, map mode buttons
 * will be offered.
 */
public final void rebuildButtons(boolean forNav)
{
    Resources res = getResources();

    // Preferences come from MapActivity.instance, which must be set before this runs.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MapActivity.instance);
    configPrefix = res.getString(forNav ? R.string.cfg_nav_toolbar_ : R.string.cfg_map_toolbar_);

    // An empty slot 0 of the current mode is taken as a never-configured toolbar and triggers
    // writing the defaults.
    if(prefs.getString(configPrefix + "0", "").length() == 0)
        setDefault(prefs.edit());

    // collect the items available in the current mode
    int nightLabel = MpfcActivity.isNightMode() ? R.string.pref_day_mode : R.string.pref_car_mode;
    // Only the types put here may appear in this mode's config; FAVORITE, NEAREST, NIGHT and SHARE
    // are offered in both modes. NIGHT's label depends on whether night mode is on now.
    HashMap<ItemType, Item> available = new HashMap<>();

    available.put(ItemType.FAVORITE, new Item(5, R.drawable.ic_star_white_36dp, res.getString(R.string.favorite)));
    available.put(ItemType.NEAREST, new Item(4, R.drawable.ic_search_white_36dp, res.getString(R.string.find_nearest)));
    available.put(ItemType.NIGHT, new Item(11, R.drawable.ic_theme_light_dark_36dp, res.getString(nightLabel)));
    available.put(ItemType.SHARE, new Item(13, R.drawable.ic_share_36dp, res.getString(R.string.share_position)));

    if(forNav)
    {
        RtgNav nav = RtgNav.getInstance();
        // the label names the map mode other than the configured one
        int mapModeIndex = prefs.getString(res.getString(R.string.cfg_nav_map_modes), "0").compareTo("0") == 0 ? 1 : 0;
        boolean detourActive = nav.detourActive;

        // An active detour uses ID 7 instead of 6, so the click listener receives a different ID
        // for cancelling than for starting a detour.
        available.put(ItemType.DETOUR, new Item(detourActive ? 7 : 6, R.drawable.ic_transit_detour_36dp,
            res.getString(detourActive ? R.string.detour_cancel : R.string.detour_detour)));
        available.put(ItemType.HUD, new Item(9, R.drawable.ic_tools_hud, res.getString(R.string.menu_hud)));
        available.put(ItemType.MANOUVRE, new Item(8, R.drawable.ic_next_manoeuvre_36dp, res.getString(R.string.manoeuvre_next)));
        // A stored map mode of "0" selects name index 1; any other value selects index 0.
        available.put(ItemType.MAPMODE, new Item(10, R.drawable.ic_2d_mode_36dp,
            res.getStringArray(R.array.nav_map_modes_names)[mapModeIndex]));
        available.put(ItemType.SKIPWAYPOINT, new Item(15, R.drawable.ic_skip_wpt_36dp, res.getString(R.string.skip_waypoint)));
    }
    else
    {
        available.put(ItemType.EDITLINK, new Item(3, R.drawable.ic_pencil_edit_36dp, res.getString(R.string.edit_link)));
        available.put(ItemType.INFO, new Item(14, R.drawable.ic_information_36dp, res.getString(R.string.info)));
        available.put(ItemType.NAVIGATE, new Item(12, R.drawable.ic_navigate_36dp, res.getString(R.string.navigate)));
        available.put(ItemType.SETSTART, new Item(0, R.drawable.ic_flag_start_36dp,
            res.getString(R.string.search_coordinates_departure)));
        available.put(ItemType.SETWAYPOINT, new Item(2, R.drawable.ic_flag_wpt_36dp, res.getString(R.string.waypoint)));
        available.put(ItemType.SETFINISH, new Item(1, R.drawable.ic_flag_finish_36dp, res.getString(R.string.finish)));
    }

    // Each Item takes its type from its map key, so the type is never given twice.
    for(ItemType type : available.keySet())
        available.get(type).type = type;

    // itemsByType is replaced on each rebuild and holds only this mode's types.
    itemsByType = available;

    // create buttons
    // compose item array in required order (taken from config)
    Item[] order = new Item[8];

    // Every slot 0 to 7 must resolve: a missing key falls back to "NIGHT", which is offered in
    // both modes, but an unknown name makes valueOf throw IllegalArgumentException and a type not
    // offered in this mode leaves d null.
    for(int u = 0; u < 8; u++)
    {
        ItemType itemType = ItemType.valueOf(prefs.getString(configPrefix + u, "NIGHT"));
        Item d = itemsByType.get(itemType);
        // A fresh copy per slot keeps index private to the slot, so the shared itemsByType entries
        // are never changed and one type can fill two slots.
        Item i = new Item(d.itemId, d.iconRes, d.label);

        i.type = d.type;
        i.index = u;
        order[u] = i;
    }

    removeAllViews();
    // the lists hold the current slots only (the tags, items.set and save index them by slot)
    items.clear();
    buttons.clear();

    ShapeDrawable rect = new ShapeDrawable();
    rect.setShape(new RectShape());

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    int orientation = res.getConfiguration().orientation;

    // Portrait splits the eight slots into two rows of four (0 to 3, 4 to 7); any other
    // orientation puts all eight in one row.
    if(orientation == Configuration.ORIENTATION_PORTRAIT)
    {
        firstRow = new LinearLayout(getContext());
        firstRow.setBackgroundColor(0xFF000000);
        firstRow.setOrientation(HORIZONTAL);

        addItemButton(order[0], firstRow);
        for(int i = 1; i <= 3; i++)
            addItemButton(order[i], firstRow);

        addView(firstRow, params);

        secondRow = new LinearLayout(getContext());
        secondRow.setBackgroundColor(0xFF000000);
        secondRow.setOrientation(HORIZONTAL);

        addItemButton(order[4], secondRow);
        for(int i = 5; i <= 7; i++)
            addItemButton(order[i], secondRow);

        addView(secondRow, params);
    }
    else
    {
        firstRow = new LinearLayout(getContext());
        firstRow.setBackgroundColor(0xFF000000);
        firstRow.setOrientation(HORIZONTAL);

        addItemButton(order[0], firstRow);
        for(int i = 1; i <= 7; i++)
            addItemButton(order[i], firstRow);

        addView(firstRow, params);
    }
}

/** Stores the type of each slot under the config prefix of the current mode. */
public final void save()
{
    SharedPreferences.Editor cfg = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
    for(int i = 0; i < items.size(); i++)
        cfg.putString(configPrefix + items.get(i).index, items.get(i).type.name());
    cfg.apply();
}

/** Builds the buttons again from the stored slots of the current mode. */
public final void addToMenu()
{
    rebuildButtons(configPrefix.equals(getResources().getString(R.string.cfg_nav_toolbar_)));
}

/** Returns the item specified by its ID, or null if no matching item is found. */
public final Item findItem(int itemId)
{
    // Returns the first item with a matching ID in insertion order; IDs repeat when one type fills
    // several slots.
    for(int i = 0; i < items.size(); i++)
    {
        Item item = items.get(i);
        if(itemId == item.itemId)
            return item;
    }

    return null;
}

@Override
public final boolean onTouch(View v, MotionEvent event)
{
    Object tag = v.getTag();

    // Events from views without an Integer tag are consumed without effect.
    if(tag == null || false == tag instanceof Integer)
        return true;

    selectedIndex = ((Integer)v.getTag()).intValue();

    // Pressed look: gray on down, transparent again on up.
    if(MotionEvent.ACTION_DOWN == event.getAction())
        ((Button) buttons.get(selectedIndex)).setBackgroundColor(Color.GRAY);

    if(MotionEvent.ACTION_UP == event.getAction())
    {
        ((Button) buttons.get(selectedIndex)).setBackgroundColor(Color.TRANSPARENT);

        // The background is reset before this check, so a suppressed click still leaves the button
        // unpressed.
        if(suppressClick)
            return true;

        itemClicked = true;

        // A disabled item skips the listener, but the toolbar still hides.
        if(itemClickListener != null && items.get(selectedIndex).enabled)
            itemClickListener.onItemClick(this, items.get(selectedIndex).itemId);

        hide(false);
    }
    else if(MotionEvent.ACTION_DOWN == event.getAction())
    {
        // Each new press clears both flags, then posts a ViewUpdateTask to run after
        // ANIMATION_DURATION.
        suppressClick = false;
        itemClicked = false;
        postDelayed(new ViewUpdateTask(this, 1), ANIMATION_DURATION);
    }

    // Returns true for every event, so the button's own click handling never runs; items are
    // dispatched only from ACTION_UP above.
    return true;   
}

/** Sets the callback to be invoked when the toolbar is about to be displayed. */
public void setOnAboutToDisplayListener(OnAboutToDisplayListener listener)
{
    aboutToDisplayListener = listener;
}

/** Sets the callback to be invoked when the toolbar is about to be hidden. */
public void setOnHideListener(OnHideListener listener)
{
    hideListener = listener;
}

/** Sets the callback to be invoked when a toolbar item is selected. */
public void setOnItemClickListener(OnItemClickListener listener)
{
    itemClickListener = listener;
}
}
