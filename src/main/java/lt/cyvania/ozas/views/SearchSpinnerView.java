/*
 * A spinner-like view that shows the selected item's row and, when tapped, opens a dialog with a
 * filter box and a list of the adapter's items. The selection is kept as a position in the
 * adapter's full list, so positions clicked in the filtered list are mapped back before being
 * stored. Every selection change, including the one made when an adapter is set, replaces the
 * shown row and reports the item id to the listener, with -1 for no selection.
 */
package lt.cyvania.ozas.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import lt.cyvania.ozas.R;
import lt.cyvania.ozas.adapters.FilterAdapter;

public class SearchSpinnerView extends FrameLayout implements View.OnClickListener {
    /**
     * Position in the adapter's unfiltered list, or -1 when nothing is selected.
     */
    private int mSelectedItemPosition;

    private FilterAdapter mAdapter = null;

    private OnItemSelectedListener mListener = null;

    private AlertDialog mDialog = null;

    public SearchSpinnerView(Context context) {
        super(context);
        mSelectedItemPosition = -1;
        initialize();
    }
    public SearchSpinnerView(Context context, AttributeSet attributes) {
        super(context, attributes);
        mSelectedItemPosition = -1;
        initialize();
    }
    public SearchSpinnerView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        mSelectedItemPosition = -1;
        initialize();
    }

    private void initialize() {
        super.setOnClickListener(this);
    }

    public long getSelectedItemId() {
        // Returns -1 without touching the adapter when nothing is selected; otherwise the id comes
        // from the unfiltered position.
        return mSelectedItemPosition < 0 ? -1 : mAdapter.getItemIdByRealPosition(mSelectedItemPosition);
    }

    public FilterAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * A position of 0 or more needs an adapter to be set first. The listener is notified even when
     * the position is unchanged, and -1 clears the shown row.
     */
    public void setSelection(int position) {
        View root = null;
        mSelectedItemPosition = position;

        // Inflate item view when we only have a selection
        if(position >= 0) {
            root = mAdapter.getDropDownViewByRealPosition(position, null, this);
        }

        removeAllViews();
        if(root != null) {
            addView(root);
        }

        // Notify the listener about this last change
        if(mListener != null) {
            mListener.onItemSelected(getSelectedItemId());
        }
    }

    /**
     * Selects the first item, or nothing for an empty adapter. Either way the listener hears about
     * it, so a listener set earlier is called here.
     */
    public void setAdapter(FilterAdapter adapter) {
        mAdapter = adapter;
        if(adapter.getCount() <= 0) {
            setSelection(-1);
        } else {
            setSelection(0);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Clicks are reserved for opening the dialog, so replacing the listener throws; initialize
     * goes through super to install this view's own handler.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        throw new IllegalAccessError("Listening to click events is not allowed");
    }

    @Override
    public void onClick(View v) {
        openDialog();
    }

    private void openDialog() {
        // Opening a second dialog while one is showing throws rather than stacking dialogs.
        if(mDialog != null && mDialog.isShowing()) {
            throw new IllegalStateException("Dialog is already open");
        }

        // Create & show dialog for user to search for a node
        mDialog = new AlertDialog.Builder(getContext())
            .setView(createView())
            .create();
        mDialog.show();
    }

    /**
     * Runs each time the dialog opens and first resets the filter, because a filter set while
     * typing stays on the shared adapter after the dialog closes.
     */
    private View createView() {
        // Create the dialog UI based on the dialog layout
        View root = View.inflate(getContext(), R.layout.dialog_search_spinner, null);

        // Reset the filter on list to show all items
        mAdapter.setFilter("");

        // The list view
        ListView listView = (ListView) root.findViewById(R.id.list);
        // The same adapter serves the dialog list and the selected-row view, so filtering here
        // changes the positions the list reports.
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchSpinnerView.this.onItemClick(position, id);
            }
        });

        // Filtering input
        EditText editText = (EditText) root.findViewById(R.id.input);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onFilterChanged(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });

        return root;
    }

    /**
     * This gets called when an item gets clicked in the list.
     *
     * @param position position of the clicked item in the filtered list
     * @param id row id of the clicked item
     */
    private void onItemClick(int position, long id) {
        if(mDialog != null) {
            // Dismiss the dialog
            mDialog.dismiss();
            mDialog = null;
        }

        // Configure the selected node
        int realPosition = mAdapter.getRealPosition(position);
        // Click positions count only the visible filtered items, so they are converted to the
        // unfiltered position that setSelection stores.
        setSelection(realPosition);
    }

    private void onFilterChanged(String newFilter) {
        if(mAdapter != null) {
            mAdapter.setFilter(newFilter);
        }
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(long id);
    }
}
