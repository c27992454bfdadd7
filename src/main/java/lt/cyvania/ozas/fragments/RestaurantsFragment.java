/*
 * Lists restaurants by reusing the shop list screen. The stored restaurant category ID is read
 * before the parent's creation runs, the category selector is hidden, and the only category
 * offered is the restaurant one. Items come from that category, reduced to shops with parent ID
 * -1, for the "all" or "favourite" selection only. They are then ordered with favourites first and
 * by name within each group.
 */
package lt.cyvania.ozas.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.models.RestaurantId;
import lt.cyvania.ozas.models.Shop;
import lt.cyvania.ozas.models.ShopCategory;

public class RestaurantsFragment extends ShopsFragment {
	private static final String	TAG	= RestaurantsFragment.class.getSimpleName();

	private long				mRestaurantsId;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Set before super.onCreate, so the ID is already in place for anything the inherited
		// onCreate runs; CATEGORY_ID_NONE is passed to RestaurantId.load as its second argument.
		mRestaurantsId = RestaurantId.load(getActivity(), CATEGORY_ID_NONE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View createView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.createView(inflater, container, savedInstanceState);
		view.findViewById(R.id.categorySelector).setVisibility(View.GONE);
		return view;
	}

	@Override
	protected void initActionbarView(ActionbarView actionbar) {
		super.initActionbarView(actionbar);
		actionbar.setTitle(getString(R.string.navigation_restaurants));
	}

	@Override
	protected List<ShopCategory> loadCategories() {
		return Arrays.asList(ShopCategory.load(getActivity(), mRestaurantsId));
	}

	@Override
	protected List<Shop> loadItems() {
		List<Shop> list;
		final long category = getCategoryId();
		if (category == CATEGORY_ID_ALL) {
			list = loadAll();

		} else if (category == CATEGORY_ID_FAVOURITE) {
			list = loadFavourite();

		} else {
			// Any other selected category ID, including a real category, yields an empty list.
			list = new ArrayList<Shop>();
		}
		// Collections.sort is stable, so the favourite sort below keeps this name order inside
		// each group. For example, [B fav, Alpha, A fav] sorts by name to [A fav, Alpha, B fav]
		// and then by favourite to [A fav, B fav, Alpha].
		Collections.sort(list, new ShopNameComparator());
		Collections.sort(list, new ShopFavouriteComparator());
		return list;
	}

	private List<Shop> loadAll() {
		List<Shop> list = Shop.loadAll(getActivity(), mRestaurantsId);
		list = Shop.filterWithParentId(list, -1);
		return list;
	}

	private List<Shop> loadFavourite() {
		List<Shop> list = loadAll();
		// Walks backwards so removing index i does not shift elements that have not been checked
		// yet.
		for (int i = list.size() - 1; i >= 0; --i) {
			if (!list.get(i).isFavourite()) {
				list.remove(i);
			}
		}
		return list;
	}

	protected static class ShopFavouriteComparator implements Comparator<Shop> {
		@Override
		public int compare(final Shop lhs, final Shop rhs) {
			final boolean leftFavourite = lhs.isFavourite(), rightFavourite = rhs.isFavourite();
			// Favourites sort before non-favourites, and two shops with the same flag compare as
			// equal.
			return leftFavourite == rightFavourite ? 0 : leftFavourite ? -1 : 1;
		}
	}
}
