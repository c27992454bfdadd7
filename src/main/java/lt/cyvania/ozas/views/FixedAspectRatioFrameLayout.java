/*
 * A frame layout that keeps its content area at a fixed width-to-height ratio. It computes
 * whichever dimension is not given exactly from the other one, then measures its children against
 * both as exact sizes.
 */
package lt.cyvania.ozas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FixedAspectRatioFrameLayout extends FrameLayout {
    private static final String ATTRIBUTE_RATIO = "ratio";

    /**
     * Width divided by height of the area inside the padding; 1 when no attribute is given.
     */
    private final double mRatio;

    public FixedAspectRatioFrameLayout(Context context) {
        super(context);

        mRatio = 1;
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attributes) {
        super(context, attributes);

        // Read without a namespace, so the layout XML must use a plain ratio attribute rather than
        // a prefixed one.
        mRatio = attributes.getAttributeFloatValue(null, ATTRIBUTE_RATIO, 1.0f);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attributes, int defaultStyle) {
        super(context, attributes, defaultStyle);

        mRatio = attributes.getAttributeFloatValue(null, ATTRIBUTE_RATIO, 1.0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the specs modes
        int widthSpecModes = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecModes = MeasureSpec.getMode(heightMeasureSpec);

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // This tells us which dimension we can resize because it is not explicitly defined (WRAP_CONTENT)
        boolean resizeWidth = widthSpecModes != MeasureSpec.EXACTLY;
        boolean resizeHeight = heightSpecModes != MeasureSpec.EXACTLY;


        // Set default size
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);


        // Example: ratio 2, height exactly 100 and padding 10 on every side give width 2 * (100 -
        // 20) + 20 = 180. When both dimensions are exact, or neither is, the spec sizes are used
        // unchanged.
        if(resizeWidth && !resizeHeight) {
            // Resize the width to keep our aspect ratio
            width = (int) (mRatio * (height - paddingTop - paddingBottom)) + paddingLeft + paddingRight;
        } else if(resizeHeight && !resizeWidth) {
            // Resize the height to keep our aspect ratio
            height = (int) ((width - paddingLeft - paddingRight) / mRatio) + paddingTop + paddingBottom;
        }

        // Make actual measures
        int widthMeasure = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightMeasure = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // Passing EXACTLY specs makes the frame take exactly the computed sizes.
        super.onMeasure(widthMeasure, heightMeasure);
    }
}
