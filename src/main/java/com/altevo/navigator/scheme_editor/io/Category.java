package com.altevo.navigator.scheme_editor.io;

import java.util.ArrayList;

/**
 * A group of map objects in the style files (e.g. "Roads"), with the models the editor edits
 * (e.g. "Motorway"). Every scheme has a drawer for each key the models name.
 */
public class Category
{
	public final String name;
	public final ArrayList<Model> models = new ArrayList<>();

	public Category(String name)
	{
		this.name = name;
	}

	/** One editable map object: its drawers for plain, oneway (both directions) and closed use. */
	public static class Model
	{
		public final String name;
		public DrawerInfo[] drawerInfos = new DrawerInfo[0];

		public Model(String name)
		{
			this.name = name;
		}

		public DrawerInfo getDrawerInfo(DrawerInfo.Purpose purpose)
		{
			for (DrawerInfo info : drawerInfos)
				if (info.purpose == purpose)
					return info;
			return null;
		}
	}

	/** The drawers of one use of a model, one face a detail level, from high to low detail. */
	public static class DrawerInfo
	{
		public enum Purpose { Normal, FromTo, Closed, ToFrom }

		public final Purpose purpose;
		public final Face[] faces;

		public DrawerInfo(Purpose purpose, Face[] faces)
		{
			this.purpose = purpose;
			this.faces = faces;
		}

		public static class Face
		{
			public final String drawerKey;

			public Face(String drawerKey)
			{
				this.drawerKey = drawerKey;
			}
		}
	}
}
