/*
 * An edit text that draws a horizontal rule under each text line, beneath the text itself, and
 * keeps adding rules at line-height steps down to the bottom of the view.
 */
package lt.cyvania.ozas.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText {
    private static final String ATTRIBUTE_LINE_COLOR = "line_color";

    private Rect mRect;
    private Paint mPaint;

    public LinedEditText(Context context) {
        super(context);
        initialise();
    }
    public LinedEditText(Context context, AttributeSet attributes) {
        super(context, attributes);
        initialise();

        // When the attribute is missing the lines become transparent, replacing the default set in
        // initialise; only the single-argument constructor keeps that default.
        setLineColor(attributes.getAttributeValue(null, ATTRIBUTE_LINE_COLOR));
    }
    public LinedEditText(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        initialise();

        setLineColor(attributes.getAttributeValue(null, ATTRIBUTE_LINE_COLOR));
    }

    private void initialise() {
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0x800000FF);
    }

    public void setLineColor(String color) {
        if(color == null) {
            setLineColor(Color.TRANSPARENT);
        } else {
            // parseColor throws IllegalArgumentException for a string it cannot read.
            setLineColor(Color.parseColor(color));
        }
    }

    public void setLineColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the larger of two counts, the lines that fit the height or the text's lines: a
        // 300-pixel view with 30-pixel lines and 4 text lines gets 10 rules.
        int count = getHeight() / getLineHeight();
        count = Math.max(count, getLineCount());

        Paint paint = mPaint;
        int left = getCompoundPaddingLeft();
        int right = getWidth() - getCompoundPaddingRight();
        int baseline = getExtendedPaddingTop();

        for(int i = 0; i < count; i++) {
            try {
                // For lines past the text this throws, and the rule is placed one line height
                // below the previous baseline instead.
                baseline = getLineBounds(i, null);
            } catch(IndexOutOfBoundsException e) {
                // We most likely hit the view's boundaries
                baseline += getLineHeight();
            }

            canvas.drawLine(left, baseline + 2, right, baseline + 2, paint);
        }

        // The text is drawn after the rules so it lies on top of them.
        super.onDraw(canvas);
    }
}
