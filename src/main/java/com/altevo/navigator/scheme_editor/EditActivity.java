/*
 * Lets the user edit the drawing properties of one scheme model held in the static
 * DataHolder.instance: colors, widths, text metrics, effect settings, patterns and text
 * surroundings. onCreate binds the views, sets slider ranges, hides the editors that do not fit
 * the type of the first drawer and installs the listeners. The value, color, pattern and
 * surrounding callbacks write straight into the Drawer objects in dataHolder.scheme.drawers and
 * then call refreshUi, which reloads every control from the model. The shared state is dataHolder
 * plus selectedIndex, the detail level used to index each DrawerInfo's faces array, so onCreate
 * must assign both before any callback or refreshUi runs.
 */
package com.altevo.navigator.scheme_editor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.scheme_editor.drawers.AreaDrawer;
import com.altevo.navigator.scheme_editor.drawers.Drawer;
import com.altevo.navigator.scheme_editor.drawers.EffectDrawer;
import com.altevo.navigator.scheme_editor.drawers.IconDrawer;
import com.altevo.navigator.scheme_editor.drawers.LineDrawer;
import com.altevo.navigator.scheme_editor.drawers.MarkDrawer;
import com.altevo.navigator.scheme_editor.drawers.OverDrawer;
import com.altevo.navigator.scheme_editor.drawers.TextDrawer;
import com.altevo.navigator.scheme_editor.io.Category;
import com.altevo.navigator.scheme_editor.io.DataHolder;
import com.altevo.navigator.scheme_editor.io.SchemeIO;
import com.altevo.navigator.scheme_editor.shapes.Pattern;
import com.altevo.navigator.scheme_editor.views.DrawerView;
import com.altevo.navigator.scheme_editor.views.ValueView;
import com.altevo.navigator_pro_truck.R;

// This activity displays scheme properties and lets the user to edit them

public class EditActivity extends MpfcActivity  implements ColorSelectDialog.NewColorListener, PatternActivity.NewPatternListener, ValueView.ValueChangedListener, SurroundingActivity.NewSurroundingListener {

    public static final int	DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

	// buttons
    public Button	drawerNameButton;		// button showing name of selected detail

	public Button	endTypeButton;			// end style of line
	public Button	joinTypeButton;			// join style of line

	public Button	frameColorButton;		// frame color
	public Button	fillColorButton;		// fill color
	public Button	onewayColorButton;		// symbol for fromto and tofrom directions
	public Button	closedColorButton;		// closed style color
	/**
	 * Third color control: labelled as the text color for Text drawers and as the pattern color
	 * otherwise; refreshUi sets its label and decides whether it is visible.
	 */
	public Button	shapeColorButton;

	public DrawerView mainDrawerView;		// small bitmaps with samples
	/**
	 * The three sample views below show the drawers of the FromTo, Closed and ToFrom DrawerInfos
	 * at selectedIndex, and refreshUi hides them when the model lacks that purpose.
	 */
	public DrawerView fromToDrawerView;
	public DrawerView closedDrawerView;
	public DrawerView toFromDrawerView;


	// Effect Drawer
	public CheckBox    effectEnabledBox;
	public ValueView	opacityView;			// opacity control
	/**
	 * Its range is 0 to 1500 (set in onCreate), and onValueChanged stores the two ends of that
	 * range as the int extremes.
	 */
	public ValueView   zoomView;               // zoom

	// Text Drawer
	public ValueView	fontDiffXView;			// placement dx control
	public ValueView	fontDiffYView;			//  			   dy
	public ValueView	fontOutlineView;		//                outline radius
	public ValueView	fontRatioView;			//                width k-factor
	public ValueView	fontShrinkingView;		//                shrinking
	public ValueView	fontSizeView;			//                max size
	public ValueView	fontSizeMinView;		//                min size
	public CheckBox	strikeoutBox;			//                strikeout
	public CheckBox	underlineBox;			//                underline

	// Line Drawer
	public ValueView	widthView;				// line width
	public ValueView	widthMinView;			// minimal line width
	public ValueView	shrinkingView;			// shrinking ratio

	// Text Drawer (outline and surrounding stuff)
	public LinearLayout  fontOutlineEditor;    // containers for text outline controls
	public LinearLayout  fontSurroundingEditor; //    for text surrounding controls

	public DataHolder				dataHolder;						// model of the scheme

	/**
	 * Index into the faces array of each DrawerInfo; it is set to 0 in onCreate and changed only
	 * by the detail dialog, and every drawer lookup in this class uses it.
	 */
	public int						selectedIndex;					// selected detail of the scheme

