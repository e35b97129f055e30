/*
 * Binds the nearest-POI results shown over the map, one row per result. Each row shows the POI
 * name, the preformatted turn-distance text, a waypoint flag and the POI icon taken from the map's
 * icon cache. NearestPOIAlongRouteView creates this adapter, points results at its nearestResults
 * list and sets listener to an ItemSelectListener. Each bound row also gets a FabClickListener
 * built from this adapter.
 */
package com.altevo.navigator.map;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altevo.navigator.search.RealtimeNearestResult;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

import unnamed.FabClickListener;
import unnamed.ItemSelectListener;

public class NearestPoiAlongRouteOnMapAdapter extends RecyclerView.Adapter<NearestPoiAlongRouteOnMapAdapter.ViewHolder>{
    /**
     * Shared by reference with the owning view's list, so it must be set before the first layout
     * pass.
     */
    public ArrayList<RealtimeNearestResult> results;

    public interface OnListClickListener {
    }

    public ItemSelectListener listener;

    @Override
    public NearestPoiAlongRouteOnMapAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_nearest_poi_route, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NearestPoiAlongRouteOnMapAdapter.ViewHolder holder, int position) {
        RealtimeNearestResult result = results.get(position);
        if(!results.isEmpty()){
            View progress = holder.loadingView;
            TextView distance = holder.distanceView;
            // Every bind hides the loading spinner and shows the distance, so a recycled row never
            // keeps a spinner from its earlier use.
            progress.setVisibility(View.GONE);
            holder.nameView.setText(result.name);

            distance.setVisibility(View.VISIBLE);
            // Set in both directions on every bind, because a recycled holder would otherwise keep
            // the flag of the row it showed before.
            holder.waypointFlagView.setVisibility(result.isWaypoint() ? View.VISIBLE : View.GONE);
            distance.setText(result.turnDistanceText);
            holder.itemView.setOnClickListener(new FabClickListener(this, 10));

            // Icon
            BitmapDrawable icon = Map.getInstance().iconCache.getIcon(result.iconPath);
            // The icon is set when the cache returns one, and cleared otherwise.
            if (icon != null)
                holder.iconView.setImageDrawable(icon);
            else
                holder.iconView.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView distanceView;
        public final TextView nameView;
        public final ProgressBar loadingView;
        public final ImageView iconView;
        public final ImageView waypointFlagView;
        public ViewHolder(View view){
            super(view);

            nameView = view.findViewById(R.id.name);
            distanceView = view.findViewById(R.id.distance);
            loadingView = view.findViewById(R.id.loadingCircle);
            iconView = view.findViewById(R.id.poiIcon);
            waypointFlagView = view.findViewById(R.id.waypointFlag);
        }
    }
}
