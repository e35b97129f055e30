/*
 * Binds nearest-POI results into a dialog list where each row has a name, detail text, an icon and
 * a tinted action button. Rows split on isWaypoint. A waypoint row hides both distances, their
 * icons and the fork images, shows a waypoint tag and labels the button for deleting the waypoint.
 * Any other row shows the distances and labels the button for setting a waypoint. Both results and
 * context must be set before binding.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.altevo.navigator.search.RealtimeNearestResult;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

import unnamed.BuyClickListener;

public class NearestPoiRouteDialogAdapter extends RecyclerView.Adapter<NearestPoiRouteDialogAdapter.ViewHolder> {

    /**
     * Holds the callbacks for waypoint toggling and item clicks. This adapter only stores it, and
     * each row's click listener is handed the adapter.
     */
    public NearestPoiRouteDialogAdapter.OnListItemClickListener itemClickListener;
    /**
     * Resolves the button tint on each bind, so it must be non-null before the list is shown.
     */
    public Context context;
    public ArrayList<RealtimeNearestResult> results;

    @Override
    public NearestPoiRouteDialogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_dialog_nearest_poi_along_route_button, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NearestPoiRouteDialogAdapter.ViewHolder holder, int position) {
        ArrayList<RealtimeNearestResult> results = this.results;
        if(!results.isEmpty()){
            RealtimeNearestResult result = results.get(position);
            TextView nameTxt = holder.nameView;
            TextView distanceToTurn = holder.turnDistanceView;
            TextView distance = holder.distanceView;

            nameTxt.setText(result.name);
            distance.setText(result.distanceText);
            // Each visibility is set for both cases because holders are recycled between waypoint
            // and non-waypoint rows. A waypoint row shrinks to the tag, name, detail and button.
            distance.setVisibility(result.isWaypoint() ? View.GONE : View.VISIBLE);
            holder.forkImagesLayout.setVisibility(result.isWaypoint() ? View.GONE : View.VISIBLE);
            holder.distanceIconView.setVisibility(result.isWaypoint() ? View.GONE : View.VISIBLE);
            distanceToTurn.setVisibility(result.isWaypoint() ? View.GONE : View.VISIBLE);
            distanceToTurn.setText(result.turnDistanceText);
            holder.wptTagView.setVisibility(result.isWaypoint() ? View.VISIBLE : View.GONE);
            holder.detailView.setText(result.detail);
            holder.actionButton.setText(result.isWaypoint() ? R.string.rtginfo_delete_waypoint : R.string.set_as_waypoint);
            // Each bind installs a fresh listener holding this row's result, so a recycled holder
            // never acts on the result it showed earlier.
            holder.itemView.setOnClickListener(new BuyClickListener(2, this, result));

            // Icon
            BitmapDrawable icon = Map.getInstance().iconCache.getIcon(result.iconPath);
            if (icon != null)
                holder.imageView.setImageDrawable(icon);
            else
                holder.imageView.setImageDrawable(null);
        }
        // Waypoint rows get the error colour and other rows the green, which keeps the button
        // colour in step with the delete or set label chosen above.
        int waypointColor = (results.get(position).isWaypoint() ? R.color.design_default_color_error : R.color.quantum_googgreen900);
        // mutate() gives this row's background its own drawable state, so tinting one row does not
        // recolour other rows that share the same background resource.
        holder.buttonContainer.getBackground().mutate().setTint(context.getColor(waypointColor));
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView detailView;
        public final TextView distanceView;
        public final ImageView imageView;
        public final TextView actionButton;
        public final TextView turnDistanceView;
        public final TextView wptTagView;
        public final ConstraintLayout buttonContainer;
        public final ConstraintLayout forkImagesLayout;
        public final ImageView distanceIconView;
        public ViewHolder(View view){
            super(view);

            nameView = view.findViewById(R.id.poiName);
            distanceView = view.findViewById(R.id.poiDistance);
            wptTagView = view.findViewById(R.id.wptTag);
            imageView = view.findViewById(R.id.poiImage);
            detailView = view.findViewById(R.id.poiDetail);
            buttonContainer = view.findViewById(R.id.buttonContainer);
            actionButton = view.findViewById(R.id.button);
            turnDistanceView = view.findViewById(R.id.distanceToTurnToPoi);
            forkImagesLayout = view.findViewById(R.id.forkImages);
            distanceIconView = view.findViewById(R.id.distanceToPoiImg);


        }
    }


    // Click listener for items in the list.
    public interface OnListItemClickListener
    {
        void onWaypointToggle(RealtimeNearestResult item);

        void onItemClick(RealtimeNearestResult item);
    }
}
