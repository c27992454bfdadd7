/*
 * Shows the shop screen for the id stored under XplanetShopId, on ShopFragment's action bar, with
 * an empty title and the Xplanet logo.
 */
package lt.cyvania.ozas.fragments;

import android.os.Bundle;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.models.XplanetShopId;

public class AboutXplanetFragment
        extends ShopFragment {

    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        setShopId(XplanetShopId.load(getActivity(), -1L));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initActionbarView(
            ActionbarView actionbarView) {
        // The parent's setup runs first, so the title and logo set next replace whatever it set.
        super.initActionbarView(actionbarView);
        actionbarView.setTitle("");
        actionbarView.setLogoResource(Section.XPLANET.resourceId);
    }

}
