/*
 * Button that scales its left icon to fit the space left after the right icon whenever the view's
 * width changes. onSizeChanged stores the new size and calls resizeDrawables, which rebuilds both
 * compound drawables from the leftIcon and rightIcon bitmaps. Callers set those public bitmaps
 * before layout, or call resizeDrawables themselves after changing them.
 */
package com.fennevio.dvdprofiler.VisualComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.fennevio.dvdprofiler.util.AppContext;

public class AutoResizeCompoundButton extends Button {

    public Bitmap leftIcon = null;
    public Bitmap rightIcon = null;

    public int viewWidth = 0;
    public int viewHeight = 0;

    public AutoResizeCompoundButton(Context context) {
        super(context);
    }

    public AutoResizeCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeCompoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the width matters here, and h is ignored. Nothing happens until the view has a width
     * and a left icon.
     */
    public void resizeDrawables(int w, int h) {
        if ((w > 0) && (leftIcon != null)) {
            // rightIcon is read without a null check here, so it is expected to be set whenever
            // leftIcon is.
            int available = w - rightIcon.getWidth();
            // The left icon gets 90% of the leftover width and keeps its aspect ratio. For
            // example, w=200 and a 40px right icon give available=160 and desired=144, and a
            // 100x50 left icon then gets a height of 144*50/100=72.
            int desired = (available * 90) / 100;
            int desiredHeight = (desired * leftIcon.getHeight()) / leftIcon.getWidth();
            // Bitmap.createScaledBitmap rejects a width or height of zero or less, which happens
            // when the right icon is as wide as the view or the icon is very flat.
            if (desired <= 0 || desiredHeight <= 0) {
                return;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(leftIcon, desired, desiredHeight, true);
            Drawable scaledLeft = AppContext.getInstance2().toDrawable(scaled);
            Drawable rightDrawable = AppContext.getInstance2().toDrawable(rightIcon);
            setCompoundDrawablesWithIntrinsicBounds(scaledLeft, null, rightDrawable, null);
        }
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // The drawables are rebuilt before the superclass sees the new size.
        resizeDrawables(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