    /**
     * Applies a slider change to every drawer that matches the edited one, not only to the shown
     * drawer. It takes the type of the drawer at drawerInfos[0].faces[selectedIndex], then walks
     * all DrawerInfos, keeps those with the same faces count and the same drawer type, and picks
     * the field by comparing the firing view's id with each known ValueView. A width change on a
     * line with FromTo and Closed variants therefore updates all three line drawers at once.
     */
    @Override
    public final void onValueChanged(ValueView view, int value)
    {
        int selectedDetail = 0;	// we suppose the detail(s) are sorted from the highest to lowest
        Category.Model scheme = dataHolder.model;

        Drawer.Type selectedDrawerType = dataHolder.scheme.drawers.get( scheme.drawerInfos[ selectedDetail ].faces[ selectedIndex ].drawerKey ).type;

        // Skipping infos with a different faces count also keeps selectedIndex from running past a
        // shorter faces array.
        int detailCount =  scheme.drawerInfos[ 0 ].faces.length;
        for (int i = 0; i < scheme.drawerInfos.length; i++)
        {
            Category.DrawerInfo info = scheme.drawerInfos[ i ];

            // only drawers with the same number of details are updated
            if(info.faces.length != detailCount)
                continue;

            Drawer drawer = dataHolder.scheme.drawers.get( info.faces[ selectedIndex ].drawerKey );

            if(drawer.type != selectedDrawerType)
                continue;

            if(drawer.type == Drawer.Type.Line)
            {
                LineDrawer line = (LineDrawer) drawer;

                if(view.getId() == widthView.getId())
                    line.width = value;

                else if(view.getId() == widthMinView.getId())
                    line.minWidth = value;

                else if(view.getId() == shrinkingView.getId())
                    line.shrinking = value;
            }

            else if(drawer.type == Drawer.Type.Mark)
            {
                MarkDrawer mark = (MarkDrawer) drawer;

                // Mark and Icon widths are clamped to at least 4, so a slider value of 1 is stored
                // as 4 while a value of 30 stays 30; shrinking is stored unclamped.
                if(view.getId() == widthView.getId())
                    mark.width = Math.max(value, 4);

                else if(view.getId() == widthMinView.getId())
                    mark.minWidth = Math.max(value, 4);

                else if(view.getId() == shrinkingView.getId())
                    mark.shrinking = value;
            }

            else if(drawer.type == Drawer.Type.Icon)
            {
                IconDrawer icon = (IconDrawer) drawer;

                if(view.getId() == widthView.getId())
                    icon.width = Math.max(value, 4);

                else if(view.getId() == widthMinView.getId())
                    icon.minWidth = Math.max(value, 4);

                else if(view.getId() == shrinkingView.getId())
                    icon.shrinking = value;
            }

            else if(drawer.type == Drawer.Type.Effect)
            {
                if(view.getId() == opacityView.getId())
                    ((EffectDrawer) drawer).opacity = value;

                else if(view.getId() == zoomView.getId())
                {
                    // The slider ends map to the int limits: 0 becomes Integer.MIN_VALUE
                    // (-0x7fffffff-1 is -2147483648), 1500 becomes Integer.MAX_VALUE, and a middle
                    // value such as 700 is stored as 700.
                    if(value == 0)
                        ((EffectDrawer) drawer).zoom = -0x7fffffff-1;
                    else if(value == 1500)
                        ((EffectDrawer) drawer).zoom = 0x7fffffff;
                    else
                        ((EffectDrawer) drawer).zoom = value;
                }
            }

            else if(drawer.type == Drawer.Type.Text)
            {
                TextDrawer text = (TextDrawer) drawer;

                if(view.getId() == fontDiffXView.getId())
                    text.diffX = value;

                else if(view.getId() == fontDiffYView.getId())
                    text.diffY = value;

                else if(view.getId() == fontOutlineView.getId())
                    text.outline = value;

                else if(view.getId() == fontRatioView.getId())
                    text.ratio = value;

                else if(view.getId() == fontShrinkingView.getId())
                    text.shrinking = value;

                else if(view.getId() == fontSizeView.getId())
                    text.size = value;

                else if(view.getId() == fontSizeMinView.getId())
                    text.minSize = value;

            }

        }

        // Reloads the controls and redraws the samples so they show the values just written.
        refreshUi();
    }

    /**
     * Builds one label per detail level, sized by the faces count of the first DrawerInfo. For a
     * model named Road with two faces the result is "Road - " plus the high-detail string, then
     * "Road - " plus the low-detail string.
     */
    public final String[] getDetailLabels(Category.Model scheme)
    {
        // one label per detail level of the model

        int detailNo = scheme.drawerInfos[ 0 ].faces.length;

        String[] returnedVal = new String[detailNo];

        // Only counts of 1, 2 and 3 are filled; for any other count the array keeps null entries,
        // and refreshUi and the detail dialog use those entries as they are.
        switch(detailNo)
        {
            case 1:
                returnedVal[ 0 ] = scheme.name;
                break;

            case 2:
                returnedVal[ 0 ] = scheme.name + " - " + getString( R.string.scheme_detail_high );
                returnedVal[ 1 ] = scheme.name + " - " + getString( R.string.scheme_detail_low );
                break;

            case 3:
                returnedVal[ 0 ] = scheme.name + " - " + getString( R.string.scheme_detail_high );
                returnedVal[ 1 ] = scheme.name + " - " + getString( R.string.scheme_detail_medium );
                returnedVal[ 2 ] = scheme.name + " - " + getString( R.string.scheme_detail_low );
                break;
        }

        return returnedVal;
    }

