/*
 * Runs one of three UI updates on the object given at construction, chosen by the task type. Type
 * 0 refreshes a ManouvreVectorPanel from its stored manoeuvre data, type 1 opens the dialog for
 * replacing or removing a MapToolbar item, and any other type hides a NearestPOIAlongRouteView.
 * Each branch casts the target, so the type and the target must match. The panel branch reads HUD
 * and Map state to decide on mirroring and on whether to draw anything beyond making the panel
 * visible.
 */
package com.altevo.navigator.map;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.altevo.navigator.utils.SingleChoiceIcoDlg;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

public final class ViewUpdateTask implements Runnable {
    /**
     * Branch selector for run: 0 for a manoeuvre panel, 1 for a map toolbar, anything else for the
     * nearest-POI view.
     */
    public final int type;
    public final Object target;

    public ViewUpdateTask(Object target, int taskType) {
        type = taskType;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                ManouvreVectorPanel view = (ManouvreVectorPanel) target;
                int defaultType = ManouvreVectorPanel.DEFAULT_TYPE;

                view.setVisibility(View.VISIBLE);

                // While routes are being chosen, the panel is only made visible and its contents
                // are left as they were.
                if (Map.getInstance().mode == Map.Mode.CHOOSE_ROUTE) // if we do choose route
                    break;

                // A mirrored HUD flips the panel vertically; otherwise the flip is reset.
                if (HUD.hudShown && HUD.isMirrored(view.getContext())) {
                    view.rootView.setScaleY(-1);
                } else {
                    view.rootView.setScaleY(1);
                }

                if(view.distanceText != null) {
                    view.distanceView.setText(view.distanceText);
                    view.distanceView.setVisibility(View.VISIBLE);
                }

                // A manoeuvre type of -1 means there is no manoeuvre image, so the image and the
                // exit numbers are left untouched.
                if(view.manoeuvreType != -1) {
                    view.manoeuvreImage.setImageResource(view.manoeuvreType);
                    view.manoeuvreImage.setVisibility(View.VISIBLE);
                    if(view.numberViews != null) {
                        // All exit-number views are hidden first, so at most one is shown below,
                        // and none when there is no exit text.
                        for(TextView numberView:view.numberViews)
                            numberView.setVisibility(View.GONE);
                        if(view.exitText != null) { // show number text
                            // The listener runs once, before the next draw after layout, when the
                            // guideline's position is known.
                            view.manoeuvreImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    int topGuideline;

                                    topGuideline = view.topGuideline.getTop();

                                    ConstraintLayout.LayoutParams numbersOfOutLayoutParams = (ConstraintLayout.LayoutParams) view.numbersOfOutLayout.getLayoutParams();
                                    // Places the numbers layout so that its bottom edge sits on
                                    // the top guideline: for example, a guideline at 120 px and a
                                    // height of 40 px give a top margin of 80 px.
                                    numbersOfOutLayoutParams.topMargin = topGuideline-numbersOfOutLayoutParams.height;
                                    view.numbersOfOutLayout.setLayoutParams(numbersOfOutLayoutParams);


                                    view.manoeuvreImage.getViewTreeObserver().removeOnPreDrawListener(this);
                                    // Returning false cancels the current draw, so the next pass
                                    // draws with the new margin.
                                    return false;
                                }
                            });

                            int currentType = view.manoeuvreType;
                            // Left and right roundabout icons are paired so that 1 left and 7
                            // right share one number view, 2 left and 6 right share another, and
                            // so on, while 4 and 8 pair their own left and right; a type outside
                            // these pairs shows no number.
                            if (currentType == R.drawable.ic_lv_manoeuvre_round1l
                                    || currentType == R.drawable.ic_lv_manoeuvre_round7r) {
                                view.number1l7r.setVisibility(View.VISIBLE);
                                view.number1l7r.setText(view.exitText);
                            } else if (currentType == R.drawable.ic_lv_manoeuvre_round1r
                                    || currentType == R.drawable.ic_lv_manoeuvre_round7l) {
                                view.number1r7l.setVisibility(View.VISIBLE);
                                view.number1r7l.setText(view.exitText);
                            } else if (currentType == R.drawable.ic_lv_manoeuvre_round2l
                                    || currentType == R.drawable.ic_lv_manoeuvre_round6r) {
                                view.number2l6r.setVisibility(View.VISIBLE);
                                view.number2l6r.setText(view.exitText);
                            } else if (currentType == R.drawable.ic_lv_manoeuvre_round2r
                                    || currentType == R.drawable.ic_lv_manoeuvre_round6l) {
                                view.number2r6l.setVisibility(View.VISIBLE);
                                view.number2r6l.setText(view.exitText);
                            } else if (currentType == R.drawable.ic_lv_manoeuvre_round3l
                                    || currentType == R.drawable.ic_lv_manoeuvre_round5r) {
                                view.number3l5r.setVisibility(View.VISIBLE);
                                view.number3l5r.setText(view.exitText);
                            } else if (currentType == R.drawable.ic_lv_manoeuvre_round3r
                                    || currentType == R.drawable.ic_lv_manoeuvre_round5l) {
                                view.number3r5l.setVisibility(View.VISIBLE);
                                view.number3r5l.setText(view.exitText);
                            } else if (currentType == R.drawable.ic_lv_manoeuvre_round4l
                                    || currentType == R.drawable.ic_lv_manoeuvre_round4r) {
                                view.number4r4l.setVisibility(View.VISIBLE);
                                view.number4r4l.setText(view.exitText);
                            } else if (currentType == R.drawable.ic_lv_manoeuvre_round8l
                                    || currentType == R.drawable.ic_lv_manoeuvre_round8r) {
                                view.number8r8l.setVisibility(View.VISIBLE);
                                view.number8r8l.setText(view.exitText);
                            }
                        }
                    }
                }

                if (view.nextImage != null) {
                    // The next-manoeuvre image is hidden in HUD mode or when no next type is set.
                    if (!HUD.hudShown && (view.nextManoeuvreType != -1)) {
                        view.nextImage.setImageResource(view.nextManoeuvreType);
                        view.nextImage.setVisibility(View.VISIBLE);
                    } else
                        view.nextImage.setVisibility(View.GONE);
                }
                break;
            case 1:
                MapToolbar mapToolbar = (MapToolbar) target;
                int defaultIndex = MapToolbar.DEFAULT_INDEX;
                // Guards against opening the dialog twice; both flags stay set here.
                if (!mapToolbar.itemClicked) {
                    mapToolbar.suppressClick = true;
                    mapToolbar.itemClicked = true;
                    int index = 0;
                    int typeIndex = 0;
                    // Finds where the selected item's type falls in the iteration order of
                    // itemsByType, so that it can be preselected in the dialog; the last match
                    // wins.
                    for (MapToolbar.Item i : mapToolbar.itemsByType.values()) {
                        if (i.type == mapToolbar.items.get(mapToolbar.selectedIndex).type)
                            index = typeIndex;
                        typeIndex++;
                    }

                    // The selected item's slot, captured for use when the dialog answers later.
                    final int currentIndex = mapToolbar.items.get(mapToolbar.selectedIndex).index;

                    String caption = mapToolbar.getContext().getResources().getString(R.string.panel_setup);
                    Vector<MapToolbar.ItemType> displayedIds = new Vector<MapToolbar.ItemType>();
                    Vector<SingleChoiceIcoDlg.TextAndIcon> displayedItems = new Vector<SingleChoiceIcoDlg.TextAndIcon>();
                    // Labels and types are added in the same order, so a chosen position maps to
                    // its type.
                    for (MapToolbar.Item i : mapToolbar.itemsByType.values()) {
                        displayedItems.add(new SingleChoiceIcoDlg.TextAndIcon(i.label, i.iconRes));
                        displayedIds.add(i.type);
                    }

                    new SingleChoiceIcoDlg(mapToolbar.getContext(), caption, displayedItems, index, new SingleChoiceIcoDlg.onButtonPressed() {
                        @Override
                        public void onItemChosen(int action) {
                            MapToolbar.ItemType cmd = displayedIds.get(action);

                            // A null type at the chosen position removes the item in the captured
                            // slot from both collections.
                            if (cmd == null) {
                                mapToolbar.itemsByType.remove(mapToolbar.items.get(currentIndex).type);
                                mapToolbar.items.remove(currentIndex);
                            } else {
                                // Otherwise, the chosen type's item takes over the captured slot
                                // and replaces what was there.
                                MapToolbar.Item item = mapToolbar.itemsByType.get(cmd);
                                item.index = currentIndex;
                                mapToolbar.items.set(item.index, item);
                            }

                            // The change is saved and the menu is rebuilt after either outcome.
                            mapToolbar.save();
                            mapToolbar.addToMenu();
                        }
                    }).show();
                    // The toolbar is hidden right after the dialog is shown.
                    mapToolbar.hide(false);
                }
                break;
            default:
                ((NearestPOIAlongRouteView)target).setVisibility(View.GONE);
        }
    }
}
