/*
 * Supplies the rows of the vehicle grid from a list of VaItem entries that the fragment clears and
 * fills directly through the public items field. getView builds one of two row layouts by item
 * type: profile and setting rows show the name, a tinted background when the name equals
 * selectedName, and, for profiles, a type icon tinted with the theme's foreground colour. Divider
 * rows show a caption kept in a view holder. Item ids are simply the positions.
 */
package com.altevo.navigator.vehiclesmanager;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

public class VehiclesManagerAdapter extends BaseAdapter {
    public final FragmentActivity activity;
    /**
     * Raw Vector of VaItem objects; getItem and getView cast each entry to VaItem.
     */
    public final Vector items = new Vector();
    /**
     * Compared by exact string equality with each row's name to decide which row is highlighted.
     */
    public String selectedName;

    public interface VehiclesManagerAdapterListener{

    }

    public VehiclesManagerAdapter(FragmentActivity a) {
        activity = a;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return (VaItem) items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        TextView label;
        ImageView image;
        VaItem ai = (VaItem)items.get(i);
        if (ai != null && ai.itemType != null) {

            switch (ai.itemType) {
                case PROFILE:
                case SETTING:
                    if (view == null)
                        view = activity.getLayoutInflater().inflate(R.layout.lv_single_choice_image_item, null, true);
                    label = view.findViewById(android.R.id.text1);
                    image = view.findViewById(R.id.image);
                    label.setText(ai.name);
                    ConstraintLayout vp = view.findViewById(R.id.parent);
                    if (ai.name.compareTo(selectedName) == 0)
                    {
                        // The accent colour from the map activity's theme, with alpha 50 out of
                        // 255, gives a faint highlight.
                        int c = MapActivity.instance.resolveThemeAttribute(R.attr.colorAccent);
                        vp.setBackgroundColor(ColorUtils.setAlphaComponent(c,50));
                    }
                    else
                        vp.setBackgroundColor(activity.getColor(android.R.color.transparent));
                    // Clears an icon left over from a recycled row before a new one may be set.
                    if (ai.itemType == VaItem.ItemType.PROFILE)
                        image.setImageDrawable(null);
                    if (ai.itemType == VaItem.ItemType.PROFILE && ai.vehicleType != null) {
                        int iconRes = Vehicles.getVehicleIconRes(ai.vehicleType);
                        // -1 means no drawable is mapped, so the image stays empty.
                        if (iconRes != -1) {
                            Drawable d = activity.getResources().getDrawable(iconRes);
                            TypedValue typedValue = new TypedValue();
                            Resources.Theme theme = MapActivity.instance.getTheme();
                            // Resolves the foreground attribute so the icon colour follows the
                            // current theme; SRC_IN keeps the icon's shape and replaces its
                            // colour.
                            theme.resolveAttribute(R.attr.foreground, typedValue, true);
                            d.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);
                            image.setImageDrawable(d);
                        }
                    }
                    break;
                case DIVIDER:
                    // The holder is stored under its own tag id, so it doesn't clash with other
                    // tags on the view.
                    RoadRestrictionsAdapter.DividerViewHolder holder;
                    if (view == null) {
                        view = activity.getLayoutInflater().inflate(R.layout.lv_divider, null, true);
                        holder = new RoadRestrictionsAdapter.DividerViewHolder();
                        holder.caption = view.findViewById(R.id.caption);
                        view.setTag(R.id.rra_divider, holder);
                    } else
                        holder = (RoadRestrictionsAdapter.DividerViewHolder) view.getTag(R.id.rra_divider);
                    holder.caption.setText(ai.name);
                    break;
            }
        }
        // If the item or its type is null, the incoming view is returned unchanged, which may be
        // null.
        return view;
    }
}
