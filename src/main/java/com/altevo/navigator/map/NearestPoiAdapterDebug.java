/*
 * Shows each nearest-POI search result as one debug row with its name, the distance to the POI,
 * the distance from the POI to the destination and the turn distance, each followed by " m". The
 * rows come from the public results field, which NearestPOIAlongRouteView points at its own
 * debugResults list. Clearing or filling that list therefore changes what the adapter reports. The
 * field must be set before the adapter is attached, because getItemCount reads it straight away.
 */
package com.altevo.navigator.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.altevo.navigator.search.RealtimeNearestResult;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

public class NearestPoiAdapterDebug extends RecyclerView.Adapter<NearestPoiAdapterDebug.ViewHolder> {
    /**
     * Read by reference and never copied here, so it must be non-null before RecyclerView asks for
     * the item count.
     */
    public ArrayList<RealtimeNearestResult> results;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_search_nearest_poi_debug, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(!results.isEmpty()){
            holder.nameView.setText(results.get(position).name);
            holder.distanceView.setText(results.get(position).distance + " m");
            holder.distanceToDestView.setText(results.get(position).distanceToDestination + " m");
            holder.turnDistanceView.setText(results.get(position).turnDistance + " m");
            // A negative turn distance tints the row light red, and zero or more gives the
            // near-white colour: -150 gives red, 0 gives white. Both branches set a background
            // because recycled holders keep the colour of their previous row.
            if (results.get(position).turnDistance < 0) holder.containerLayout.setBackgroundResource(R.color.red_light);
            else holder.containerLayout.setBackgroundResource(R.color.white_90);

        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView distanceView;
        public final TextView distanceToDestView;
        public final TextView turnDistanceView;
        public final ConstraintLayout containerLayout;
        public ViewHolder(View view){
            super(view);
            containerLayout = view.findViewById(R.id.container);
            nameView = view.findViewById(R.id.name);
            distanceView = view.findViewById(R.id.distanceToPoi);
            distanceToDestView = view.findViewById(R.id.distancePoiToDestination);
            turnDistanceView = view.findViewById(R.id.distanceToTurnToPoi);
        }
    }
}
