package com.altevo.navigator.myplaces;

import java.util.ArrayList;

/**
 * One entry of the My Places trees: a group, a favourite place or a planned route. The favourites
 * tree is kept by FavouritesManager; the routes tree is built from the stored route names by
 * MyRoutesRecyclerAdapter. Coordinates are in 1/3,600,000 of a degree.
 */
public class SearchableDraggableItem {
    /** The order is fixed: createUniqueName picks the default name by ordinal. */
    public enum Type {
        Group,
        Place,
        Route
    }

    public String name;
    public Type type;
    /** The group that holds this item; null for a root group. */
    public Group parent;
    /** Planned routes: the route's stored name ("!#FOLDER <n> <name>", "!#IN <n> <name>" or plain). */
    public String path;
    /** Planned routes: the folder number of a group or of the group holding a route; null at the top level. */
    public Integer index;

    public SearchableDraggableItem(Type type, Group parent) {
        this.type = type;
        this.parent = parent;
    }

    public static class Group extends SearchableDraggableItem {
        public ArrayList<SearchableDraggableItem> children = new ArrayList<>();
        /** The same list as children. */
        public ArrayList<SearchableDraggableItem> items = children;

        public Group(Group parent) {
            super(Type.Group, parent);
        }
    }

    public static class FavouritePlace extends SearchableDraggableItem {
        public int latitude;
        public int longitude;
        /** Metres. */
        public double elevation;

        public FavouritePlace(Group parent) {
            super(Type.Place, parent);
        }
    }

    public static class Route extends SearchableDraggableItem {
        public Route(Group parent) {
            super(Type.Route, parent);
        }

        /**
         * Appends a route shown as displayName and stored under path to the group.
         */
        public static Route addToGroup(Group group, String displayName, String path) {
            Route route = new Route(group);
            route.name = displayName;
            route.path = path;
            if (group != null) {
                route.index = group.index;
                group.children.add(route);
            }
            return route;
        }
    }
}
