/*
 * Lists all stored promotions, each row showing the first image, title, text and a from–to date
 * label, and opens PromotionFragment for the tapped one. loadData reads every promotion, loads the
 * images of each so the adapter can show the first one, and then sorts the list. The adapter
 * returns each promotion's ID as its item ID, which onItemClick passes on to setPromotionId.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.models.Promotion;

public class PromotionsFragment extends ActionbarListFragment {

	private static final String TAG = PromotionsFragment.class.getSimpleName();

	@Override
	protected ListAdapter createAdapter(Context context) {
		List<Promotion> promotions = PromotionsFragment.loadData(context);
		return new CustomAdapter(context, promotions);
	}
	
	@Override
	protected void initActionbarView(ActionbarView actionbar) {
		actionbar.setTitle(getString(R.string.navigation_promotions));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// id is the promotion ID from CustomAdapter.getItemId; setPromotionId throws if it is
		// negative.
		openPromotionFragment(id);
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.onScreenOpen(getActivity(), Analytics.Screen.PROMOTIONS);
	}
	
	private void openPromotionFragment(long id) {
		PromotionFragment fragment = new PromotionFragment();
		fragment.setPromotionId(id);
		openFragment(fragment);
	}

	private static List<Promotion> loadData(Context context) {
		SQLiteOpenHelper helper = DatabaseHelper.getInstance(context);
		SQLiteDatabase database = helper.getReadableDatabase();
		
		// Held for the whole load, images included, and released in the finally block.
		database.acquireReference();
		
		try {
			return loadData(database);
		} finally {
			database.releaseReference();
		}
	}
	
	private static List<Promotion> loadData(SQLiteDatabase database) {
		List<Promotion> result = Promotion.loadAll(database);
		PromotionsFragment.loadImages(database, result);
		// Sorting runs last, after the images are attached, so each image list stays with its
		// promotion.
		PromotionsFragment.sortPromotions(result);
		
		return result;
	}
	
	/**
	 * Loads the images of each promotion in place, using the same open database.
	 */
	protected static void loadImages(SQLiteDatabase database, List<Promotion> promos) {
		for (Promotion promo : promos) {
			promo.loadImages(database);
		}
	}
	
	/**
	 * Dates are compared as plain strings, so the order is chronological only if the date format
	 * sorts as text. A missing start date ranks lower than a given one, and end dates break ties
	 * between equal or both missing start dates.
	 */
	protected static void sortPromotions(List<Promotion> promotions) {
		Collections.sort(promotions, new Comparator<Promotion>() {
			@Override
			public int compare(Promotion lhs, Promotion rhs) {
				// Null dates become empty strings, which is what the empty-start checks below rely
				// on.
				String lhsStartDate = (lhs.getStartDate() == null) ? "" : lhs.getStartDate();
				String lhsEndDate = (lhs.getEndDate() == null) ? "" : lhs.getEndDate();
				String rhsStartDate = (rhs.getStartDate() == null) ? "" : rhs.getStartDate();
				String rhsEndDate = (rhs.getEndDate() == null) ? "" : rhs.getEndDate();
				int result;
				
				if ((lhsStartDate == null || lhsStartDate.length() == 0) &&
					(rhsStartDate == null || rhsStartDate.length() == 0) &&
					(lhsEndDate == null || lhsEndDate.length() == 0) &&
					(rhsEndDate == null || rhsEndDate.length() == 0)) {
					result = 0;
				} else if ((lhsStartDate == null || lhsStartDate.length() == 0) && rhsStartDate.length() != 0) {
					result = -1;
				} else {
					result = lhsStartDate.compareTo(rhsStartDate);
					
					if (result == 0) {
						result = lhsEndDate.compareTo(rhsEndDate);
					}
				}
				
				return result;
			}
		});
		
		// The comparator sorts ascending and this reverse makes the order descending: later start
		// dates first, promotions with no start date last, and equal elements also swap places.
		Collections.reverse(promotions);
	}
	
	protected class CustomAdapter extends ArrayAdapter<Promotion> {

		public CustomAdapter(Context context, List<Promotion> promotions) {
			super(context, R.layout.item_promotions, promotions);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Every call inflates a fresh row from item_promotions_new; the given recycled view v
			// is not reused.
			View result = null;
			
			if (result == null) {
				Context context = parent.getContext();
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				result = inflater.inflate(R.layout.item_promotions_new, null);
			}

			Promotion promo = getItem(position);
			
			NetworkImageView imgView = (NetworkImageView)result.findViewById(R.id.image);
			// The placeholder resource is what the view shows while the URL loads or when it
			// fails.
			imgView.setDefaultImageResId(R.drawable.image_placeholder);
			
			// Only the first image is shown; with no images the bitmap is cleared.
			if (promo.getImages().size() != 0) {
				String imgUrl = promo.getImages().get(0).getUrl();
				imgView.setImageUrl(imgUrl, getImageLoader());
			} else {
				imgView.setImageBitmap(null);
			}
			
			// The template's {START_DATE} and {END_DATE} tokens are replaced with the dates, or
			// with empty text when a date is missing.
			String date = getString(R.string.label_from_to);
			date = date.replace("{START_DATE}", (promo.getStartDate() == null) ? "" : promo.getStartDate());
			date = date.replace("{END_DATE}", (promo.getEndDate() == null) ? "" : promo.getEndDate());
			
			TextView textView;
			
			textView = (TextView)result.findViewById(R.id.title);
			textView.setText(promo.getTitle());
			
			textView = (TextView)result.findViewById(R.id.date);
			textView.setText(date);
			
			textView = (TextView)result.findViewById(R.id.text);
			textView.setText(promo.getText());

			return result;
		}

		@Override
		public long getItemId(int position) {
			// Returning the promotion ID makes the id argument of onItemClick a database ID rather
			// than a position.
			return getItem(position).getId();
		}

	}

}
