/*
 * Supplies the shop list screen's categories and items to BaseShopsFragment, leaving out the
 * restaurant category read through RestaurantId. Categories are loaded, the restaurant one is
 * removed, and the rest are sorted by name. Items are loaded for the selected ID: favourite, all,
 * none, or a real category. They are reduced to shops with parent ID -1, have restaurants removed
 * and are sorted by title. Subclasses reuse the comparators.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.models.RestaurantId;
import lt.cyvania.ozas.models.Shop;
import lt.cyvania.ozas.models.ShopCategory;

public class ShopsFragment extends BaseShopsFragment {
	private static final String	TAG	= ShopsFragment.class.getSimpleName();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initActionbarView(ActionbarView actionbar) {
		super.initActionbarView(actionbar);
		actionbar.setTitle(getString(R.string.navigation_shops));
	}

	@Override
	protected List<ShopCategory> loadCategories() {
		List<ShopCategory> categories = removeRestaurantsCategory(ShopCategory.loadAll(getActivity()));
		Collections.sort(categories, new ShopCategoryNameComparator());
		return categories;
	}

	@Override
	protected List<Shop> loadItems() {
		// Restaurants are removed after loading, so the favourite and "all" selections also leave
		// out restaurant shops.
		List<Shop> shops = removeRestaurants(loadItems(getActivity(), getCategoryId()));
		Collections.sort(shops, new ShopNameComparator());
		return shops;
	}

	private static List<Shop> loadItems(final Context context, final long categoryId) {
		List<Shop> list;
		if (categoryId == CATEGORY_ID_FAVOURITE) {
			Log.v(TAG, "Load favourite shops.");
			list = Shop.filterWithParentId(Shop.loadAllFavourite(context), -1);

		} else if (categoryId == CATEGORY_ID_ALL) {
			Log.v(TAG, "Load all shops.");
			list = Shop.filterWithParentId(Shop.loadAll(context), -1);

		} else if (categoryId == CATEGORY_ID_NONE) {
			Log.v(TAG, "Load no shops.");
			// CATEGORY_ID_NONE yields an empty list without touching the database.
			list = new ArrayList<Shop>();

		} else {
			Log.v(TAG, "Load shops where category ID=" + categoryId + ".");
			list = Shop.filterWithParentId(Shop.loadAll(context, categoryId), -1);
		}
		return list;
	}

	private List<Shop> removeRestaurants(final List<Shop> shops) {
		// Builds a new list instead of changing the input.
		List<Shop> list = new ArrayList<Shop>();
		// The restaurant ID is loaded once per call, not once per shop.
		final long id = loadRestaurantsCategoryId();
		for (final Shop shop : shops) {
			if (shop.getCategoryId() != id) {
				list.add(shop);
			}
		}
		return list;
	}

	private List<ShopCategory> removeRestaurantsCategory(final List<ShopCategory> categories) {
		List<ShopCategory> list = new ArrayList<ShopCategory>();
		final long id = loadRestaurantsCategoryId();
		for (final ShopCategory category : categories) {
			if (category.getId() != id) {
				list.add(category);
			}
		}
		return list;
	}

	private long loadRestaurantsCategoryId() {
		return RestaurantId.load(getActivity(), CATEGORY_ID_NONE);
	}

	// Sorts in ascending order by title.
	protected static class ShopNameComparator implements Comparator<Shop> {
		@Override
		public int compare(final Shop shop1, final Shop shop2) {
			String shop1Title = shop1.getTitle(), shop2Title = shop2.getTitle();
			// Null titles sort first, two nulls are equal, and otherwise String.compareTo decides,
			// which is case-sensitive: "Zara" comes before "apple" because 'Z' (90) is less than
			// 'a' (97).
			return shop1Title == null && shop2Title == null ? 0 : shop1Title == null ? -1 : shop2Title == null ? 1 : shop1Title.compareTo(shop2Title);
		}
	}

	protected static class ShopCategoryNameComparator implements Comparator<ShopCategory> {
		@Override
		public int compare(final ShopCategory c1, final ShopCategory c2) {
			String name1 = c1.getName(), name2 = c2.getName();
			// Same ordering rule as ShopNameComparator, applied to category names.
			return name1 == null && name2 == null ? 0 : name1 == null ? -1 : name2 == null ? 1 : name1.compareTo(name2);
		}
	}
}
