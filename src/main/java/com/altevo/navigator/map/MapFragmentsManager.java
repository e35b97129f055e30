/*
 * Switches the map activity between three fragments, tagged MENU, MAP and SELECT, through the
 * support FragmentManager of whatever activity is stored in map_activity. While map_activity is
 * null every method does nothing or returns null, an empty tag or false, so the activity must be
 * assigned before any screen can be shown. Each transaction uses a normal commit unless the
 * manager's state is already saved; in that case it commits allowing state loss, so calls made
 * after the state is saved still go through. getCurrentScreen reports which of the three tags is
 * visible, and showScreen uses the same tags to move between them.
 */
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
	 * Empty tag meaning no known screen is visible; showScreen logs it and does nothing else.
	 */
	private static final String NO_FRAGMENT = "";
	  
	// active MapActivity
	public MapActivity map_activity = null;

	// post refresh to UI thread
	public final void postRefresh()
	{
		Activity mainact = map_activity;
		if (mainact != null)
		{
			// runOnUiThread hands the refresh to the UI thread, so postRefresh can be called from
			// any thread.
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
		return manager.findFragmentByTag(tag);
	}
	

	// tag of the visible screen
	public final String getCurrentScreen()
	{
		FragmentActivity mainact = map_activity;
		if (mainact == null)
			return NO_FRAGMENT;

		final FragmentManager manager = mainact.getSupportFragmentManager();
		Fragment f;

		// Checked in the order MENU, MAP, SELECT and the first visible one wins, so a visible menu
		// is reported even if another tagged fragment is also visible.
		f = manager.findFragmentByTag("MENU");
		if (f != null && f.isVisible())
			return "MENU";

		f = manager.findFragmentByTag("MAP");
		if (f != null && f.isVisible())
			return "MAP";

		f = manager.findFragmentByTag("SELECT");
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
			// The transaction is begun before the lookup; if no fragment has this tag it is never
			// committed and false is returned.
			FragmentTransaction ft = activity_manager.beginTransaction();

			Fragment f = activity_manager.findFragmentByTag(fragmentId);
			if (f != null)
			{
				if (remove_animation)
				{
					// Only the removal fades; the pop-enter and pop-exit animations are 0, meaning
					// none.
					ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, 0, 0);
				}
				
				try 
				{
					// mark it to be removed
					ft.remove(f);
					// After the state is saved a plain commit throws IllegalStateException, so the
					// commit that allows state loss is used instead.
					if (activity_manager.isStateSaved() == false)
						ft.commit();
					else
						ft.commitAllowingStateLoss();
				} 
				catch (IllegalStateException ex) 
				{
					// The failure is printed and reported to the caller as false rather than
					// thrown.
					ex.printStackTrace();
					return false;
				}
				// True when the removal of a fragment with the tag was committed.
				return true;
			}
		}
		
		// Reached when there is no activity or no fragment with this tag.
		return false;
	}
	
	// show screen - menu, map, select destination
	public final void showScreen(String screen)
	{
		FragmentActivity mainact = map_activity;
		if (mainact == null)
			return;

		// An empty tag, such as the value getCurrentScreen returns when nothing is visible, is
		// logged and ignored.
		if (screen.equals(NO_FRAGMENT)) 
		{
			ButtonClickListener.log("MapFragmentsManager.showScreen NO_FRAGMENT");
			return;
		}
		else
		{
			final FragmentManager m = mainact.getSupportFragmentManager();
			final FragmentTransaction t = m.beginTransaction();

			// Any tag other than MENU or SELECT, including unknown ones, is handled as the map
			// screen below.
			final boolean menu = screen.equals("MENU");
			final boolean select = screen.equals("SELECT");

			if (menu)
				t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

			MenuFragment menu_fragment = (MenuFragment) m.findFragmentByTag("MENU");
			MapFragment map_fragment = (MapFragment) m.findFragmentByTag("MAP");
			MapDataSelectionFragment select_fragment = (MapDataSelectionFragment) m.findFragmentByTag("SELECT");

			if (menu)
			{
				// From a visible map, the map is deactivated first and the menu then replaces it
				// on the back stack, so Back brings the map back.
				if (map_fragment != null && map_fragment.isVisible())
				{
					map_fragment.setMapActive(false, false);
					t.replace(R.id.root, (menu_fragment == null) ? new MenuFragment() : menu_fragment, "MENU");
					t.addToBackStack(null);
				}
				else
				{
					if (menu_fragment == null)
						t.add(R.id.root, new MenuFragment(), "MENU");
					else
						t.show(menu_fragment);
				}
			}
			else if (select)
			{
				if (select_fragment == null)
					t.add(R.id.root, new MapDataSelectionFragment(), "SELECT");
				else
					t.show(select_fragment);
			}
			else
			{
				if (menu_fragment != null && menu_fragment.isVisible())
				{
					// The mirror case: from a visible menu the map replaces it and the change goes
					// on the back stack.
					t.replace(R.id.root, (map_fragment == null) ? new MapFragment() : map_fragment, "MAP");
					t.addToBackStack(null);
				}
				else if (map_fragment == null)
				{
					// handled later on UI thread
					mainact.runOnUiThread(new DeferredTask(25, this, t));
					// With no map fragment yet, the uncommitted transaction is handed to
					// DeferredTask on the UI thread, and this call ends without committing.
					return;
				}
				else
					t.show(map_fragment);
			}

			try
			{
				if (m.isStateSaved() == false) 
				{
					// commit and run pending operations
					t.commit();
					// Runs the committed transaction at once, so the new screen is in place when
					// showScreen returns; this is skipped on the state-loss path.
					m.executePendingTransactions();
				}
				else
				{
					t.commitAllowingStateLoss();
				}
			}
			catch (IllegalStateException ex) 
			{
				ex.printStackTrace();
			}
		}
	}
	
}
