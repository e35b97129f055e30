package com.altevo.navigator.map;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.altevo.navigator_pro_truck.R;

import unnamed.ButtonClickListener;
import unnamed.DeferredTask;
import unnamed.RefreshRunnable;

// fragments manager for map activity
public class MapFragmentsManager
{
	/**
	 * Returned by getCurrentScreen when there is no activity or none of the three known screens is
	 * visible; showScreen only logs and returns when given it.
	 */
	private static final String NO_FRAGMENT = "";
	  
	// active MapActivity
	public MapActivity map_activity = null;

	// post refresh to UI thread
	public final void postRefresh()
	{
		// The field is read once into a local, so the null check and the use below see the same
		// activity even if the field is reset in between.
		Activity mainact = map_activity;
		if (mainact != null)
		{
			mainact.runOnUiThread(new RefreshRunnable(this, 20));
		}
	}
	
	// get fragment by tag
	public final Fragment findFragment(final String tag)
	{
		FragmentActivity mainact = map_activity;
		if (mainact == null)
			return null;

		FragmentManager manager = mainact.getSupportFragmentManager();
		return manager.E(tag);
	}
	

	// tag of the visible screen
	public final String getCurrentScreen()
	{
		FragmentActivity mainact = map_activity;
		if (mainact == null)
			return NO_FRAGMENT;

		final FragmentManager manager = mainact.getSupportFragmentManager();
		Fragment f;

		// Screens are tested in the order MENU, MAP, SELECT and the first visible one wins, so
		// MENU is reported if several are visible.
		f = manager.E("MENU");
		if (f != null && f.isVisible())
			return "MENU";

		f = manager.E("MAP");
		if (f != null && f.isVisible())
			return "MAP";

		f = manager.E("SELECT");
		if (f != null && f.isVisible())
			return "SELECT";

		return NO_FRAGMENT;
	}

	// remove fragment by tag
	public final boolean removeFragment(final String fragmentId, boolean remove_animation)
	{
		FragmentActivity mainact = map_activity;
		if (mainact != null)
		{
			FragmentManager activity_manager = mainact.getSupportFragmentManager();
			FragmentTransaction ft = activity_manager.d();

			Fragment f = activity_manager.E(fragmentId);
			if (f != null)
			{
				if (remove_animation)
				{
					ft.d = android.R.animator.fade_in;
					ft.e_2 = android.R.animator.fade_out;
					ft.f_2 = 0;
					ft.g = 0;
				}
				
				try 
				{
					// mark it to be removed
					ft.m(f);
					ft.e();
				} 
				catch (IllegalStateException ex) 
				{
					ex.printStackTrace();
				}
				// True whenever a fragment with the tag exists, even if the commit threw and was
				// only printed.
				return true;
			}
		}
		
		// False when there is no activity or no fragment has this tag.
		return false;
	}
	
	// show screen - menu, map, select destination
	public final void showScreen(String screen)
	{
		FragmentActivity mainact = map_activity;
		if (mainact == null)
			return;

		// screen must not be null, since equals is called on it.
		if (screen.equals(NO_FRAGMENT)) 
		{
			ButtonClickListener.log("MapFragmentsManager.showScreen NO_FRAGMENT");
			return;
		}
		else
		{
			final FragmentManager m = mainact.getSupportFragmentManager();
			final FragmentTransaction t = m.d();

			final boolean menu = screen.equals("MENU");
			final boolean select = screen.equals("SELECT");

			if (menu)
				t.h = FragmentTransaction.TRANSIT_FRAGMENT_OPEN;

			MenuFragment menu_fragment = (MenuFragment) m.E("MENU");
			MapFragment map_fragment = (MapFragment) m.E("MAP");
			MapDataSelectionFragment select_fragment = (MapDataSelectionFragment) m.E("SELECT");

			if (menu)
			{
				if (map_fragment != null && map_fragment.isVisible())
				{
					// The map is deactivated before the menu takes its place in R.id.root.
					map_fragment.setMapActive(false, false);
					t.n(R.id.root, (menu_fragment == null) ? new MenuFragment() : menu_fragment, "MENU");
					t.d();
				}
				else
				{
					if (menu_fragment == null)
						t.j(R.id.root, new MenuFragment(), "MENU", 1);
					else
						t.q(menu_fragment);
				}
			}
			else if (select)
			{
				if (select_fragment == null)
					t.j(R.id.root, new MapDataSelectionFragment(), "SELECT", 1);
				else
					t.q(select_fragment);
			}
			else
			{
				if (menu_fragment != null && menu_fragment.isVisible())
				{
					t.n(R.id.root, (map_fragment == null) ? new MapFragment() : map_fragment, "MAP");
					t.d();
				}
				else if (map_fragment == null)
				{
					// handled later on UI thread
					mainact.runOnUiThread(new DeferredTask(25, this, t));
					return;
				}
				else
					t.q(map_fragment);
			}

			// An IllegalStateException from either commit path is only printed, never rethrown.
			try
			{
				if (m.S() == false) 
				{
					// commit and run pending operations
					t.e();
					m.A(true);
					m.F();
				}
				else
				{
					t.f();
				}
			}
			catch (IllegalStateException ex) 
			{
				ex.printStackTrace();
			}
		}
	}
	
}
