package com.fennevio.dvdprofiler.VisualComponents;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size until the text fits the width, never going below
 * minTextSize.
 */
public class AutofitTextView extends TextView {

    // Minimum text size for this text view
    private float minTextSize;

    // Maximum text size for this text view
    private float maxTextSize;

    // Default constructor override
    public AutofitTextView(Context context) {
        super(context);
        initialize();
    }

    // Default constructor when inflating from XML file
    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private float precision;

    /**
     * Binary search between left and right for a text size whose measured
     * width matches the target width.
     */
    private float searchTextSize(Resources res, String text, float targetWidth, float left, float right) {
        // Each call halves the range; with precision 0.5 and a 40px start about seven levels of
        // recursion are needed.
        float middle = (left + right) / 2;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, middle, res.getDisplayMetrics()));
        float testWidth = paint.measureText(text);
        float delta = right - left;
        // Returning left, the smaller bound, keeps the result on the side that fits rather than
        // one that overflows.
        if (delta < precision) {
            return left;
        } else if (testWidth > targetWidth) {
            return searchTextSize(res, text, targetWidth, left, middle);
        } else if (testWidth < targetWidth) {
            return searchTextSize(res, text, targetWidth, middle, right);
        } else {
            return middle;
        }
    }

    private Paint paint;

    /**
     * Set the initial values.
     */
    private void initialize() {
        minTextSize = 8.0f; // TODO constant
        // The size set at construction, from XML or the default, becomes the upper bound.
        maxTextSize = getTextSize();
        precision = 0.5f;
        paint = new Paint();
    }

    /**
     * Resize the text size so the text fits the specified width.
     *
     * @param text
     * @param width
     */

    private void resizeText(String text, int width) {
        if (width > 0) {
            Context context = getContext();
            Resources resources = Resources.getSystem();
            // Padding is taken off so only the width that can hold text counts.
            int targetWidth = width - getPaddingLeft() - getPaddingRight();
            float low = 0.0f;
            float high = maxTextSize;
            if (context != null) {
                resources = context.getResources();
            }
            // The current paint is copied so the typeface and style match what is drawn, and
            // measuring never changes the view's own paint.
            paint.set(getPaint());
            paint.setTextSize(maxTextSize);
            // Searching is done only when the text at full size overflows; otherwise the maximum
            // size is restored.
            if (paint.measureText(text) > targetWidth) {
                high = searchTextSize(resources, text, targetWidth, low, high);
                // Text that would need a size below the minimum is clamped to it and may still
                // overflow.
                if (high < minTextSize) {
                    high = minTextSize;
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, high);
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        int iterations = 2;
        while (iterations > 0) {
            super.draw(canvas);
            --iterations;
        }
    }

    /**
     * @return the maximum height (in pixels) for text to be drawn within this
     *         instance.
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * @return the minimum height (in pixels) for text to be drawn within this
     *         instance.
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * @return the amount of precision used to calculate the correct text size
     *         to fit within its bounds.
     */
    public float getPrecision() {
        return precision;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        String text = getText().toString();
        // Runs after super.onMeasure so the measured width is final; a width of 0 is ignored by
        // resizeText.
        resizeText(text, width);
    }
    /**
     * If the text view width changed, resize the text
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height alone does not affect fitting, so it is skipped.
        if (w != oldw) {
            resizeText(getText().toString(), w);
        }

    }

    /**
     * An event when text changes
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout getWidth() is 0 and resizeText does nothing.
        int width = getWidth();
        resizeText(text.toString(), width);
    }

    /**
     * Set the upper text size limit
     *
     * @param maxTextSize
     */
    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    /**
     * Set the lower text size limit
     *
     * @param minTextSize
     */
    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    /**
     * Set the amount of precision used to calculate the correct text size to
     * fit within its bounds. Lower precision is more precise and takes more
     * time.
     *
     * @param precision
     *            The amount of precision.
     */

    public void setPrecision(float precision) {
        this.precision = precision;
    }

}
