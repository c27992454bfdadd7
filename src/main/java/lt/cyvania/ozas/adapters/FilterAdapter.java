/*
 * Wraps a BaseAdapter that also implements Filterable and exposes only the rows it reports as
 * matching the current filter string. It keeps a list mapping each visible position to the wrapped
 * adapter's real position and rebuilds it whenever the filter is set, the wrapped adapter is
 * swapped, or that adapter reports a data change through the registered observer. Every
 * position-based call translates the visible position first and then delegates. For example, with
 * 5 wrapped rows where only rows 1 and 3 match, the list is [1, 3], getCount gives 2 and
 * getItem(1) returns wrapped row 3.
 */
package lt.cyvania.ozas.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter implements ListAdapter {

    private BaseAdapter mAdapter = null;
    /**
     * Field initializers run before the constructor body, so this observer exists when the
     * constructor calls setAdapter.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataSetChanged();
        }
    };
    /**
     * Starts as null and is passed unchanged to matches; what a null filter selects is up to the
     * Filterable implementation.
     */
    private String mLastFilter = null;
    private List<Integer> mItemPositions = new ArrayList<>();

    public FilterAdapter(BaseAdapter adapter) {
        setAdapter(adapter);
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setFilter(String newFilter) {
        mLastFilter = newFilter;
        onDataSetChanged();
    }

    public void setAdapter(BaseAdapter adapter) {
        // A null adapter also fails this check, so it is rejected with the same exception.
        if (!(adapter instanceof Filterable)) {
            throw new IllegalArgumentException("Adapter must implement Filterable interface");
        }

        // Detaching from the old adapter stops its changes from refiltering this one.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        adapter.registerDataSetObserver(mObserver);

        mAdapter = adapter;
        onDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItemPositions.size();
    }

    @Override
    public Object getItem(int filteredPosition) {
        return mAdapter.getItem(getRealPosition(filteredPosition));
    }

    @Override
    public long getItemId(int filteredPosition) {
        return getItemIdByRealPosition(getRealPosition(filteredPosition));
    }

    public long getItemIdByRealPosition(int realPosition) {
        return mAdapter.getItemId(realPosition);
    }

    @Override
    public View getView(int filteredPosition, View convertView, ViewGroup parent) {
        return getViewByRealPosition(getRealPosition(filteredPosition), convertView, parent);
    }

    @Override
    public View getDropDownView(int filteredPosition, View convertView, ViewGroup parent) {
        return getDropDownViewByRealPosition(getRealPosition(filteredPosition), convertView, parent);
    }

    public View getViewByRealPosition(int realPosition, View convertView, ViewGroup parent) {
        return mAdapter.getView(realPosition, convertView, parent);
    }

    public View getDropDownViewByRealPosition(int realPosition, View convertView, ViewGroup parent) {
        return mAdapter.getDropDownView(realPosition, convertView, parent);
    }

    public int getRealPosition(int filteredPosition) {
        // Throws IndexOutOfBoundsException for a position outside the current filtered count.
        return mItemPositions.get(filteredPosition);
    }

    /**
     * Redo filter on data set change.
     */
    private void onDataSetChanged() {
        // Scans every wrapped row on each change, so cost grows with the wrapped adapter's size.
        mItemPositions = getFilteredItemPositions(mLastFilter, mAdapter);
        notifyDataSetChanged();
    }

    private static List<Integer> getFilteredItemPositions(String filter, BaseAdapter adapter) {
        List<Integer> filteredPositions = new ArrayList<>();
        Filterable filterable = (Filterable) adapter;
        int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            if (filterable.matches(i, filter)) {
                filteredPositions.add(i);
            }
        }

        return filteredPositions;
    }

    public interface Filterable {
        boolean matches(int position, String filter);
    }
}
