/*
 * Shows one shop's details. The caller sets the ID with setShopId before creation, and the ID is
 * saved to the instance state so it can be restored. onCreate loads the shop with its category
 * name, images, contacts and corners; when the shop is missing, a toast is shown and no view is
 * built. The action bar's favourite toggle and share action act on the shop's top parent. Toggling
 * writes the flag to the shops table of each supported language database, records the change in
 * FavouriteShopChanges and rebuilds the action bar.
 */
package lt.cyvania.ozas.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.adapters.ImagePagerAdapter;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.helpers.CallClickListener;
import lt.cyvania.ozas.models.FavouriteShopChanges;
import lt.cyvania.ozas.models.Language;
import lt.cyvania.ozas.models.Shop;
import lt.cyvania.ozas.models.ShopCategory;
import lt.cyvania.ozas.models.ShopImage;
import lt.cyvania.ozas.v2.CenterPlanActivity;

public class ShopFragment extends ActionbarFragment {
	private static final String	TAG	= ShopFragment.class.getSimpleName();

	/**
	 * Holds 0 if setShopId was never called and no state was saved.
	 */
	private long				mShopId;
	/**
	 * Null when the shop was not found; the view, the action bar and the favourite and share
	 * handlers all check for this.
	 */
	private ExtendedShop		mShop;

	private static final String	STATE_ID	= "id";

	public void setShopId(final long id) {
		mShopId = id;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation setShopId is not called again, so the ID comes from the saved state.
		if (savedInstanceState != null) {
			mShopId = savedInstanceState.getLong(STATE_ID);
		}

		// Runs on every onCreate, including after recreation, so the shop is always re-read from
		// the database rather than kept.
		mShop = loadShop(getActivity(), mShopId);

		if (mShop == null) {
			tryToast(R.string.toast_shop_not_found);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(STATE_ID, mShopId);
	}

	@Override
	protected View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view;
		if (mShop == null) {
			view = null;

		} else {
			view = inflater.inflate(R.layout.fragment_shop, null);

			final ViewPager viewPager = (ViewPager) view.findViewById(R.id.imagePager);
			if (mShop.getImages().isEmpty()) {
				// With no images, the pager gets a one-element URL array built from
				// ShopImage.EMPTY, so it still has a page to show.
				viewPager.setAdapter(new ImagePagerAdapter(toUrlsArray(Arrays.asList(ShopImage.EMPTY)), getImageLoader(), null));

			} else {
				viewPager.setAdapter(new ImagePagerAdapter(toUrlsArray(mShop.getImages()), getImageLoader(), null));
			}
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Stops the parent from intercepting the gesture so horizontal swipes reach
					// the pager; returning false lets the pager process the event as usual.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

			CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.imagePagerIndicator);
			// Hidden for zero or one image, since a single page, including the empty-image page,
			// has nothing to page through.
			indicator.setVisibility(mShop.getImages().size() < 2 ? View.GONE : View.VISIBLE);
			indicator.setViewPager(viewPager);

			// logo
			if (mShop.getLogoUrl() != null) {
				final NetworkImageView logoView = (NetworkImageView) view.findViewById(R.id.logo);
				logoView.setDefaultImageResId(R.drawable.image_placeholder);
				logoView.setImageUrl(mShop.getLogoUrl(), getImageLoader());
			}

			// title
			TextView textView = (TextView) view.findViewById(R.id.title);
			textView.setText(mShop.getTitle());

			// working hours
			textView = (TextView) view.findViewById(R.id.workingHours);
			textView.setText(mShop.getWorkingHours());

			// description
			textView = (TextView) view.findViewById(R.id.description);
			textView.setText(mShop.getDescription());

			// category
			textView = (TextView) view.findViewById(R.id.category);
			textView.setText(mShop.getCategoryName());

			// call button
			Button button = (Button) view.findViewById(R.id.buttonCall);
			if (mShop.getContacts().isEmpty()) {
				button.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);
				// Only the first contact is shown and dialled; any further contacts are ignored
				// here.
				String contact = mShop.getContacts().get(0).getContact();
				button.setText(contact);
				button.setOnClickListener(new CallClickListener(contact));
				Log.v(TAG, "Contact: " + contact + ".");
			}

