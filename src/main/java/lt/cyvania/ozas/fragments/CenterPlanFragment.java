/*
 * Declares a plan screen that adds nothing to the action bar and returns null from createView, so
 * it builds no layout of its own.
 */
package lt.cyvania.ozas.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lt.cyvania.ozas.ActionbarView;

public class CenterPlanFragment extends ActionbarFragment {

    @Override
    protected void initActionbarView(ActionbarView view) {

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return null;
    }
}
