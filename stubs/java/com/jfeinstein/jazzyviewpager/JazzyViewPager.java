/*
 * Stand-in for JazzyViewPager (com.jfeinstein.jazzyviewpager.JazzyViewPager), which no Maven
 * registry serves. It pages like a plain ViewPager, without the animated transition effects, and
 * keeps the page object the adapter gives for each position.
 */
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public class JazzyViewPager extends ViewPager {

    private final Map<Integer, Object> mObjects = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Records the page object (its view) shown at the given position; a later call for the same
     * position replaces it.
     */
    public void setObjectForPosition(Object object, int position) {
        mObjects.put(position, object);
    }
}
