/*
 * Builds a two-tab screen on TabFragment, with tabs for about and promotions. A tab index maps to
 * the Tab enum by ordinal, and that mapping picks both the tab's fragment and its indicator
 * button. Each tab fragment gets this fragment as its FragmentOpener. When one of the two tab
 * fragment types is opened, it replaces the content here; any other fragment goes to TabFragment's
 * openFragment.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.FragmentOpener;

public class SupercardFragment extends TabFragment implements FragmentOpener {
	private static final String	TAG	= SupercardFragment.class.getSimpleName();

	/**
	 * Declaration order sets the tab order: ABOUT is index 0 and PROMOTIONS is index 1.
	 */
	private enum Tab {
		ABOUT,
		PROMOTIONS
	}

	@Override
	Fragment getTabFragment(int index) {
		Fragment fragment;
		switch (getTab(index)) {
			// A new fragment is created on each call.
			case PROMOTIONS:
				fragment = getPromotionsFragment();
				break;
			case ABOUT:
				fragment = getAboutFragment();
				break;
			// With both constants handled, this is reached only if a constant is added to Tab
			// without a case here; the tab then gets a null fragment.
			default:
				Log.e(TAG, "Invalid tab '" + getTab(index) + "'.");
				fragment = null;
				break;
		}
		return fragment;
	}

	@Override
	protected int getTabCount() {
		return Tab.values().length;
	}

	@Override
	protected View createTabIndicatorView(int index) {
		Button button;
		switch (getTab(index)) {
			case PROMOTIONS:
				button = createButton(
						getActivity(),
						R.drawable.ic_tab_supercard_promotions,
						R.string.button_tab_supercard_promotions);
				break;
			case ABOUT:
				button = createButton(
						getActivity(),
						R.drawable.ic_tab_supercard_about,
						R.string.button_tab_supercard_about);
				break;
			default:
				Log.e(TAG, "Invalid tab '" + getTab(index) + "'.");
				button = null;
				break;
		}
		return button;
	}

	private static Button createButton(final Context context, int iconId, final int titleId) {
		final Button button = new Button(context);
		button.setTextColor(Color.WHITE);
		// Draws the icon to the left of the text; the zeros mean no drawable on the other sides.
		button.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		button.setText(titleId);
		return button;
	}

	private static Tab getTab(int index) {
		// An index outside 0 to count-1 throws ArrayIndexOutOfBoundsException before any switch
		// default is reached.
		return Tab.values()[index];
	}

	private Fragment getPromotionsFragment() {
		final SupercardPromotionsFragment fragment = new SupercardPromotionsFragment();
		fragment.setFragmentOpener(this);
		return fragment;
	}

	private Fragment getAboutFragment() {
		final AboutSupercardFragment fragment = new AboutSupercardFragment();
		fragment.setFragmentOpener(this);
		return fragment;
	}

	@Override
	public void openFragment(final Fragment fragment) {
		// These two types replace the current content in place; any other fragment is delegated to
		// the parent.
		if (fragment instanceof SupercardPromotionsFragment
				|| fragment instanceof AboutSupercardFragment) {
			replaceFragment(fragment);
		} else {
			super.openFragment(fragment);
		}
	}
}
