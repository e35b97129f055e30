/*
 * Shows the children of the current group in a RecyclerView, adding a ".." row at position 0
 * whenever the current group is not the root. Because of that row, getItem, getItemCount and
 * onItemMove shift adapter positions by one against the items list. Filtering replaces items with
 * a flat list of matches gathered recursively from the whole tree, and clearing the filter goes
 * back to the root. One selectedItems list is changed by taps in move mode, by selection mode, by
 * filtering, and by moveSelectedTo and deleteSelected, which also edit the tree itself. Clicks and
 * long clicks are passed to an OnAdapterListener.
 */
package com.altevo.navigator.myplaces;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.utils.ItemTouchHelperAdapter;
import com.altevo.navigator.utils.StringComparator;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public abstract class SearchableDraggableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    public OnAdapterListener listener;
    public StringComparator comparator;
    public Context context;
    public SearchableDraggableItem.Group rootGroup;
    /**
     * hasBackEntry compares this to rootGroup by reference, so it must point at the very root
     * object to hide the ".." row.
     */
    public SearchableDraggableItem.Group currentGroup;
    /**
     * contains and remove work through equals, but onBindViewHolder highlights rows by name.
     */
    public final ArrayList<SearchableDraggableItem> selectedItems = new ArrayList<>();
    /**
     * Holds either a group's own children list, which is shared with the tree so edits change the
     * tree, or a separate list of filter matches.
     */
    public ArrayList<SearchableDraggableItem> items;
    public boolean selectionMode = false;
    /**
     * Starts empty; setFilter compares the new text's length with this value to decide between a
     * reset and a narrowed search.
     */
    public String filterText = "";
    public boolean showMoveButtons = false;

    /**
     * Prepends the names of all parent groups, separated by a backslash.
     */
    public static String buildPath(String path, SearchableDraggableItem item) {
        // Works upward one parent per call until it reaches an item with no parent or a parent
        // with a null name. For an item in group "B" inside group "A": "" becomes "\B", then
        // "\A\B".
        StringBuilder sb = new StringBuilder(path);
        if (item.parent != null) {
            if (item.parent.name != null) {
                sb.insert(0, "\\" + item.parent.name);
                path = sb.toString();
                item = item.parent;
                path = buildPath(path, item);
            }
        }
        return path;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (hasBackEntry()) {
            // Nothing may be dropped onto the ".." row.
            if (toPosition == 0) {
                return;
            }
        }
        SearchableDraggableItem item = getItem(fromPosition);
        items.remove(item);
        // The item is removed before it is inserted, and toPosition is turned into an items index.
        // With a back row, moving from 3 to 1 takes items[2] and inserts it at index 0.
        items.add(toPosition - (hasBackEntry() ? 1 : 0), item);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    public SearchableDraggableItem getItem(int position) {
        // inside a subgroup position 0 is the ".." entry
        if (hasBackEntry()) {
            if (position == 0) {
                // The ".." row has no item, so callers must handle null.
                return null;
            } else {
                return items.get(position - 1);
            }
        } else {
            return items.get(position);
        }
    }

    public boolean hasBackEntry() {
        return currentGroup != rootGroup;
    }

    public void moveSelectedTo(int position) {
        // The row at position must be a group or the cast fails. For the ".." row getItem gives
        // null, so the target becomes the group above the first selected item's parent.
        SearchableDraggableItem.Group to = (SearchableDraggableItem.Group) getItem(position);
        if (hasBackEntry()) {
            if (position == 0) {
                to = selectedItems.get(0).parent.parent;
            }
        }
        for (SearchableDraggableItem item : selectedItems) {
            // Each item leaves its old parent's children before it is appended to the target and
            // its parent link is updated.
            item.parent.children.remove(item);
            to.children.add(item);
            item.parent = to;
        }
        clearSelection();
    }

    public static String createUniqueName(SearchableDraggableItem.Type type, SearchableDraggableItem.Group target, Context context) {
        // With no context "" is returned. Ordinal 0 uses the new-group text, 1 the new-place text,
        // and any other type the new-set text.
        if (context == null) return "";
        String name = (type.ordinal() == 0) ? context.getString(R.string.myplaces_new_group) : (type.ordinal() == 1) ? context.getString(R.string.myplaces_new_place) : context.getString(R.string.rtginfo_save_new_set);
        if (target == null) return name;
        boolean nameExists = SearchableDraggableAdapter.containsName(name, target);
        int loopCount = 0;
        // Numbers are added to the name until it is free anywhere in target's subtree. If "X" and
        // "X 1" are taken, "X 2" is returned. After 1000 tries the last candidate is returned even
        // if it is taken.
        while (nameExists && loopCount < 1000) {
            loopCount++;
            name = ((type.ordinal() == 0) ? context.getString(R.string.myplaces_new_group) : (type.ordinal() == 1) ? context.getString(R.string.myplaces_new_place) : context.getString(R.string.rtginfo_save_new_set)) + " " + loopCount;
            nameExists = SearchableDraggableAdapter.containsName(name, target);
        }
        return name;
    }

    /**
     * Searches the group and all its subgroups for an item with the given name.
     */
    public static boolean containsName(String name, SearchableDraggableItem.Group target) {
        if (target == null) return false;
        for (int i = 0; i < target.children.size(); i++) {
            SearchableDraggableItem item = target.children.get(i);
            // Names must match exactly and case-sensitively. Each group's own name is checked
            // before its children, depth first.
            if (item.name.compareTo(name) == 0) return true;
            if (item.type == SearchableDraggableItem.Type.Group) {
                if (SearchableDraggableAdapter.containsName(name, (SearchableDraggableItem.Group) item)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // One extra row for the ".." entry inside a subgroup.
        return items.size() + (hasBackEntry() ? 1 : 0);
    }

    /**
     * Remove the selected items
     */
    public void deleteSelected() {
        for (SearchableDraggableItem item : selectedItems) {
            // Items are removed from their parents in the tree as well as from items, which may be
            // a filter result list.
            item.parent.children.remove(item);
        }
        items.removeAll(selectedItems);
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void setFilter(String filterText) {
        // Blank text (empty or only spaces) resets to the root only when it is shorter than the
        // stored filter, which happens when characters are deleted. Going from "" to " " changes
        // nothing, and the stored filter stays "".
        if (filterText.toString().trim().isEmpty()) {
            if (filterText.toString().length() < this.filterText.length()) {
                currentGroup = rootGroup;
                items = rootGroup.children;
                this.filterText = filterText;
                notifyDataSetChanged();
            }
        } else {
            ArrayList matches;
            ArrayList originalSearchSet;
            matches = new ArrayList();
            // a filter that extends the previous one only narrows the previous result
            originalSearchSet = items;
            // The root is searched again unless the new text is longer than the old one and
            // contains it. "ber" after "be" searches only the previous matches, while "bx" after
            // "ber" starts again from the root.
            if ((this.filterText == null) || (currentGroup == null) || (filterText.length() <= this.filterText.length()) || !filterText.toString().contains(this.filterText)) {
                originalSearchSet = rootGroup.children;
            }
            collectMatches(filterText.toString(), originalSearchSet, matches);
            this.filterText = filterText;
            items = matches;
            // In move mode, selected items that are no longer shown are dropped, and the new count
            // is reported.
            if (showMoveButtons) {
                ListIterator iter = selectedItems.listIterator();
                while (iter.hasNext()) {
                    if (!items.contains(iter.next())) iter.remove();
                }
                listener.onSelectionCountChanged(selectedItems.size());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Adds every item whose name contains all words of the filter, searching subgroups recursively.
     */
    public static void collectMatches(String filterText, List searchSet, ArrayList matches) {
        for (SearchableDraggableItem item : (List<SearchableDraggableItem>) searchSet) {
            String itemName = StringComparator.normalize(item.name);

            boolean matchAllWords = true;
            // Words are split on single spaces and normalised with StringComparator. An item
            // matches only if its normalised name contains every word.
            String[] parts = filterText.split(" ");
            for (int i = 0; i < parts.length; i++) parts[i] = StringComparator.normalize(parts[i]);
            for (String s : parts) {
                if (!itemName.contains(s)) {
                    matchAllWords = false;
                    break;
                }
            }
            if (matchAllWords) {
                // The contains check stops an item reached twice from being added twice.
                if (!matches.contains(item)) matches.add(item);
            }

            // A group is both tested itself and searched inside, so a group and its children can
            // appear in the results together.
            if (item.type == SearchableDraggableItem.Type.Group) {
                SearchableDraggableAdapter.collectMatches(filterText, ((SearchableDraggableItem.Group) item).children, matches);
            }
        }
    }

    public void toggleSelectionMode() {
        // Switching on selects every non-group item in the current list, and switching off
        // deselects them. Groups and items not in the current list are left as they are.
        selectionMode = !selectionMode;

        for (SearchableDraggableItem item : items) {
            if (item.type != SearchableDraggableItem.Type.Group) {
                if (selectedItems.contains(item) && !selectionMode) {
                    selectedItems.remove(item);
                } else if (!selectedItems.contains(item) && selectionMode) {
                    selectedItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    //========== RECYCLE VIEW ADAPTER ==========

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an item's id changes when rows move.
        return position;
    }

    /**
     * Will bind the data (in the {@link #items} variable)
     * to the recycler view (when needed)
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder myHolder = (ViewHolder) holder;
        // Theme colours are taken from the static MapActivity.instance on every bind.
        int accentColor = MapActivity.instance.resolveThemeAttribute(R.attr.colorAccent);

        SearchableDraggableItem searchableDraggableItem = getItem(position);

        boolean isActivated = false;
        if (searchableDraggableItem != null) {
            for (SearchableDraggableItem item : selectedItems) {
                // Selection is found by name, so every shown item sharing a selected item's name
                // is highlighted too.
                if (Objects.equals(item.name, searchableDraggableItem.name)) {
                    isActivated = true;
                    break;
                }
            }
        }

        boolean isGroup;
        boolean isFavourite;
        View moveButton = myHolder.moveButton;
        TextView titleView = myHolder.titleView;
        TextView pathView = myHolder.pathView;

        // The ".." row is shown as an unselected group with no path. In move mode it shows the
        // move button so items can be moved up a level.
        if (hasBackEntry() && position == 0) {
            isGroup = true;
            isFavourite = false;
            titleView.setText("..");
            pathView.setText("");
            myHolder.itemView.setActivated(false);
            if (showMoveButtons) {
                moveButton.setVisibility(View.VISIBLE);
            } else {
                moveButton.setVisibility(View.GONE);
            }
        } else {
            isGroup = searchableDraggableItem.type == SearchableDraggableItem.Type.Group;
            isFavourite = searchableDraggableItem.type == SearchableDraggableItem.Type.Place;

            if (showMoveButtons) {
                if (isGroup) {
                    moveButton.setVisibility(View.VISIBLE);
                } else {
                    moveButton.setVisibility(View.GONE);
                }
            } else {
                moveButton.setVisibility(View.GONE);
            }

            titleView.setText(searchableDraggableItem.name);
            if ((filterText != null) && (filterText.length() > 0)) {
                // While a filter is active, rows come from many groups, so each one shows its
                // group path.
                pathView.setText(buildPath("", searchableDraggableItem));
            } else {
                pathView.setText("");
            }

            if (isGroup && isActivated) {
                // A selected group hides its move button with INVISIBLE, which keeps the button's
                // space in the layout.
                moveButton.setVisibility(View.INVISIBLE);
            }

            myHolder.itemView.setActivated(isActivated);
        }

        // Groups get a folder icon, places a marker, and every other type the grey route icon.
        Drawable icon = context.getDrawable(isGroup ? R.drawable.ic_folder_48dp : isFavourite ? R.drawable.ic_marker_48dp : R.drawable.ic_route_grey_48dp);
        ImageView iconView = myHolder.iconView;
        icon.setBounds(0, 0, iconView.getWidth(), iconView.getHeight());
        if (isActivated) {
            titleView.setTextColor(accentColor);
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
            icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        } else {
            titleView.setTextColor(MapActivity.instance.resolveThemeAttribute(R.attr.foreground));
            titleView.setTypeface(null, Typeface.NORMAL);
            icon.mutate().setColorFilter(null);
        }
        iconView.setImageDrawable(icon);
    }

    /**
     * Will set the ui for the recycler view (when needed)
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lv_dnd_image_item, parent, false);
        return new ViewHolder(view, listener);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public static final int DEFAULT_INDEX = 0;
        public final ImageView iconView;
        public final TextView titleView;
        public final TextView pathView;
        public final ImageButton moveButton;
        public final OnAdapterListener listener;

        public ViewHolder(View v, OnAdapterListener adapterListener) {
            super(v);
            titleView = v.findViewById(R.id.text);
            iconView = v.findViewById(R.id.image);
            pathView = v.findViewById(R.id.path);
            moveButton = v.findViewById(R.id.move);
            // The move button's listener gets this holder so it can reach the holder's position.
            moveButton.setOnClickListener(new MoveButtonListener(this));

            listener = adapterListener;
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // Outside move mode every tap, including one on the ".." row, goes straight to the
            // listener with the raw adapter position.
            if (!showMoveButtons) {
                listener.onItemClick(getBindingAdapterPosition());
                return;
            }

            // In move mode a tap on the ".." row selects nothing.
            if (getBindingAdapterPosition() == 0) if (hasBackEntry()) return;

            String id = getItem(getBindingAdapterPosition()).name;

            SearchableDraggableItem temp = null;

            // An empty name skips the toggle, but the count is still reported and the row redrawn.
            if (!id.isEmpty()) {
                // the last shown item with this name is toggled
                for (SearchableDraggableItem loop : items) {
                    if (loop.name.equals(id)) temp = loop;
                }
                if (selectedItems.contains(temp)) {
                    selectedItems.remove(temp);
                } else {
                    selectedItems.add(temp);
                }
            }
            listener.onSelectionCountChanged(selectedItems.size());

            notifyItemChanged(getBindingAdapterPosition());
        }

        @Override
        public final boolean onLongClick(View view) {
            getBindingAdapterPosition();
            listener.onItemLongClick();
            // Returning true consumes the long click, so no normal click follows it.
            return true;
        }
    }

    public interface OnAdapterListener {
        /**
         * The position counts the ".." row when it is shown; getItem turns it into an item.
         */
        void onItemClick(int position);

        void onItemLongClick();

        public void onItemAction(int action);

        void onSelectionCountChanged(int count);
    }
}
