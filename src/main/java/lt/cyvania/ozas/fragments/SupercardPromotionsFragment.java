/*
 * Lists shops that have a Supercard discount. It takes ShopsFragment's item list, which already
 * has restaurants removed and is sorted by title, and keeps only shops whose discount text is
 * non-null. Each kept shop is drawn with its logo, title and discount.
 */
package lt.cyvania.ozas.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.models.Shop;

public class SupercardPromotionsFragment extends ShopsFragment {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initActionbarView(ActionbarView actionbar) {
		super.initActionbarView(actionbar);
		actionbar.setTitle(getString(R.string.navigation_super_card));
	}

	@Override
	protected List<Shop> loadItems() {
		// Filtering runs after the parent's sort, so the title order is kept.
		return filterWithDiscount(super.loadItems());
	}

	private static List<Shop> filterWithDiscount(final Iterable<Shop> items) {
		final List<Shop> list = new ArrayList<Shop>();
		for (final Shop item : items) {
			// Only null is dropped; an empty discount string still passes.
			if (item.getSupercardDiscount() != null) {
				list.add(item);
			}
		}
		return list;
	}

	@Override
	protected View createItemView(final Shop shop) {
		final View view = View.inflate(getActivity(), R.layout.item_supercard_discount, null);

		// logo
		if (shop.getLogoUrl() != null) {
			// The logo is requested only for a non-null URL; otherwise the image view keeps what
			// the layout gives it.
			final NetworkImageView logoView = (NetworkImageView) view.findViewById(R.id.image);
			logoView.setDefaultImageResId(R.drawable.image_placeholder);
			logoView.setImageUrl(shop.getLogoUrl(), getImageLoader());
		}

		// title
		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(shop.getTitle());

		// discount
		textView = (TextView) view.findViewById(R.id.discount);
		textView.setText(shop.getSupercardDiscount());
		return view;
	}
}
