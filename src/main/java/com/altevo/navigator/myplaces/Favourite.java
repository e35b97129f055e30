/*
 * Models a tree of saved places: Group nodes hold an ordered Vector of children, and Place nodes
 * hold coordinates and elevation. Each node also keeps a link to its parent group. The parent link
 * and the child list are separate, so code that moves a node must update both. The static helpers
 * build a Place, attach it to a group and then save the application's favourites.
 */
package com.altevo.navigator.myplaces;

import com.altevo.navigator.NavigatorApplication;

import java.util.Vector;

public abstract class Favourite
{
	public enum Type
	{
		Group,
		Place,
	}

	private String mName;
	private Type   mType;
	private Group  mParent;

    /**
     * The type never changes after construction, so type() is what decides whether asGroup or
     * asPlace may be called.
     */
    public Favourite(Type type, Group parent) {
    	mType   = type;
    	mParent = parent;
    }
    
    public Group getParent() {
		return mParent;
	}
	
    public void setParent(Group newparent) {
		this.mParent = newparent;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public Type type() {
        return mType;
    }

    /**
     * Unchecked cast: called on a Place it throws ClassCastException, so check type() first.
     */
    public Group asGroup() {
    	return (Group)this;
    }
    
    public Place asPlace() {
    	return (Place)this;
    }

    public static class Group extends Favourite
    {
    	private Vector<Favourite> mChildren;
    	
        public Group(Group parent) {
            super(Type.Group, parent);
            mChildren = new Vector < Favourite > ();
        }

      	public Vector<Favourite> allChildren() {
        	return mChildren;
        }        
      	
        /**
         * Returns a new array of only the direct child groups, in list order; places and deeper
         * groups are left out.
         */
        public Group [] groups() {
        	Vector<Group> res = new Vector<Group> (mChildren.size());
        	for (Favourite item : mChildren) {
        		if ( item.type() == Type.Group ) {
        			res.add(item.asGroup());
        		}
        	}
            return res.toArray( new Group[0]);
        }       
    }

    public static class Place extends Favourite
    {
        /**
         * Coordinates are ints in units of 1/3,600,000 degree, converted by lonDeg and latDeg.
         */
        private int mLon;
        private int mLat;
        private double mEle;

        public Place (Group parent) {
            super(Type.Place, parent);
        }

        /**
         * Takes latitude first, the reverse of the field order.
         */
        public void setCoord(int lat, int lon) {
            mLat = lat;
            mLon = lon;
        }

        public void setLon(int lon) {
            mLon = lon;
        }

        public void setLat(int lat) {
            mLat = lat;
        }

        public double getElevation() {
            return mEle;
        }

        public void setElevation(double val) {
            mEle = val;
        }

        public int lon() {
            return mLon;
        }
        public double lonDeg() {
        	return mLon / 3.6e6;
        }
        public int lat() {
            return mLat;
        }
        /**
         * Converts to degrees, e.g. 180000000 / 3.6e6 = 50.0.
         */
        public double latDeg() {
        	return mLat / 3.6e6;
        }
    }

    /**
     * Returns silently when the application or its favourites are null. Otherwise the place is
     * appended at the end of the root group and the whole set is saved.
     */
    public static void addPlaceToFavourite(NavigatorApplication navigatorApplication, String name, int lat, int lon, double ele) {
        // Add a new place to the root of the favourites.
        if (navigatorApplication == null || navigatorApplication.favs == null)
            return;
        final Favourite.Place place = new Favourite.Place(navigatorApplication.favs.root());
        place.setCoord(lat, lon);
        place.setName(name);
        place.setElevation(ele);
        navigatorApplication.favs.root().allChildren().add(place);
        navigatorApplication.favs.save();
    }

    public static void addPlaceToGroupFavourite(NavigatorApplication navigatorApplication, Group group, String name, int lat, int lon, double ele) {
        // Add a new place to the given favourites group.
        if (navigatorApplication == null || navigatorApplication.favs == null)
            return;
        // The parent link and the group's child list are set in two steps, and both are needed
        // because moves and removals start from getParent().
        final Favourite.Place place = new Favourite.Place(group);
        place.setCoord(lat, lon);
        place.setName(name);
        place.setElevation(ele);
        group.allChildren().add(place);
        navigatorApplication.favs.save();
    }
}
