/*
 * Abstract fragment that shows a row of tab indicators and swaps the selected tab's child fragment
 * into a content frame. Subclasses supply the tab count, each indicator view and each tab's
 * fragment. Indicator clicks and onStart both go through loadTab, which clamps the index, reuses a
 * cached fragment or asks for a new one, replaces the content through the child fragment manager
 * and then marks the matching indicator selected. The instance is retained, so the current index
 * and fragment cache outlive the view, which is rebuilt on each onCreateView.
 */
package lt.cyvania.ozas.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import lt.cyvania.ozas.R;

public abstract class TabFragment extends BaseFragment {

	private static final String TAG = TabFragment.class.getSimpleName();

	/**
	 * -1 means no tab chosen yet; onStart then clamps it to 0 when tabs exist.
	 */
	private int mCurrentTabIndex = -1;
	/**
	 * Fragments cached by tab index, so returning to a tab reuses its fragment instead of calling
	 * getTabFragment again.
	 */
	private Map<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mCurrentTabIndex and mFragments across configuration
		// changes.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab, null);
		LinearLayout indicator = (LinearLayout)view.findViewById(R.id.tabList);
		initializeTabIndicator(indicator);
		return view;
	}

	private void initializeTabIndicator(LinearLayout indicator) {
		indicator.removeAllViews();
		int count = getTabCount();
		if(count <= 0){
			indicator.setVisibility(View.GONE);
		}else{
			indicator.setVisibility(View.VISIBLE);
			for(int i=0;i<count;i++){
				View view = createTabIndicatorView(i);
				if(view == null){
					// A blank placeholder keeps each indicator's position equal to its tab index,
					// so click positions stay aligned.
					view = new View(getActivity());
				}
				// Zero width with weight 1 gives every indicator an equal share of the row.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight = 1;
				view.setLayoutParams(params);
				view.setBackgroundResource(R.drawable.tab_indicator_bakcground);
				view.setOnClickListener(new TabClickListener(i));
				indicator.addView(view);
			}
			// On first creation the index is still -1, so no indicator is selected until onStart
			// loads a tab.
			setSelectedTab(indicator, mCurrentTabIndex);
		}
	}
    @Override
    public void onStart()
    {
    	super.onStart();
    	loadTab(mCurrentTabIndex);
    }

	protected abstract View createTabIndicatorView(int index);
	protected abstract int getTabCount();
	/**
	 * May return null; the content is then left unchanged but the indicator is still marked
	 * selected.
	 */
	abstract Fragment getTabFragment(int index);
	private class TabClickListener implements View.OnClickListener{

		private final int mPosition;

		public TabClickListener(int position) {
			this.mPosition = position;
		}

		@Override
		public void onClick(View v) {
			loadTab(mPosition);
		}
		
	}
	/**
	 * Clamps into range, e.g. with 3 tabs, 5 becomes 2 and -1 becomes 0; with no tabs it becomes
	 * -1 and nothing is shown.
	 */
	private void loadTab(int index){
		int countTabs = getTabCount();
		if(countTabs <= 0){
			index = -1;
		}else{
			if(index >= countTabs){
				index = countTabs - 1;
			}else if(index < 0){
				index = 0;
			}
		}
		// Set before replaceFragment, which caches the fragment under mCurrentTabIndex.
		mCurrentTabIndex = index;
		Fragment fragment = mFragments.get(index);
		if(fragment == null){
			fragment = getTabFragment(index);
		}
		View view = getView();
		// Before the view exists only the index is stored; onStart loads the tab once the view is
		// there.
		if(view != null && index >= 0){
			if (fragment != null) {
				replaceFragment(fragment);
			}
			LinearLayout indicator = (LinearLayout)view.findViewById(R.id.tabList);
			setSelectedTab(indicator, mCurrentTabIndex);
		}
	}

	protected void replaceFragment(Fragment fragment) {
		if (fragment == null) {
			throw new IllegalArgumentException("Fragment is null");
		}

		if (mFragments.get(mCurrentTabIndex) != fragment) {
			mFragments.put(mCurrentTabIndex, fragment);
		}

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.tabContentFrame, fragment);
		transaction.commit();
	}
	
	private void setSelectedTab(LinearLayout indicator, int selectedIndex){
		int count = indicator.getChildCount();
		Log.v(TAG, "Set selected tab " + selectedIndex + " out of " + count + ".");
		// With -1 no child matches, so every indicator ends up unselected.
		for(int i=0;i!=count;i++){
			View view = indicator.getChildAt(i);
			view.setSelected(i == selectedIndex);
		}
	}
}
