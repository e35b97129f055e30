/*
 * Lets the driver browse and search saved favourite places and groups. buildList turns one group's
 * items into rows, stopping at the host's list limit, and adds a leading row back to the parent
 * when the current group is not the root. filterItems walks the group tree to collect items whose
 * names match a search. onGetTemplate wraps the stored itemList in a search template that keeps
 * the last search text, and refresh posts a RefreshRunnable to the main looper.
 */
package com.altevo.navigator.auto;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarLocation;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Metadata;
import androidx.car.app.model.Place;
import androidx.car.app.model.Row;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;

import com.altevo.navigator.myplaces.SearchableDraggableItem;
import com.altevo.navigator.utils.StringComparator;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemClickListener;
import unnamed.RefreshRunnable;

public class FavouriteScreen extends Screen {

	public ItemList itemList;
	public ItemList searchItemList;
	public ArrayList items;
	public ArrayList path;
	public String searchText;

	public SearchableDraggableItem.Group rootGroup;
	public SearchableDraggableItem.Group currentGroup;

	public NavigatorSession session;

	public IconCompat groupIcon;
	public IconCompat placeIcon;

	/**
	 * A name matches when every space-separated word of the filter appears in its normalized form;
	 * for example, "park north" matches a name that normalizes to "north park lane". The filter
	 * itself is not normalized here.
	 */
	public static void filterItems(String filter, List itemsToFilter, ArrayList filteredItems) {

		for (SearchableDraggableItem item: (List<SearchableDraggableItem>) itemsToFilter) {

			String a = StringComparator.normalize(item.name);

			// Repeated spaces produce empty words, and contains("") is true, so they never prevent
			// a match.
			String[] splittedFilter = filter.split(" ");
			boolean property = true;

			for (String f: splittedFilter)
				if (a.contains(f) == false) {
					property = false;
					break;
				}

			if (property == true)
				if (filteredItems.contains(item) == false)
					filteredItems.add(item);

			// Groups are searched whether or not they matched themselves, so a group and its
			// children can both appear in the results.
			if (item.type != SearchableDraggableItem.Type.Group) continue;

			filterItems(filter, ((SearchableDraggableItem.Group) item).children, filteredItems);
		}
	}

	public final void buildList(ArrayList items) {

		ItemList.Builder listBuilder = new ItemList.Builder();

		int currentLimit = 0;

		// The parent row counts toward the limit, which leaves one fewer slot for items inside a
		// subgroup.
		if (currentGroup != rootGroup) {
			listBuilder.addItem(createRow(currentGroup.parent));
			currentLimit++;
		}

		for (SearchableDraggableItem i: (List<SearchableDraggableItem>) items) {

			int type = ConstraintManager.CONTENT_LIMIT_TYPE_LIST;
			// The limit is asked of the host on each pass, so any rows beyond it are left out of
			// the list.
			if (currentLimit >= getCarContext().getCarService(ConstraintManager.class).getContentLimit(type))
				break;

			if (i.type == SearchableDraggableItem.Type.Place) {

				SearchableDraggableItem.FavouritePlace f = (SearchableDraggableItem.FavouritePlace) i;

				// Coordinates are divided by 3,600,000 into the degrees CarLocation takes; for
				// example, 180,000,000 becomes 50.0.
				Row.Builder listBuilder2 = new Row.Builder()
					.setTitle(i.name)
					.setImage(new CarIcon.Builder(placeIcon).build(), Row.IMAGE_TYPE_ICON)
					.setOnClickListener(new ItemClickListener(this, i, 1))
					.setMetadata(new Metadata.Builder()
						.setPlace(new Place.Builder(CarLocation.create((double) f.latitude / 3600000, (double) f.longitude / 3600000)).build())
						.build());

				listBuilder.addItem(listBuilder2.build());

			} else {

				listBuilder.addItem(createRow(i));
			}

			currentLimit++;
		}

		itemList = listBuilder.build();
	}

	public final Row createRow(SearchableDraggableItem item) {

		Row.Builder rowBuilder = new Row.Builder()
			.setBrowsable(true)
			.setTitle(item.name == null ? ".." : item.name)
			.setImage(new CarIcon.Builder(groupIcon).build(), Row.IMAGE_TYPE_ICON)
			.setOnClickListener(new ItemClickListener(this, item, 0));
		// A null name marks the row titled "..", which gets no count line. Any named item here is
		// cast to Group, so only groups may be passed in.
		if (item.name != null) {

			SearchableDraggableItem.Group g = (SearchableDraggableItem.Group) item;
			int itemNumber = g.children.size();
			rowBuilder.addText(itemNumber + " " + getCarContext().getString(R.string.myplaces_favourites));
		}

		return rowBuilder.build();
	}

	public final void refresh() {
		new Handler(getCarContext().getMainLooper()).post(new RefreshRunnable(this, 12));
	}

	@NonNull
	@Override
	public final Template onGetTemplate() {

		SearchTemplate.SearchCallback searchCallback = new FavouriteSearchCallback(this);

		SearchTemplate.Builder searchTemplateBuilder = new SearchTemplate.Builder(searchCallback)
			.setHeaderAction(Action.BACK)
			.setShowKeyboardByDefault(false)
			.setSearchHint(getCarContext().getString(R.string.my_places_type_to_search_in_favorites));

// keep old string
		if (searchText != null)
			searchTemplateBuilder.setInitialSearchText(searchText);

		searchTemplateBuilder.setLoading(false)
			.setItemList(itemList);

		return searchTemplateBuilder.build();
	}

	/**
	 * Only the context is set here. buildList and createRow read rootGroup, currentGroup and the
	 * icons, which stay unset until something assigns them.
	 */
	public FavouriteScreen(CarContext carContext) {
		super(carContext);
	}
}
