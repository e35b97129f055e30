package com.altevo.navigator.myplaces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.routeinfo.RouteInfoActivity;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

/**
 * Lists saved routes and route groups. Opening a group shows its children, and a back entry at
 * position 0 returns to the parent.
 */
public class MyRoutesFragment extends Fragment
		implements MyPlacesFragmentPagerAdapter.SearchableFragment, MyPlacesFragmentPagerAdapter.MultiSelectFragment
{

	/// Recycler view adapter for this fragment.
	public MyRoutesRecyclerAdapter adapter;

	/// This fragment's recycler view.
	public RecyclerView recyclerView;

	/**
	 * Shown instead of the list only while the root group has no children.
	 */
	public TextView emptyView;

	/**
	 * Set by RoutesMenuProvider.onCreateMenu. setGroup dereferences it, so setGroup must not run
	 * before the menu exists.
	 */
	public Menu menu;

	/// Owning activity.
	public Activity activity;

	/// Currently active action mode (for multi selection).
	public ActionMode actionMode;

	public interface RouteSavedListener
	{
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public MyRoutesFragment() {

	}

	/// Ask the user to come up with a name for the new route. The route is
	/// created only when the user successfully enters a valid and unique name.
	///
	/// @param adapter Currently active adapter for the My Places
	///                screen. Must not be null, since we
	///                use the adapter to set a unique
	///                default name for the new route.
	/// @param activity The owning activity. Must not be null.
	public static void showSaveRouteDialog(
			final MyRoutesRecyclerAdapter adapter, RouteInfoActivity activity)
	{
		// A route without points cannot be saved, so warn and stop before asking for a name.
		if (RtgNav.getInstance().getRoutePoints().length == 0) {
			CommonDlgs.createWarningDialogWithButtons(
					activity, R.string.warning_caption, R.string.rtginfo_save_empty, 0, null).show();
			return;
		}

		// The default name comes from the root group's contents, not from the current group.
		String name = SearchableDraggableAdapter.createUniqueName(
				SearchableDraggableItem.Type.Route, adapter.rootGroup, activity);
		CommonDlgs.createInputDialogForActivity(
				activity,
				activity.getString(R.string.myplaces_myroutes),
				activity.getString(R.string.rtginfo_save_msg),
				name,
				new SaveRouteListener(adapter, activity)).show();
	}

	/// Display a dialog to let the user type new name of the route.
	@Override
	public final void saveRoutes() {
		// Same rule as showSaveRouteDialog, but AddRouteListener also updates this fragment's
		// empty view and scrolls the list.
		if (RtgNav.getInstance().getRoutePoints().length == 0) {
			CommonDlgs.createWarningDialogByRes(getActivity(), R.string.rtginfo_save_empty).show();
			return;
		}

		String name = SearchableDraggableAdapter.createUniqueName(
				SearchableDraggableItem.Type.Route,
				adapter.rootGroup, getActivity());
		CommonDlgs.createInputDialogForActivity(
				getActivity(),
				getString(R.string.myplaces_myroutes),
				getString(R.string.rtginfo_save_msg),
				name,
				new AddRouteListener(this)).show();
	}

	/**
	 * Groups are only ever added to the root group, so the default name is derived from it.
	 */
	public final void showAddGroupDialog() {
		CommonDlgs.createInputDialogForActivity(
				getActivity(),
				getString(R.string.myplaces_myroutes),
				getString(R.string.myplaces_fill_group_name),
				SearchableDraggableAdapter.createUniqueName(
						SearchableDraggableItem.Type.Group, adapter.rootGroup, getContext()),
				new AddGroupListener(this)).show();
	}

	/*
	 * Function responsible for renaming route.
	 * @param name - the current name of the route
	 * @param item - this is specific item from adapter
	 * @param position - position of the item in the adapter
	 */
	public final void showRenameDialog(final String name, SearchableDraggableItem item, int position)
	{
		// The stored name is passed on unchanged so that a declined overwrite can reopen this
		// dialog with the same values.
		CommonDlgs.createInputDialogForActivity(
				getActivity(),
				getResources().getString(R.string.myplaces_myroutes),
				getResources().getString(R.string.myroutes_rename),
				MyRoutesRecyclerAdapter.displayName(name, false),
				new RenameRouteListener(this, item, position, name)).show();
	}

	/**
	 * A null group, such as the parent of the root, is ignored. Adding a group is offered only at
	 * top level; renaming and deleting are offered only inside a group.
	 */
	public final void setGroup(SearchableDraggableItem.Group group) {
		if (group == null)
			return;
		adapter.currentGroup = group;
		adapter.items = group.children;
		adapter.notifyDataSetChanged();

		// refresh menu
		boolean subfolder = adapter.hasBackEntry();
		menu.findItem(R.id.action_add_group_routes).setVisible( !subfolder );
		menu.findItem(R.id.action_rename_group_routes).setVisible( subfolder );
		menu.findItem(R.id.action_delete_group_routes).setVisible( subfolder );
	}

	/// Show or hide the "empty" view depending on whether we
	/// have some items in the root group.
	public final void updateEmptyView()
	{
		// Tests the root group rather than the current one, so an empty subgroup still shows the
		// list with its back entry.
		if (adapter.rootGroup.children.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.INVISIBLE);
		} else {
			emptyView.setVisibility(View.INVISIBLE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		// The host is kept only when the context is an Activity. onDetach clears it again.
		if (context instanceof Activity){
			activity =(Activity) context;
		}
	}

	@Override
	public View onCreateView(
			@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_myroutes, container, false);

		// Set the adapter
		adapter = new MyRoutesRecyclerAdapter(getContext(), new ItemEventListener(this));

		recyclerView = rootView.findViewById(R.id.list);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager (getContext()));
		// prevents blinking during item check change
		((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		emptyView = rootView.findViewById(R.id.empty);
		// The adapter must exist before this call, since the check reads its root group.
		updateEmptyView();

		return rootView;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		activity = null;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		// The menu is bound to the view lifecycle at RESUMED, so its items appear only while
		// resumed and are removed with the view.
		requireActivity().addMenuProvider(new RoutesMenuProvider(this), getViewLifecycleOwner(), Lifecycle.State.RESUMED);
	}

	@Override
	public void finishActionMode() {
		// The null check makes repeated calls harmless. The reference is cleared so that later
		// title updates are not sent to a finished mode.
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
	}

	@Override
	public void filter(String query) {
		// A search can arrive before onCreateView creates the adapter. A null query means no
		// filter.
		if (adapter != null)
			adapter.setFilter(query != null ? query : "");
	}
}
