/*
 * Keeps an ordered list of vehicle profiles, each with a title, a key and a vehicle type, and maps
 * vehicle types to drawable icons. addVehicle derives a fresh key from the type name and a
 * counter, checks it with hasKey, then passes it to addItem, which turns the integer type back
 * into an enum through fromIndex. Lookups and removal work by list position or by key. The list
 * field is public, so callers such as the fragment sort and read it directly.
 */
package com.altevo.navigator.vehiclesmanager;

import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

public class Vehicles {

    // vehicle type
    public enum VehicleType {
        EVtUndefined, EVtCar, EVtTruck, EVtPedestrian, EVtBus, EVtBicycle, EVtMotorhome, EVtMotorcycle;
        /**
         * Maps an integer back to a type in the same order as the constants, so for these eight
         * constants it agrees with ordinal(); any value outside 0..7, such as -1 or 8, falls back
         * to EVtUndefined.
         */
        public static VehicleType fromIndex(int i) {
            if (i == 0) return EVtUndefined;
            else if (i == 1) return EVtCar;
            else if (i == 2) return EVtTruck;
            else if (i == 3) return EVtPedestrian;
            else if (i == 4) return EVtBus;
            else if (i == 5) return EVtBicycle;
            else if (i == 6) return EVtMotorhome;
            else if (i == 7) return EVtMotorcycle;
            else return EVtUndefined;
        }
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing Vehicles object; addItem
     * creates them from inside this class.
     */
    public class VehicleParams {
        public String title; // name of the vehicle
        public String key; // unique key identifying the profile
        public VehicleType type; // type of the vehicle (car, truck etc.)
    }

    public interface VehicleUpdateListener {
        void onVehiclesUpdated();
    }


    /**
     * Starts empty; addItem and getVehicleCount also cope with it being set to null from outside.
     */
    public Vector<VehicleParams> vehicleParams = new Vector<>();


    // Add item to the list.
    // @param szValue - unique key identifying the profile
    public void addItem(String szTitle, String szValue, int nVehicleType) {
        if (vehicleParams==null) vehicleParams = new Vector<>();
        VehicleParams vp = new VehicleParams();
        vp.title = szTitle;
        vp.key = szValue;
        // A type.ordinal() value from addVehicle comes back here as the same constant.
        vp.type =VehicleType.fromIndex(nVehicleType);
        vehicleParams.add(vp);
    }


    // Add a vehicle under a new unique key.
    public void addVehicle(String szTitle, VehicleType type) {
        // The counter starts at the current count and rises until the key is unused; for example,
        // with two vehicles a new truck first tries EVtTruck_2, and if that key is taken,
        // EVtTruck_3 and so on.
        int n = getVehicleCount();
        String key;
        do {
            key = type.name() + "_" + (n++);
        } while (hasKey(key));
        addItem(szTitle, key, type.ordinal());
    }

    /**
     * Linear scan over every profile comparing keys with equals, so matching is case-sensitive.
     */
    boolean hasKey(String szValue) {
        for (int i = 0; i < getVehicleCount(); i++)
            if (getVehicleParams(i).key.equals(szValue)) return true;
        return false;
    }


    // Get count of items.
    public final int getVehicleCount() {
        return vehicleParams != null ? vehicleParams.size() : 0;
    }


    // icon id for the vehicle
    public static int getVehicleIconRes(VehicleType nVehicleType) {
        // -1 is returned if no case matches, and the adapter checks for it before loading a
        // drawable.
        int iconRes = -1;
        switch (nVehicleType) {
            case EVtCar:
                iconRes = R.drawable.ic_directions_car_black_36dp;
                break;
            case EVtTruck:
                iconRes = R.drawable.ic_local_shipping_black_36dp;
                break;
            case EVtPedestrian:
                iconRes = R.drawable.ic_directions_walk_black_36dp;
                break;
            case EVtBus:
                iconRes = R.drawable.ic_directions_bus_black_36dp;
                break;
            case EVtBicycle:
                iconRes = R.drawable.ic_directions_bike_black_36dp;
                break;
            case EVtMotorhome:
                iconRes = R.drawable.ic_directions_caravan_36dp;
                break;
            case EVtMotorcycle:
                iconRes = R.drawable.ic_directions_motorcycle_black_36dp;
                break;
            case EVtUndefined:
                // Undefined gets an empty drawable rather than -1, so the adapter still sets an
                // image.
                iconRes = R.drawable.empty;
                break;
        }

        return iconRes;
    }

    public static int getProfileIconRes() {
        int iconRes = -1;
        // The type comes from the shared profile rather than a parameter, and the white icon
        // variants are used; undefined maps to a navigation icon instead of an empty one.
        Vehicles.VehicleType vt = VehiclesProfile.getInstance().vehicleType;
        switch (vt){
            case EVtUndefined:
                iconRes = R.drawable.ic_navigation_white_24dp;
                break;
            case EVtCar:
                iconRes = R.drawable.ic_directions_car_white_36dp;
                break;
            case EVtTruck:
                iconRes = R.drawable.ic_local_shipping_white_36dp;
                break;
            case EVtPedestrian:
                iconRes = R.drawable.ic_directions_walk_white_36dp;
                break;
            case EVtBus:
                iconRes = R.drawable.ic_directions_bus_white_36dp;
                break;
            case EVtBicycle:
                iconRes = R.drawable.ic_directions_bike_white_36dp;
                break;
            case EVtMotorhome:
                iconRes = R.drawable.ic_directions_caravan_white_36dp;
                break;
            case EVtMotorcycle:
                iconRes = R.drawable.ic_directions_motorcycle_white_36dp;
                break;
        }
       return iconRes;
    }


    // Get vehicle parameters according to the given position.
    public final VehicleParams getVehicleParams(int nPosition) {
        VehicleParams vp = null;
        // A position past the end yields null instead of throwing.
        if (nPosition < vehicleParams.size()) {
            vp = vehicleParams.get(nPosition);
        }
        return vp;
    }


    // Remove vehicle from the list.
    // @param szValue - unique key identifying the profile
    public final void removeVehicle(String szValue) {
        if (vehicleParams==null) return;

        /* return if value is not in the list */
        boolean bFound = false;
        int i;
        // Stops at the first matching key, leaving i at its index, so only that one entry is
        // removed.
        for (i=0; i<vehicleParams.size(); i++) {
            if (vehicleParams.get(i).key.equals(szValue)) {
                bFound = true;
                break;
            }
        }
        // An unknown key leaves the list unchanged.
        if (!bFound) return;

        vehicleParams.remove(i);
    }
 }
