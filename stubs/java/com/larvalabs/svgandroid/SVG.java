/*
 * Stand-in for svgandroid's com.larvalabs.svgandroid.SVG, which no Maven registry serves: a parsed
 * SVG image drawn into a Picture (by com.caverock:androidsvg, see SVGBuilder).
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;

public class SVG {
    private final Picture mPicture;

    SVG(Picture picture) {
        mPicture = picture;
    }

    /**
     * @return the image drawn at its document size
     */
    public Picture getPicture() {
        return mPicture;
    }
}
