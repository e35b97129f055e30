/*
 * Adapts one level of the favourites tree to a list view. The rows are the children of the active
 * group, preceded by a ".." row whenever the active group is not the root. Every row index
 * therefore passes through hasUp() to shift by one, and getItem returns null for the ".." row. The
 * editing methods reorder or re-parent nodes inside the shared Group objects, then call
 * notifyDataSetChanged. onDrop maps a drag from one row to another onto them, and the static
 * getUnusedName picks a free default name for a new node.
 */
package com.altevo.navigator.myplaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevo.navigator.R;
import com.altevo.navigator.myplaces.Favourite.Group;
import com.altevo.navigator.myplaces.Favourite.Type;
import com.altevo.navigator.utils.StringComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FavouritesAdapter extends BaseAdapter {

    /**
     * Kept in the cell's tag so a recycled row skips findViewById.
     */
    private class ViewHolder {
        public ImageView image;
        public TextView text;
    }

    private Context mContext = null;
    private Group   mRoot;
    private Group   mActive;

    private final StringComparator mComparator;
    private boolean mOpenedInNavigateDialog;
    /**
     * Upper bound on the numbered names getUnusedName tries.
     */
    private static final int MAX_TRY = 1000;

    public FavouritesAdapter(Context context, Group root, boolean openedInNavigateDialog) {
        mContext      = context;
        mRoot         = root;
        mActive       = root;
        mComparator = new StringComparator(context);
        mOpenedInNavigateDialog = openedInNavigateDialog;
    }

    /**
     * Changing the level changes the row count and whether the ".." row shows, hence the refresh.
     */
    public void setActive(Group g) {
        mActive = g;
        notifyDataSetChanged();
    }

    public Group getActive() {
        return mActive;
    }

    @Override
    public int getCount() {
        // For example, a subgroup with three children gives four rows, the first being "..".
        return mActive.allChildren().size() + (hasUp() ? 1 : 0);
    }

    @Override
    public Object getItem(int index) {
        if (hasUp()) {
            if (index == 0)
                return null;
            return (Object) mActive.allChildren().get(index - 1);
        } else {
            return (Object) mActive.allChildren().get(index);
        }
    }

    @Override
    public boolean isEmpty() {
        // Counts the ".." row, so an empty subgroup is never reported empty.
        return getCount() == 0;
    }

    public boolean hasUp() {
        return mActive != mRoot;
    }

    /**
     * Only meaningful while hasUp() is true; at the root it makes the root's own parent the active
     * group.
     */
    public Group chdir2parent() {
        setActive(mActive.getParent());
        return mActive;
    }

    public boolean canBeMovedUp(Favourite item){
        return (item.getParent().allChildren().indexOf(item) > 0);
    }

    /**
     * Precondition: canBeMovedUp(item), since at index 0 elementAt(-1) throws. Swaps the item with
     * its previous sibling in the parent's list.
     */
    public void moveUp(Favourite item) {
        Vector<Favourite> children = item.getParent().allChildren();
        int v = children.indexOf(item);
        Favourite aux = children.elementAt(v - 1);
        children.setElementAt(item, v - 1); // set item
        children.setElementAt(aux, v);      // set aux: items are swapped
        notifyDataSetChanged();
    }

    /**
     * Precondition: canBeMovedDown(item). Swaps the item with its next sibling.
     */
    public void moveDown(Favourite item){
        Vector<Favourite> children = item.getParent().allChildren();
        int v = children.indexOf(item);
        Favourite aux = children.elementAt(v + 1);
        children.setElementAt(item, v + 1); //set item
        children.setElementAt(aux, v); //set aux: items are swapped
        notifyDataSetChanged();
    }

    /**
     * The target index is read before removal. In [A,B,C], move(A,C) gives [B,C,A] while move(C,A)
     * gives [C,A,B]. moveTo must share moveFrom's parent, or indexOf gives -1 and add throws.
     */
    public void move(Favourite moveFrom, Favourite moveTo) {
        if ( moveTo == null ) return;
        Vector<Favourite> children = moveFrom.getParent().allChildren();
        int to_inx = children.indexOf(moveTo);
        children.remove(moveFrom);
        children.add(to_inx, moveFrom);
        notifyDataSetChanged();
    }

    public boolean canBeMovedDown(Favourite item){
        Group parent  = item.getParent();
        int best_size = parent.allChildren().size();
        return (parent.allChildren().indexOf(item) < best_size - 1);
    }

    public boolean canBeMovedOutside(Favourite item){
        return (item.getParent() != mRoot);
    }

    /**
     * Requires canBeMovedOutside(item), so the parent has a parent group. The item is appended at
     * the end of that grandparent's list and its parent link is updated to match.
     */
    public void moveOutside(Favourite item){
        Group parent  = item.getParent();
        parent.allChildren().remove(item);
        parent.getParent().allChildren().add(item);
        item.setParent(parent.getParent());
        notifyDataSetChanged();
    }

    /**
     * The item goes to the end of the target's list, and its parent link is changed after the
     * lists.
     */
    public void changeGroup(Favourite item, Group target) {
        item.getParent().allChildren().remove(item);
        target.allChildren().add(item);
        item.setParent(target);
        notifyDataSetChanged();
    }

    /**
     * New groups always go to the end of the root, whatever level is active.
     */
    public void addGroup(String name) {
        Group group = new Group(mRoot);
        group.setName(name);
        mRoot.allChildren().add(group);
        notifyDataSetChanged();
    }

    /**
     * Only unlinks the item from its parent's list; a removed group's children stay inside it and
     * leave the tree with it.
     */
    public void remove(Favourite item){
        Vector<Favourite> children = item.getParent().allChildren();
        children.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        View cell = cv;
        ViewHolder holder = null;

        // Cells with the drawing cache enabled are not reused; a fresh cell is inflated instead.
        if (cell == null || cell.isDrawingCacheEnabled()) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell = li.inflate(R.layout.lv_dnd_image_item, null, false);
            holder = new ViewHolder();
            holder.text = (TextView) cell.findViewById(R.id.text);
            holder.image = (ImageView) cell.findViewById(R.id.image);
            cell.setTag(holder);
        } else {
            holder = (ViewHolder) cell.getTag();
        }

        boolean is_dir;
        if (hasUp() && (position == 0)) {
            is_dir = true;
            holder.text.setText("..");
        } else {
            Favourite item = (Favourite) getItem(position);
            is_dir = (item.type() == Type.Group);
            holder.text.setText(item.getName());
        }

        // Before setting ImageDrawable set also bounds otherwise it might not be shown.
        Drawable icon = mContext.getResources().getDrawable(
                is_dir ? R.drawable.ic_folder_48dp : R.drawable.ic_marker_48dp);
        // Bounds use the image view's current size, which is zero before its first layout pass.
        icon.setBounds(0, 0, holder.image.getWidth(), holder.image.getHeight());

        holder.image.setImageDrawable(icon);

        return cell;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift on every reorder, so they are declared unstable.
        return false;
    }

    /**
     * Dragging the ".." row does nothing, because getItem returns null for it. Dropping onto ".."
     * leaves the target null: a Place then moves up one level, and a Group stays where it is. A
     * Place dropped on another Place takes that Place's position, and one dropped on a Group goes
     * inside it. A Group only changes its position among its siblings, even when dropped on
     * another Group.
     */
    public void onDrop(int from, int to) {
        Object fromObj = (Object) getItem(from);
        Object toObj = ((hasUp() && (to == 0)) ? null : (Object) getItem(to));
        if (!(fromObj instanceof Favourite))
            return;
        Favourite f  = (Favourite) fromObj;
        Favourite f2 = (toObj instanceof Favourite) ? (Favourite) toObj : null;
        //Groups need a target item to be dropped on
        if (f == null || (f.type() == Type.Group) && f2 == null)
            return;
        switch (f.type()) {
            case Group: //groups can be moved just around the items in the given level
                move(f,f2);
                break;
            case Place:
                if (f2 == null )
                    moveOutside(f);
                else if (f2.type() == Type.Place)
                    move(f,f2);
                else
                    changeGroup(f,(Group)f2);
                break;
        }
    }

    /**
     * Every row except ".." can be dragged.
     */
    public boolean isSuitableForDrag(int position) {
        if (hasUp() && (position == 0))
            return false;// '..'
        else
            return true;
    }

    public Group getSelectedGroup() {
        return mActive;
    }

    public void sort(final boolean sortAscending) {
        // Sorts only the active level, in place. Ascending puts all groups before places and
        // descending puts places first. Within each kind, names are ordered by mComparator, given
        // !sortAscending as its flag.
        Collections.sort(mActive.allChildren(), new Comparator<Favourite>() {
            public int compare(Favourite val1, Favourite val2) {
                return ((val1.type() == Type.Group) && (val2.type() == Type.Place)) ? (sortAscending ? -1 : 1) :
                        ((val1.type() == Type.Place) && (val2.type() == Type.Group)) ? (sortAscending ? 1 : -1) :
                                mComparator.compare(val1.getName(), val2.getName(), !sortAscending);
            }
        });
        // Notify of data changed
        notifyDataSetChanged();
    }

    // Static method to get unused name
    public static String getUnusedName(Type type, Group group, Context context) {

        // Without a context no string resource can be read, so an empty name comes back.
        if (context == null)
            return "";

        //no root group => return default value
        String candidate = type == Type.Place? context.getString(R.string.myplaces_new_place) : context.getString(R.string.myplaces_new_group);
        if (group == null)
            return candidate;

        int counter = 0;
        boolean exists = nameExists(candidate, group);
        // Tries "base 1", "base 2" and so on, where base is the new-place or new-group string.
        // With "base" and "base 1" taken, the result is "base 2". After MAX_TRY tries, the last
        // candidate is returned even if it is still in use.
        while (exists && counter < MAX_TRY) {
            candidate = type == Type.Place? (context.getString(R.string.myplaces_new_place) + " " + ++counter) :
                    (context.getString(R.string.myplaces_new_group) + " " + ++counter);
            exists = nameExists(candidate, group);
        }
        return candidate;
    }

    /**
     * Checks the group's children and, for each child group, that group's own children; deeper
     * levels are not searched. Names must match exactly, case included.
     */
    private static boolean nameExists(String name, Group root) {
        if (root == null)
            return false;
        Vector<Favourite> children = root.allChildren();
        for (int i = 0; i < children.size(); i++) {
            Favourite child = children.get(i);
            String child_name = child.getName();
            if (child_name.compareTo(name) == 0)
                return true;
            if (child.type() == Type.Group) {
                for (int i_rel_subgr = 0; i_rel_subgr < child.asGroup().allChildren().size(); ++i_rel_subgr) {
                    child_name = child.asGroup().allChildren().get(i_rel_subgr).getName();
                    if (child_name.compareTo(name) == 0)
                        return true;
                }
            }
        }
        return false;
    }

}
