/*
 * Shows the details of one promotion: an image pager, its title and text, and a grid of the logos
 * of the shops taking part, each opening ShopFragment. onCreate loads everything up front through
 * loadData, which builds an ExtendedPromotion by loading the promotion, then its images, shop IDs
 * and finally the shops for those IDs. If nothing is found, a toast is shown, createView returns
 * no view and the action bar is left untouched. setPromotionId must be called before onCreate,
 * since a missing ID makes onCreate throw.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.adapters.ImagePagerAdapter;
import lt.cyvania.ozas.adapters.LogosAdapter;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.models.Promotion;
import lt.cyvania.ozas.models.Shop;
import lt.cyvania.ozas.models.ShopId;
import lt.cyvania.ozas.models.ShopImage;

public class PromotionFragment extends ActionbarFragment {

	private static final String TAG = PromotionFragment.class.getSimpleName();
	
	/**
	 * Null when no promotion with mPromotionId exists; the view, action bar and share code check
	 * for that.
	 */
	private ExtendedPromotion mData;
	/**
	 * -1 marks "not set yet"; setPromotionId rejects negative values, so any value of 0 or more
	 * came from it or from the saved state.
	 */
	private long mPromotionId = -1;

	private static final String STATE_ID = "id";
	
	public void setPromotionId(long promotionId) {
		if (promotionId < 0) {
			throw new IllegalArgumentException("ID is negative");
		}
		
		mPromotionId = promotionId;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// After recreation setPromotionId is not called again, so the ID comes from the saved state.
		if (savedInstanceState != null) {
			mPromotionId = savedInstanceState.getLong(STATE_ID);
		}
		
		// Fails fast when the fragment was created without setPromotionId and has no saved state
		// to restore from.
		if (mPromotionId < 0) {
			throw new IllegalStateException("Data is not loaded yet (promotion ID not set?)");
		}
		
		mData = PromotionFragment.loadData(getActivity(), mPromotionId);
		
		if (mData == null) {
			tryToast(R.string.toast_promotion_not_found);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(STATE_ID, mPromotionId);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = null;
		
		if (mData != null) {
			Context context = inflater.getContext();
			result = inflater.inflate(R.layout.fragment_promotion, null);
			
			ViewPager imagePager = (ViewPager)result.findViewById(R.id.imagePager);
			// With no images the pager still gets one page holding ShopImage.EMPTY, so the area
			// does not stay blank.
			if (mData.getImages().isEmpty()) {
				ShopImage emptyImage = ShopImage.EMPTY;
				List<ShopImage> emptyList = Arrays.asList(new ShopImage[] { emptyImage });
				
				imagePager.setAdapter(new ImagePagerAdapter(emptyList, getImageLoader(), null));
			} else 
			{
				imagePager.setAdapter(new ImagePagerAdapter(mData.getImages(), getImageLoader(), null));
			}
		
			imagePager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Keeps the parent from intercepting the gesture so horizontal swipes reach
					// the pager; returning false lets the pager handle the event itself.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			
			CirclePageIndicator pagerIndicator = (CirclePageIndicator)result.findViewById(R.id.imagePagerIndicator);
			// Hidden for zero or one image, where there is nothing to page through; with the
			// single EMPTY placeholder the size is still zero, so it stays hidden.
			pagerIndicator.setVisibility((mData.getImages().size() < 2) ? View.GONE : View.VISIBLE);
			pagerIndicator.setViewPager(imagePager);
			
			TextView textView = (TextView)result.findViewById(R.id.title);
			textView.setText(mData.getTitle());
			
			textView = (TextView)result.findViewById(R.id.description);
			textView.setText(mData.getText());
			
			GridView gridView = (GridView)result.findViewById(R.id.logosGrid);
			gridView.setAdapter(new LogosAdapter(context, mData.getShops(), getImageLoader(), new LogosAdapter.OnShopClickedListener() {
				@Override
				public void onShopClicked(long id) {
					openShopFragment(id);
				}
			}));
		}
		
		return result;
	}

	@Override
	protected void initActionbarView(ActionbarView actionbar) {
		if (mData != null) {
			actionbar.setTitle(getString(R.string.title_promotion));
			
			// A promotion that requires the supercard gets that section's logo in the action bar.
			if (mData.isSuperCardRequired()) {
				actionbar.setLogoResource(Section.SUPERCARD.resourceId);
			}
			
			// The share action is added only when a share URL exists.
			if (mData.getShareUrl() != null) {
				int resourceId = R.drawable.ic_action_facebook_share;
				View.OnClickListener onClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PromotionFragment.this.share();
					}
				};
				actionbar.addAction(resourceId, onClick);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.onScreenOpen(getActivity(), Analytics.Screen.PROMOTION, mPromotionId);
	}
	
	private void share() {
		// The same null checks as in initActionbarView, repeated because this runs later from a
		// click.
		if (mData != null) {

			if (mData.getShareUrl() != null) {
				shareUrl(mData.getShareUrl());
			}
		}
	}

	private void openShopFragment(long id) {
		ShopFragment fragment = new ShopFragment();
		fragment.setShopId(id);
		
		openFragment(fragment);
	}
	
	private static ExtendedPromotion loadData(Context context, long promotionId) {
		SQLiteOpenHelper helper = DatabaseHelper.getInstance(context);
		SQLiteDatabase database = helper.getReadableDatabase();
		
		// The reference is released in the finally block even if a load throws.
		database.acquireReference();
		
		try {
			return loadData(database, promotionId);
		} finally {
			database.releaseReference();
		}
	}

	private static ExtendedPromotion loadData(SQLiteDatabase database, long promotionId) {
		ExtendedPromotion result;
		Promotion promo = Promotion.load(database, promotionId);
		
		if (promo == null) {
			result = null;
		} else {
			// The order matters: loadShops walks the IDs that loadShopIds has filled, so swapping
			// those two calls would leave it nothing to load.
			result = new ExtendedPromotion(promo);
			result.loadImages(database);
			result.loadShopIds(database);
			result.loadShops(database);
		}
		
		return result;
	}
	
	private static class ExtendedPromotion extends Promotion {
		
		/**
		 * Null until loadShops runs; getShops and loadShops both use that to enforce the
		 * load-once, load-before-read order.
		 */
		private List<Shop> mShops = null;
		
		public ExtendedPromotion(Promotion promo) {
			super(promo);
		}
		
		public void loadShops(SQLiteDatabase database) {
			
			if (mShops != null) {
				throw new IllegalStateException("Shops are already loaded");
			}
			
			List<Shop> result = new ArrayList<Shop>();
			List<? extends ShopId> ids = getShopIds();
			
			for (ShopId shopId : ids) {
				// One query per shop ID, in the order of the IDs; each result is added as
				// Shop.load returns it.
				Shop shop = Shop.load(database, shopId.getShopId());
				result.add(shop);
			}
			
			mShops = result;
		}
		
		public List<Shop> getShops() {
			
			if (mShops == null) {
				throw new IllegalStateException("Shops are not loaded");
			}
			
			// Callers get a read-only view, so the loaded list can only change through loadShops.
			return Collections.unmodifiableList(mShops);
		}
	}

}
