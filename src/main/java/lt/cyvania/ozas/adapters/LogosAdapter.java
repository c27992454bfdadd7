/*
 * Shows each Shop's logo as a list row, loaded by URL through an ImageLoader, and reports taps as
 * shop ids to an optional listener. Rows are recycled, and getItemId returns the shop's own id.
 */
package lt.cyvania.ozas.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import lt.cyvania.ozas.R;
import lt.cyvania.ozas.models.Shop;

public class LogosAdapter extends ArrayAdapter<Shop> {
    private final OnShopClickedListener mOnShopClickedListener;
    private final ImageLoader mImageLoader;

    public LogosAdapter(Context context, List<Shop> objects, ImageLoader imageLoader,
                        OnShopClickedListener onShopClickedListener) {
        // Resource id 0 is passed because getView inflates its own row layout instead of relying
        // on the ArrayAdapter default.
        super(context, 0, objects);
        mOnShopClickedListener = onShopClickedListener;
        mImageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_promotion_shop_logo, null);
        }

        final Shop item = getItem(position);
        // A null logo URL clears the logo left in a recycled row.
        NetworkImageView view = (NetworkImageView) convertView.findViewById(R.id.image);
        view.setImageUrl(item.getLogoUrl(), mImageLoader);

        if (mOnShopClickedListener != null) {
            // Set on every bind with the current item captured, so a recycled row reports the shop
            // it now shows rather than an earlier one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyShopClicked(item.getId());
                }
            });
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the shops' own ids, so the same shop keeps its id after the list is
        // reordered.
        return getItem(position).getId();
    }

    private void notifyShopClicked(long id) {
        // Null-checked again so the method stays usable when no listener was given.
        if (mOnShopClickedListener != null) {
            mOnShopClickedListener.onShopClicked(id);
        }
    }

    public interface OnShopClickedListener {
        void onShopClicked(long id);
    }
}