    /**
     * Paints the button in the given color and points its click at a ColorSelectDialog that starts
     * from that color and reports back through onColorChanged with this button's id. Each call
     * replaces the previous click listener, so the dialog always opens with the latest color.
     */
    public final void setButtonColor(Button button, final int color)
    {
        button.setBackgroundColor(color);
        // The label switches to white on dark backgrounds (brightness below 128) and to black
        // otherwise, so it stays readable.
        button.setTextColor(Util.getBrightness(color) < 128 ? 0xffffffff : 0xff000000);
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {

                ColorSelectDialog.show(EditActivity.this, v.getId(), color, EditActivity.this);
            }
        });

    }

    /**
     * Reloads every control from the drawer at drawerInfos[0].faces[selectedIndex]. It is called
     * after each edit and after a detail change. The type-specific editor panels were already
     * shown or hidden in onCreate, so here only values, color buttons, visibilities and the sample
     * views change.
     */
    public final void refreshUi()
    {
        int selectedDetail = 0;	// we suppose the detail(s) are sorted from the highest to lowest

        Category.Model scheme = dataHolder.model;
        Drawer drawer = dataHolder.scheme.drawers.get(scheme.drawerInfos[ selectedDetail ].faces[ selectedIndex ].drawerKey );

        // set selected detail name button label
        String[] detailLabels = getDetailLabels(scheme);
        drawerNameButton.setText(detailLabels[selectedIndex]);

        // These listeners are set again on every refresh; widths are loaded below only for Line
        // drawers, while Icon and Mark widths are loaded once in onCreate.
        widthView.setValueChangedListener( this );
        widthMinView.setValueChangedListener( this );
        shrinkingView.setValueChangedListener( this );

        // fill text controls
        if(drawer.type == Drawer.Type.Text)
        {
            final TextDrawer textD = (TextDrawer) drawer;

            // The text controls are filled through runOnUiThread, which runs the block at once
            // when already on the UI thread and otherwise posts it to that thread.
            runOnUiThread( new Runnable() {
                @Override
                public void run() {

                    fontDiffXView.setValue(textD.diffX);
                    fontDiffXView.setValueChangedListener(EditActivity.this);

                    fontDiffYView.setValue(textD.diffY);
                    fontDiffYView.setValueChangedListener(EditActivity.this);

                    fontRatioView.setValue(textD.ratio);
                    fontRatioView.setValueChangedListener(EditActivity.this);

                    fontShrinkingView.setValue(textD.shrinking);
                    fontShrinkingView.setValueChangedListener(EditActivity.this);

                    fontSizeView.setValue(textD.size);
                    fontSizeView.setValueChangedListener(EditActivity.this);

                    fontSizeMinView.setValue(textD.minSize);
                    fontSizeMinView.setValueChangedListener(EditActivity.this);

                    fontOutlineView.setValue(textD.outline);
                    // The outline editor follows the value just set: an outline of 0 hides it and
                    // any positive value shows it.
                    if(fontOutlineView.getValue() > 0)
                        fontOutlineEditor.setVisibility(View.VISIBLE);
                    else
                        fontOutlineEditor.setVisibility(View.GONE);

                    // The surrounding editor is shown only while the text drawer has a
                    // surrounding, so clearing it in onSurroundingSelected hides the editor on the
                    // next refresh.
                    if(textD.surrounding != null)
                    {
                        fontSurroundingEditor.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        fontSurroundingEditor.setVisibility(View.GONE);
                    }

                }
            });

        }

        if(drawer.type == Drawer.Type.Line)
        {
            final LineDrawer drawer1 = (LineDrawer) drawer;

            widthView.setValue(drawer1.width);
            widthMinView.setValue(drawer1.minWidth);
            shrinkingView.setValue(drawer1.shrinking);
        }

        // fill frame/fill/osym color buttons
        if(drawer.getColors() == null)
        {
            // A drawer without a colors array shows none of the frame, fill or shape color
            // buttons.
            fillColorButton.setVisibility(View.GONE);
            frameColorButton.setVisibility(View.GONE);
            shapeColorButton.setVisibility(View.GONE);
        }
        else
        {
            // Entry 0 is taken as the frame color and entry 1 as the fill color. OR-ing with
            // 0xff000000 forces full alpha for display only, so a stored 0x00336699 shows as
            // 0xff336699 and the model value is not changed here.
            setButtonColor(frameColorButton, drawer.getColors()[ 0 ] | 0xff000000);
            setButtonColor(fillColorButton, drawer.getColors()[ 1 ] | 0xff000000);

            // A third entry, when present, feeds the shape color button.
            if (drawer.getColors().length > 2) {

                int shapeColor = drawer.getColors()[ 2 ];

                setButtonColor(shapeColorButton, shapeColor | 0xff000000);

                if (drawer.type == Drawer.Type.Text) {
                    shapeColorButton.setText(getString(R.string.scheme_text_color));
                } else {
                    shapeColorButton.setText(getString(R.string.scheme_pattern_color));
                    // Area and Line drawers show the pattern color button only when they have a
                    // pattern whose type is not Core; any other non-text type with three colors
                    // always shows it.
                    boolean addPattern = true;
                    if (drawer.type == Drawer.Type.Area) {
                        addPattern = ((AreaDrawer) drawer).pattern != null && ((AreaDrawer) drawer).pattern.type != Pattern.PatternType.Core;
                    }

                    if (drawer.type == Drawer.Type.Line) {
                        addPattern = ((LineDrawer) drawer).pattern != null && ((LineDrawer) drawer).pattern.type != Pattern.PatternType.Core;
                    }

                    if (addPattern)
                        shapeColorButton.setVisibility(View.VISIBLE);
                    else
                        shapeColorButton.setVisibility(View.GONE);
                }
            }
            else
            {
                shapeColorButton.setVisibility(View.GONE);
            }
        }

        // set main drawer view
        mainDrawerView.setDrawer(drawer);

        // set oneway and closed style drawers if the model has them
        if(scheme.getDrawerInfo(Category.DrawerInfo.Purpose.FromTo) != null)
        {
            // From here on the local drawer is replaced by the FromTo drawer, so the Closed and
            // ToFrom checks below test the type of whichever drawer was assigned last.
            if(drawer.type == Drawer.Type.Line)
            {
                drawer = dataHolder.scheme.drawers.get( scheme.getDrawerInfo( Category.DrawerInfo.Purpose.FromTo ).faces[ selectedIndex ].drawerKey );

                // Entry 2 of the FromTo drawer's colors is read without a length check, so that
                // drawer is expected to carry at least three colors.
                setButtonColor(onewayColorButton, drawer.getColors()[ 2 ] | 0xff000000);

                fromToDrawerView.setDrawer(drawer);
            }
        }
        else
            fromToDrawerView.setVisibility(View.GONE);

        if(scheme.getDrawerInfo(Category.DrawerInfo.Purpose.Closed) != null)
        {
            if(drawer.type == Drawer.Type.Line)
            {
                // Same pattern as FromTo: the Closed drawer at selectedIndex is shown, and its
                // third color drives the closed color button.
                drawer = dataHolder.scheme.drawers.get( scheme.getDrawerInfo( Category.DrawerInfo.Purpose.Closed ).faces[ selectedIndex ].drawerKey );

                setButtonColor(closedColorButton, drawer.getColors()[ 2 ] | 0xff000000);

                closedDrawerView.setDrawer(drawer);
            }
        }
        else
        {
            closedColorButton.setVisibility(View.GONE);
            closedDrawerView.setVisibility(View.GONE);
        }

        if(scheme.getDrawerInfo(Category.DrawerInfo.Purpose.ToFrom) != null)
        {
            if(drawer.type == Drawer.Type.Line)
            {
                drawer = dataHolder.scheme.drawers.get( scheme.getDrawerInfo( Category.DrawerInfo.Purpose.ToFrom ).faces[ selectedIndex ].drawerKey );

                // ToFrom writes the same oneway button as FromTo, so when both exist the button
                // shows the ToFrom color; onColorChanged writes the new color to both.
                setButtonColor(onewayColorButton, drawer.getColors()[ 2 ] | 0xff000000);

                toFromDrawerView.setDrawer(drawer);
            }
        }
        else
            toFromDrawerView.setVisibility(View.GONE);

        // The oneway button is hidden only when the model has neither a FromTo nor a ToFrom
        // drawer.
        if(scheme.getDrawerInfo(Category.DrawerInfo.Purpose.FromTo) == null && scheme.getDrawerInfo(Category.DrawerInfo.Purpose.ToFrom) == null)
            onewayColorButton.setVisibility(View.GONE);

        // postInvalidate only schedules a redraw and may be called from any thread; all four
        // samples are refreshed, even ones that are hidden.
        mainDrawerView.postInvalidate();
        fromToDrawerView.postInvalidate();
        closedDrawerView.postInvalidate();
        toFromDrawerView.postInvalidate();
    }

    /**
     * Receives the surrounding chosen in SurroundingActivity. It applies only when the current
     * drawer is Text and the request came from the main sample view, and only that one drawer is
     * changed, with no spreading to matching drawers.
     */
    @Override
    public final void onSurroundingSelected(TextDrawer.Surrounding surrounding, int viewId)
    {
        int selectedDetail = 0;	// we suppose the detail(s) are sorted from the highest to lowest
        Category.Model scheme = dataHolder.model;

        Drawer drawer = dataHolder.scheme.drawers.get(scheme.drawerInfos[ selectedDetail ].faces[ selectedIndex ].drawerKey);

        if(drawer.type == Drawer.Type.Text)
        {
            if(viewId == mainDrawerView.getId())
                ((TextDrawer)drawer).surrounding = surrounding;
        }

        refreshUi();
    }



    // This is a callback run by ColorSelectDialog when a new value is selected.
    @Override
    public final void onColorChanged(int viewId, int newColor)
    {
        // Follows the same lookup and propagation as onValueChanged: the new color goes to every
        // DrawerInfo with the same faces count whose drawer at selectedIndex has the current
        // drawer's type.
        int selectedDetail = 0;	// we suppose the detail(s) are sorted from the highest to lowest

        Category.Model scheme = dataHolder.model;

        Drawer.Type selectedDrawerType = dataHolder.scheme.drawers.get( scheme.drawerInfos[ selectedDetail ].faces[ selectedIndex ].drawerKey ).type;

        int detailCount = scheme.drawerInfos[ 0 ].faces.length;

        for(int i = 0 ; i < scheme.drawerInfos.length ; i++)
        {
            Category.DrawerInfo info = scheme.drawerInfos[i];

            // only drawers with the same number of details are updated
            if(info.faces.length != detailCount)
                continue;

            Drawer drawer = dataHolder.scheme.drawers.get( info.faces[ selectedIndex ].drawerKey );

            if(drawer.type != selectedDrawerType)
                continue;

            // For OverAll drawers the frame button edits backgroundColor; onCreate relabels the
            // button to match.
            if(viewId == frameColorButton.getId()) {
                if (drawer.type == Drawer.Type.Area) ((AreaDrawer) drawer).frameColor = newColor;
                else if (drawer.type == Drawer.Type.Line) ((LineDrawer) drawer).frameColor = newColor;
                else if (drawer.type == Drawer.Type.Text) ((TextDrawer) drawer).frameColor = newColor;
                else if (drawer.type == Drawer.Type.OverAll) ((OverDrawer) drawer).backgroundColor = newColor;

            }
            else if(viewId == fillColorButton.getId())
            {
                // The fill color of Area and Line drawers is written to every face of the info,
                // meaning every detail level, while the other colors touch only the face at
                // selectedIndex.
                if(drawer.type == Drawer.Type.Area)
                {
                    for (int j = 0; j < scheme.drawerInfos[ i ].faces.length; j++)
                        ((AreaDrawer) dataHolder.scheme.drawers.get( info.faces[ j ].drawerKey )).fillColor = newColor;
                }
                if(drawer.type == Drawer.Type.Line)
                {
                    for (int j = 0; j < scheme.drawerInfos[ i ].faces.length; j++)
                        ((LineDrawer) dataHolder.scheme.drawers.get( info.faces[ j ].drawerKey )).fillColor = newColor;
                }
                else if(drawer.type == Drawer.Type.Text) ((TextDrawer)drawer).fillColor = newColor;
                else if(drawer.type == Drawer.Type.OverAll) ((OverDrawer)drawer).horizonColor = newColor;

            }
            else if(viewId == onewayColorButton.getId())
            {
                // The oneway color sets patternColor on both the FromTo and ToFrom line drawers;
                // because this runs inside the loop, it is repeated once per matching info with
                // the same result.
                Drawer foundDrawer = scheme.getDrawerInfo( Category.DrawerInfo.Purpose.FromTo ) == null ? null : dataHolder.scheme.drawers.get( scheme.getDrawerInfo( Category.DrawerInfo.Purpose.FromTo ).faces[ selectedIndex ].drawerKey );

                if(foundDrawer != null && foundDrawer.type == Drawer.Type.Line)
                    ((LineDrawer)foundDrawer).patternColor = newColor;

                foundDrawer = scheme.getDrawerInfo( Category.DrawerInfo.Purpose.ToFrom ) == null ? null : dataHolder.scheme.drawers.get( scheme.getDrawerInfo( Category.DrawerInfo.Purpose.ToFrom ).faces[ selectedIndex ].drawerKey );

                if(foundDrawer != null && foundDrawer.type == Drawer.Type.Line)
                    ((LineDrawer)foundDrawer).patternColor = newColor;
            }

            else if(viewId == closedColorButton.getId())
            {
                // No null check on the Closed info: this branch is reached through
                // closedColorButton, which refreshUi hides when the model has no Closed drawer.
                Drawer foundDrawer = dataHolder.scheme.drawers.get( scheme.getDrawerInfo( Category.DrawerInfo.Purpose.Closed ).faces[ selectedIndex ].drawerKey );

                if(foundDrawer.type == Drawer.Type.Line)
                    ((LineDrawer)foundDrawer).patternColor = newColor;
            }

            else if(viewId == shapeColorButton.getId())
            {
                // The shape button edits patternColor for Area and Line drawers and textColor for
                // Text drawers, matching its label in refreshUi.
                if(drawer.type == Drawer.Type.Area)
                    ((AreaDrawer)drawer).patternColor = newColor;

                else if(drawer.type == Drawer.Type.Line)
                    ((LineDrawer)drawer).patternColor = newColor;

                else if(drawer.type == Drawer.Type.Text)
                    ((TextDrawer)drawer).textColor = newColor;
            }

        }

        refreshUi();
    }

    /**
     * Builds the editor for the model in DataHolder.instance. The theme is set before
     * super.onCreate and setContentView so the inflated views pick it up.
     */
    @Override
    public final void onCreate( Bundle savedInstanceState )
    {
        setTheme( getThemeStyle(this) );
        
        super.onCreate( savedInstanceState );

        // All edits go straight into this shared model; no copy is made, so changes are visible to
        // other code that reads the same instance.
        dataHolder = DataHolder.instance;

        selectedIndex = 0;

        setContentView( R.layout.scheme_editor );

        // find a button to change scheme type
        drawerNameButton = (Button) findViewById(R.id.drawerNameDropDown);

        endTypeButton = (Button)findViewById(R.id.endType);
        joinTypeButton = (Button)findViewById(R.id.joinType);

        Button horAlignButton = (Button)findViewById(R.id.horAlign);
        Button verAlignButton = (Button)findViewById(R.id.verAlign);

        frameColorButton = (Button)findViewById(R.id.frameColor);
        fillColorButton = (Button)findViewById(R.id.fillColor);
        onewayColorButton = (Button)findViewById(R.id.onewayStyleColor);
        closedColorButton = (Button)findViewById(R.id.closedStyleColor);
        shapeColorButton = (Button)findViewById(R.id.shapeColor);

        mainDrawerView = (DrawerView) findViewById(R.id.drawerMain);
        fromToDrawerView = (DrawerView) findViewById(R.id.drawerFromto);
        closedDrawerView = (DrawerView)findViewById(R.id.drawerClosed);
        toFromDrawerView = (DrawerView) findViewById(R.id.drawerTofrom);

        effectEnabledBox = findViewById(R.id.effectEnabled);
        opacityView = (com.altevo.navigator.scheme_editor.views.ValueView)findViewById(R.id.effectOpacity);
        zoomView = (com.altevo.navigator.scheme_editor.views.ValueView)findViewById(R.id.effectZoom);

        fontDiffXView = (com.altevo.navigator.scheme_editor.views.ValueView)findViewById(R.id.fontDiffX);
        fontDiffYView = (com.altevo.navigator.scheme_editor.views.ValueView)findViewById(R.id.fontDiffY);
        fontOutlineView = (com.altevo.navigator.scheme_editor.views.ValueView)findViewById(R.id.fontOutline);
        fontRatioView = (com.altevo.navigator.scheme_editor.views.ValueView)findViewById(R.id.fontRatio);
        fontShrinkingView = (com.altevo.navigator.scheme_editor.views.ValueView)findViewById(R.id.fontShrinking);
        fontSizeView = (com.altevo.navigator.scheme_editor.views.ValueView)findViewById(R.id.fontSize);
        fontSizeMinView = (com.altevo.navigator.scheme_editor.views.ValueView)findViewById(R.id.fontSizeMin);
        strikeoutBox = (CheckBox)findViewById(R.id.fontStrikeout);
        underlineBox = (CheckBox)findViewById(R.id.fontUnderline);

        widthView = (com.altevo.navigator.scheme_editor.views.ValueView)findViewById(R.id.width);
        widthMinView = (com.altevo.navigator.scheme_editor.views.ValueView)findViewById(R.id.widthMin);
        shrinkingView = (com.altevo.navigator.scheme_editor.views.ValueView)findViewById(R.id.shrinking);

        fontOutlineEditor = (LinearLayout)findViewById(R.id.fontOutlineEditor);
        fontSurroundingEditor = (LinearLayout )findViewById(R.id.fontSurroundingEditor);

        LinearLayout photoEditor = findViewById(R.id.effectEditor);
        LinearLayout textEditor = findViewById(R.id.fontEditor);
        LinearLayout lineEditor = findViewById(R.id.lineEditor);

        // hide part of dialogs depending on drawer type
        int selectedDetail = 0;	// we suppose the detail(s) are sorted from the highest to lowest
        // The model is kept in a final local so the anonymous listeners below can capture it.
        final Category.Model scheme = dataHolder.model;
        // The panel layout below is decided once from the drawer at detail 0 and is not rebuilt
        // when another detail is picked; refreshUi reuses these panels for the new drawer.
        Drawer drawer = dataHolder.scheme.drawers.get( scheme.drawerInfos[ selectedDetail ].faces[ selectedIndex ].drawerKey );

        // Icon and Mark sizes range up to 100, while line widths stop at 40; shrinking goes up to
        // 100 for all three types.
        if(drawer.type == Drawer.Type.Icon || drawer.type == Drawer.Type.Mark)
        {
            widthView.setMax(100);
            widthMinView.setMax(100);
            shrinkingView.setMax(100);
        }
        else if(drawer.type == Drawer.Type.Line)
        {
            widthView.setMax(40);
            widthMinView.setMax(40);
            shrinkingView.setMax(100);
        }

        if(drawer.type == Drawer.Type.Effect)
        {

            opacityView.setMax(255);
            opacityView.setValue( ((com.altevo.navigator.scheme_editor.drawers.EffectDrawer) drawer).opacity );
            opacityView.setValueChangedListener( this );

            // A maximum of 1500 matches the value that onValueChanged turns into
            // Integer.MAX_VALUE.
            zoomView.setMax(1500);
            zoomView.setValue( ((com.altevo.navigator.scheme_editor.drawers.EffectDrawer) drawer).zoom );
            zoomView.setValueChangedListener( this );

            // The enabled flag is written only to the drawer of the first DrawerInfo at the
            // current selectedIndex, looked up at click time, and is not spread to other matching
            // drawers.
            effectEnabledBox.setChecked(((EffectDrawer)drawer).enabled);
            effectEnabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((EffectDrawer)dataHolder.scheme.drawers.get( scheme.drawerInfos[ 0 ].faces[ selectedIndex ].drawerKey )).enabled = isChecked;

                    refreshUi();
                }
            });
        }
        else photoEditor.setVisibility(View.GONE);

        // Sets the static pattern filter used by PatternActivity: raster patterns for areas,
        // vector patterns for lines and no filter for other types.
        if(drawer.type == Drawer.Type.Area)
            PatternActivity.filterPatterns(Pattern.PatternType.Raster);

        else if(drawer.type == Drawer.Type.Line)
            PatternActivity.filterPatterns(Pattern.PatternType.Vector);

        else
            PatternActivity.filterPatterns(null);

        if(drawer.type == Drawer.Type.Text)
        {
            fontDiffXView.setMax(255);
            fontDiffXView.setValue( ((com.altevo.navigator.scheme_editor.drawers.TextDrawer) drawer).diffX );
            fontDiffXView.setValueChangedListener( this );

            fontDiffYView.setMax(255);
            fontDiffYView.setValue( ((com.altevo.navigator.scheme_editor.drawers.TextDrawer) drawer).diffY );
            fontDiffYView.setValueChangedListener( this );

            fontOutlineView.setMax(255);
            fontOutlineView.setValue( ((com.altevo.navigator.scheme_editor.drawers.TextDrawer) drawer).outline );
            fontOutlineView.setValueChangedListener( this );

            fontRatioView.setMax(255);
            fontRatioView.setValue( ((com.altevo.navigator.scheme_editor.drawers.TextDrawer) drawer).ratio );
            fontRatioView.setValueChangedListener( this );

            fontShrinkingView.setMax(100);
            fontShrinkingView.setValue( ((com.altevo.navigator.scheme_editor.drawers.TextDrawer) drawer).shrinking );
            fontShrinkingView.setValueChangedListener( this );

            fontSizeView.setMax(40);
            fontSizeView.setValue( ((com.altevo.navigator.scheme_editor.drawers.TextDrawer) drawer).size );
            fontSizeView.setValueChangedListener( this );

            fontSizeMinView.setMax(40);
            fontSizeMinView.setValue( ((com.altevo.navigator.scheme_editor.drawers.TextDrawer) drawer).minSize );
            fontSizeMinView.setValueChangedListener( this );

            // Like the effect checkbox, strikeout and underline change only the first DrawerInfo's
            // drawer at selectedIndex, looked up when the box is toggled.
            strikeoutBox.setChecked(((com.altevo.navigator.scheme_editor.drawers.TextDrawer) drawer).strikeout);
            strikeoutBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((com.altevo.navigator.scheme_editor.drawers.TextDrawer)dataHolder.scheme.drawers.get( scheme.drawerInfos[ 0 ].faces[ selectedIndex ].drawerKey )).strikeout = isChecked;

                    refreshUi();
                }
            });

            underlineBox.setChecked(((com.altevo.navigator.scheme_editor.drawers.TextDrawer) drawer).underline);
            underlineBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((com.altevo.navigator.scheme_editor.drawers.TextDrawer)dataHolder.scheme.drawers.get( scheme.drawerInfos[ 0 ].faces[ selectedIndex ].drawerKey )).underline = isChecked;

                    refreshUi();
                }
            });

        }
        else textEditor.setVisibility(View.GONE);

        // OverAll drawers reuse the fill and frame buttons for horizon and background colors and
        // do not use the line editor.
        if(drawer.type == Drawer.Type.OverAll)
        {
            fillColorButton.setText(getString(R.string.scheme_horizont));
            frameColorButton.setText(getString(R.string.scheme_background));

            lineEditor.setVisibility(View.GONE);
        }

        else if(drawer.type == Drawer.Type.Icon || drawer.type == Drawer.Type.Mark)
        {
            // Icons and marks reuse the line editor's width sliders but have no line end or join
            // style.
            endTypeButton.setVisibility(View.GONE);
            joinTypeButton.setVisibility(View.GONE);

            if(drawer.type == Drawer.Type.Icon)
            {
                widthView.setValue( ((com.altevo.navigator.scheme_editor.drawers.IconDrawer) drawer).width );
                widthMinView.setValue( ((com.altevo.navigator.scheme_editor.drawers.IconDrawer) drawer).minWidth );
                shrinkingView.setValue( ((com.altevo.navigator.scheme_editor.drawers.IconDrawer) drawer).shrinking );
            }

            else if(drawer.type == Drawer.Type.Mark)
            {
                widthView.setValue( ((com.altevo.navigator.scheme_editor.drawers.MarkDrawer) drawer).width );
                widthMinView.setValue( ((com.altevo.navigator.scheme_editor.drawers.MarkDrawer) drawer).minWidth );
                shrinkingView.setValue( ((com.altevo.navigator.scheme_editor.drawers.MarkDrawer) drawer).shrinking );
            }
        }
        else if(drawer.type != Drawer.Type.Line)
            lineEditor.setVisibility(View.GONE);

        // setup listeners
        View.OnClickListener drawerNameListener = new View.OnClickListener() {

            // avoid multiple calls of this listener in brief time after calling the dialog
            private long lastClickTime = 0;

            // Ignores clicks that come within 2000 ms of the last accepted one. lastClickTime
            // starts at 0, so the first click always passes; with a click at time t, a click at
            // t+1500 is dropped and one at t+2500 opens the dialog again.
            @Override
            public void onClick( View v )
            {
                if ( System.currentTimeMillis() - lastClickTime < 2000 )
                    return;

                lastClickTime = System.currentTimeMillis();

                // show a dialog with the set of available detail levels
                AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this);
                builder.setTitle(getString(R.string.scheme_drawer_variantion));

                // The position picked in the list becomes selectedIndex directly, so the labels
                // must stay in the same order as the faces arrays.
                builder.setItems( getDetailLabels(scheme), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int detailIndex) {

                        selectedIndex = detailIndex;

                        refreshUi();
                    }
                });
                builder.setNegativeButton(getString(android.R.string.cancel), null);
                builder.show();

            }
        };

        drawerNameButton.setOnClickListener(drawerNameListener);

        // add onClick listeners to drawer views
        if(drawer.type == Drawer.Type.Area || drawer.type == Drawer.Type.Line || drawer.type == Drawer.Type.Text)
        {
            mainDrawerView.setOnClickListener(new View.OnClickListener() {

                // avoid multiple calls of this listener in brief time after calling the dialog
                private long lastClickTime = 0;

                @Override
                public void onClick( View v )
                {
                    if ( System.currentTimeMillis() - lastClickTime < 2000 )
                        return;

                    lastClickTime = System.currentTimeMillis();

                    int selectedDetail = 0;	// we suppose the detail(s) are sorted from the highest to lowest

                    // The drawer is looked up at click time so it follows the current
                    // selectedIndex. Area and Line open the pattern picker with the matching
                    // filter, and Text opens the surrounding picker; both report back with this
                    // view's id.
                    Drawer drawer = dataHolder.scheme.drawers.get(scheme.drawerInfos[ selectedDetail ].faces[ selectedIndex ].drawerKey );

                    if(drawer.type == Drawer.Type.Area || drawer.type == Drawer.Type.Line)
                    {
                        PatternActivity.filterPatterns(drawer.type == Drawer.Type.Area ? Pattern.PatternType.Raster :
                                Pattern.PatternType.Vector);
                        PatternActivity.start(EditActivity.this, v.getId(), drawer);
                    }
                    else if(drawer.type == Drawer.Type.Text)
                        SurroundingActivity.start(EditActivity.this, v.getId(), drawer);
                }
            });

            fromToDrawerView.setOnClickListener(new View.OnClickListener() {
                // avoid multiple calls of this listener in brief time after calling the dialog
                private long lastClickTime = 0;

                @Override
                public void onClick( View v )
                {
                    if ( System.currentTimeMillis() - lastClickTime < 2000 )
                        return;

                    lastClickTime = System.currentTimeMillis();

                    // No null check on the FromTo info: when the model lacks one, refreshUi hides
                    // this view, so it cannot be clicked.
                    Drawer drawer = dataHolder.scheme.drawers.get(scheme.getDrawerInfo( Category.DrawerInfo.Purpose.FromTo ).faces[ selectedIndex ].drawerKey );
                    PatternActivity.filterPatterns(drawer.type == Drawer.Type.Area ? Pattern.PatternType.Raster :
                            Pattern.PatternType.Vector);
                    PatternActivity.start(EditActivity.this, v.getId(), drawer);
                }
            });

            closedDrawerView.setOnClickListener(new View.OnClickListener() {
                // avoid multiple calls of this listener in brief time after calling the dialog
                private long lastClickTime = 0;

                @Override
                public void onClick( View v )
                {
                    if ( System.currentTimeMillis() - lastClickTime < 2000 )
                        return;

                    lastClickTime = System.currentTimeMillis();

                    // The Closed and ToFrom views likewise rely on refreshUi hiding them when
                    // their DrawerInfo is missing.
                    Drawer drawer = dataHolder.scheme.drawers.get(scheme.getDrawerInfo( Category.DrawerInfo.Purpose.Closed ).faces[ selectedIndex ].drawerKey );
                    PatternActivity.filterPatterns(drawer.type == Drawer.Type.Area ? Pattern.PatternType.Raster :
                            Pattern.PatternType.Vector);
                    PatternActivity.start(EditActivity.this, v.getId(), drawer);
                }
            });

            toFromDrawerView.setOnClickListener(new View.OnClickListener() {
                // avoid multiple calls of this listener in brief time after calling the dialog
                private long lastClickTime = 0;

                @Override
                public void onClick( View v )
                {
                    if ( System.currentTimeMillis() - lastClickTime < 2000 )
                        return;

                    lastClickTime = System.currentTimeMillis();

                    Drawer drawer = dataHolder.scheme.drawers.get(scheme.getDrawerInfo( Category.DrawerInfo.Purpose.ToFrom ).faces[ selectedIndex ].drawerKey );
                    PatternActivity.filterPatterns(drawer.type == Drawer.Type.Area ? Pattern.PatternType.Raster :
                            Pattern.PatternType.Vector);
                    PatternActivity.start(EditActivity.this, v.getId(), drawer);
                }
            });

        }

        // The first refresh runs after every view field is bound, because refreshUi reads all of
        // them.
        refreshUi();

        // prepare toolbar
        View rootView = findViewById( R.id.my_toolbar );
        MpfcActivity.setupToolbar( rootView, findViewById( R.id.container ), false, null, getResources() );
    }

    /**
     * Receives a pattern name from PatternActivity, loads it with SchemeIO.loadPattern and stores
     * both the name and the loaded Pattern. The viewId chooses the target: Area drawers accept
     * only the main view, while Line drawers also route to the FromTo, Closed or ToFrom drawer at
     * selectedIndex. Only that single drawer is changed.
     */
    @Override
    public final void onPatternSelected(int viewId, String pattern)
    {
        int selectedDetail = 0;	// we suppose the detail(s) are sorted from the highest to lowest
        Category.Model scheme = dataHolder.model;

        Drawer drawer = dataHolder.scheme.drawers.get( scheme.drawerInfos[ selectedDetail ].faces[ selectedIndex ].drawerKey );

        if(drawer.type == Drawer.Type.Area)
        {
            if ( viewId == mainDrawerView.getId() )
            {
                Pattern mPattern = SchemeIO.loadPattern( pattern );
                ((AreaDrawer)drawer).pattern = mPattern;
                ((AreaDrawer)drawer).patternName = pattern;
            }
        }

        else if(drawer.type == Drawer.Type.Line)
        {
            if ( viewId == mainDrawerView.getId())
            {
                Pattern mPattern = SchemeIO.loadPattern( pattern );
                ((LineDrawer)drawer).patternName = pattern;
                ((LineDrawer)drawer).pattern = mPattern;
            }

            else
            if ( viewId == fromToDrawerView.getId() )
            {
                Drawer foundDrawer = dataHolder.scheme.drawers.get( scheme.getDrawerInfo( Category.DrawerInfo.Purpose.FromTo ).faces[ selectedIndex ].drawerKey );
                Pattern mPattern = SchemeIO.loadPattern( pattern );
                ((LineDrawer)foundDrawer).patternName = pattern;
                ((LineDrawer)foundDrawer).pattern = mPattern;
            }

            else
            if ( viewId == closedDrawerView.getId() )
            {
                Drawer foundDrawer = dataHolder.scheme.drawers.get( scheme.getDrawerInfo( Category.DrawerInfo.Purpose.Closed ).faces[ selectedIndex ].drawerKey );
                Pattern mPattern = SchemeIO.loadPattern( pattern );
                ((LineDrawer)foundDrawer).patternName = pattern;
                ((LineDrawer)foundDrawer).pattern = mPattern;
            }

            else
            if ( viewId == toFromDrawerView.getId() )
            {
                Drawer foundDrawer = dataHolder.scheme.drawers.get( scheme.getDrawerInfo( Category.DrawerInfo.Purpose.ToFrom ).faces[ selectedIndex ].drawerKey );
                Pattern mPattern = SchemeIO.loadPattern( pattern );
                ((LineDrawer)foundDrawer).patternName = pattern;
                ((LineDrawer)foundDrawer).pattern = mPattern;
            }
        }

        // The refresh also recomputes whether the shape color button is shown, which depends on
        // the pattern just set being non-null and not Core.
        refreshUi();
    }
}