			// show on map button
			button = (Button) view.findViewById(R.id.buttonShowOnMap);
			// A negative floor ID means the shop has no place on the centre plan, so the map
			// button is hidden.
			if (mShop.getFloorId() < 0L) {
				button.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						openCenterPlan();
					}
				});
			}
		}
		return view;
	}

	@Override
	protected void initActionbarView(final ActionbarView actionbar) {
		if (mShop != null) {
			// The favourite state and share URL are taken from the top parent returned by
			// Shop.resolveTopParent, not from the displayed shop itself.
			final Shop shop = Shop.resolveTopParent(actionbar.getContext(), mShop);
			actionbar.setTitle(getString(R.string.title_shop));

			if (shop.isFavourite()) {
				actionbar.addAction(R.drawable.ic_action_unfavourite, new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						unfavourite();
					}
				});
			} else {
				actionbar.addAction(R.drawable.ic_action_favourite, new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						favourite();
					}
				});
			}

			if (shop.getShareUrl() != null) {
				actionbar.addAction(R.drawable.ic_action_facebook_share, new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						share();
					}
				});
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.onScreenOpen(getActivity(), Analytics.Screen.SHOP, mShopId);
	}

	private void share() {
		if (mShop != null && mShop.getShareUrl() != null) {
			shareUrl(mShop.getShareUrl());
		}
	}

	private void openCenterPlan() {
		startActivity(new Intent(getActivity(), CenterPlanActivity.class).putExtra(CenterPlanActivity.EXTRA_SHOP_ID, mShopId));
	}

	private void unfavourite() {
		updateFavourite(false);
		onFavouriteChanged();
	}

	private void favourite() {
		updateFavourite(true);
		onFavouriteChanged();
	}

	private void onFavouriteChanged() {
		final ActionbarView actionbar = getActionbar();
		if (actionbar != null) {
			// Clearing before re-running initActionbarView stops the actions from being added
			// twice and swaps the favourite icon to match the new state.
			actionbar.removeAllActions();
			initActionbarView(actionbar);
		}
	}

	private void updateFavourite(boolean favourite) {
		final Activity activity = getActivity();
		if (activity != null && mShop != null) {
			// Writes to the top parent's ID, the same shop that initActionbarView reads the
			// favourite flag from.
			final Shop shop = Shop.resolveTopParent(activity, mShop);
			final long shopId = shop.getId();

			updateFavourite(activity, shopId, favourite);
			shop.setFavourite(favourite);

			// Records the ID as selected or deselected in FavouriteShopChanges and saves that
			// record.
			final FavouriteShopChanges changes = FavouriteShopChanges.load(activity);
			if (favourite) {
				changes.addSelected(shopId);
			} else {
				changes.addDeselected(shopId);
			}
			changes.save(activity);
		}
	}

	private static void updateFavourite(final Context context, final long id, final boolean favourite) {
		// Each supported language has its own database from DatabaseHelper, so the flag is written
		// to all of them and stays the same whichever language is active.
		for (final String language : Language.SUPPORTED_LANGUAGES) {
			updateFavourite(context, language, id, favourite);
		}
	}

	private static void updateFavourite(final Context context, final String language, final long id, final boolean favourite) {
		final SQLiteDatabase db = DatabaseHelper.getInstance(context, language).getWritableDatabase();
		// The reference is held for the whole update and released in finally, even if the update
		// throws.
		db.acquireReference();
		try {
			updateFavourite(db, id, favourite);
		} finally {
			db.releaseReference();
		}
	}

	private static void updateFavourite(final SQLiteDatabase db, final long id, final boolean favourite) {
		final String whereClause = "_id=?";
		final String[] whereArgs = new String[] { Long.toString(id) };
		final ContentValues values = new ContentValues();
		values.put("_is_favourite", favourite);
		// Matching no row is not an error here; the returned row count is ignored.
		db.update("shops", values, whereClause, whereArgs);
	}

	private static ExtendedShop loadShop(final Context context, final long id) {
		// Reads from the database that DatabaseHelper.getInstance returns without a language
		// argument.
		final SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
		db.acquireReference();
		try {
			return loadShop(db, id);
		} finally {
			db.releaseReference();
		}
	}

	private static ExtendedShop loadShop(final SQLiteDatabase db, final long shopId) {
		// A null from Shop.load means the ID was not found; null is returned and no related rows
		// are loaded.
		final Shop shop = Shop.load(db, shopId);
		ExtendedShop extended;
		if (shop == null) {
			extended = null;
		} else {
			extended = extendShop(db, shop);
			// Images, contacts and corners are loaded with the same open database after the
			// category name is set.
			extended.loadImages(db);
			extended.loadContacts(db);
			extended.loadCorners(db);
		}
		return extended;
	}

	private static ExtendedShop extendShop(final SQLiteDatabase db, final Shop shop) {
		if (shop == null) {
			throw new IllegalArgumentException("Shop is null");
		}
		ExtendedShop extended = new ExtendedShop(shop);
		final ShopCategory category = ShopCategory.load(db, shop.getCategoryId());
		if (category != null) {
			extended.setCategoryName(category.getName());
		} else {
			// A missing category gives an empty name instead of null.
			extended.setCategoryName("");
		}
		return extended;
	}

	public static String[] toUrlsArray(final List<ShopImage> images) {
		return toUrlsArray(images.toArray(new ShopImage[images.size()]));
	}

	public static String[] toUrlsArray(final ShopImage[] images) {
		String[] urls = new String[images.length];
		// Copies each image's URL by index; an empty input gives an empty array.
		for (int i = 0; i != urls.length; ++i) {
			urls[i] = images[i].getUrl();
		}
		return urls;
	}

	/**
	 * A copy of a Shop plus the category name that extendShop looks up separately.
	 */
	private static class ExtendedShop extends Shop {
		private String	mCategoryName;

		public ExtendedShop(final Shop other) {
			super(other);
		}

		public String getCategoryName() {
			return mCategoryName;
		}

		public void setCategoryName(final String name) {
			mCategoryName = name;
		}
	}
}
