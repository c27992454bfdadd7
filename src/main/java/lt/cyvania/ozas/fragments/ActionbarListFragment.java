/*
 * Base for action bar screens whose content is a ListView. createView inflates the list layout and
 * lets the subclass add an optional overlay view. It then takes the adapter from createAdapter and
 * registers this fragment as the click and long-click listener. Background and divider drawables
 * set through the setters are applied only inside createView, so they take effect only when set
 * before the view is built.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import lt.cyvania.ozas.R;

abstract class ActionbarListFragment
        extends ActionbarFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = ActionbarListFragment.class.getSimpleName();

    /**
     * Null keeps the layout's own list background; the divider field below works the same way.
     */
    private Drawable mBackgroundDrawable = null;
    private Drawable mDividerDrawable = null;

    protected void setBackground(
            int color) {
        setBackground(new ColorDrawable(color));
    }

    protected void setBackground(
            Drawable drawable) {
        mBackgroundDrawable = drawable;
    }

    protected void setDivider(
            int color) {
        setDivider(new ColorDrawable(color));
    }

    protected void setDivider(
            Drawable drawable) {
        mDividerDrawable = drawable;
    }

    @Override
    protected View createView(
            LayoutInflater layoutInflater,
            ViewGroup emptyContainer,
            Bundle savedInstanceState) {
        View mainView = layoutInflater.inflate(R.layout.fragment_list, null);

        final ViewGroup OVERLAY_CONTAINER = (ViewGroup)mainView.findViewById(R.id.overlayContainer);
        // The default createOverlayView returns null, which leaves the overlay container empty.
        final View OVERLAY_VIEW = createOverlayView(layoutInflater, OVERLAY_CONTAINER, savedInstanceState);
        if (OVERLAY_VIEW != null) {
            OVERLAY_CONTAINER.addView(OVERLAY_VIEW);
        }

        final ListView LIST = (ListView)mainView.findViewById(R.id.list);
        LIST.setAdapter(createAdapter(layoutInflater.getContext()));
        LIST.setOnItemClickListener(this);
        LIST.setOnItemLongClickListener(this);

        // Keep the list's own divider height when swapping the divider drawable
        if (mDividerDrawable != null) {
            int dividerHeight = LIST.getDividerHeight();
            // ListView.setDivider takes its height from the drawable's intrinsic height, which a
            // plain ColorDrawable lacks, so the saved height is put back afterwards.
            LIST.setDivider(mDividerDrawable);
            LIST.setDividerHeight(dividerHeight);
        }
        if (mBackgroundDrawable != null) {
            // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                LIST.setBackground(mBackgroundDrawable);
            } else {
                LIST.setBackgroundDrawable(mBackgroundDrawable);
            }
        }

        return mainView;
    }

    protected abstract ListAdapter createAdapter(
            Context context);

    protected View createOverlayView(
            LayoutInflater layoutInflater,
            ViewGroup overlayContainer,
            Bundle savedInstanceState) {
        return null;
    }

    @Override
    public boolean onItemLongClick(
            AdapterView<?> adapterView,
            View view,
            int position,
            long id) {
        // Returning false means the long press is not treated as handled.
        return false;
    }

    /**
     * Does nothing by default; subclasses override it to react to taps.
     */
    @Override
    public void onItemClick(
            AdapterView<?> adapterView,
            View view,
            int position,
            long id) {
    }

}
