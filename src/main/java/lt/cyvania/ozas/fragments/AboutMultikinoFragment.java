/*
 * Shows a shop screen for the shop id stored under MultikinoShopId, keeping ShopFragment's
 * behaviour and putting the Multikino logo on the action bar.
 */
package lt.cyvania.ozas.fragments;

import android.os.Bundle;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.models.MultikinoShopId;

public class AboutMultikinoFragment
        extends ShopFragment {

    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        // The shop id is set before super.onCreate runs, so it is already in place during the
        // parent's creation step.
        setShopId(MultikinoShopId.load(getActivity(), -1L));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initActionbarView(
            ActionbarView actionbarView) {
        actionbarView.setLogoResource(Section.MULTIKINO.resourceId);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
