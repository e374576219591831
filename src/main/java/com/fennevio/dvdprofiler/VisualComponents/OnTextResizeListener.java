/*
 * Callback contract for a TextView whose text size changed, giving the old and new sizes.
 */
package com.fennevio.dvdprofiler.VisualComponents;

import android.widget.TextView;

public interface OnTextResizeListener {
    public void onTextResize(TextView textView, float oldSize, float newSize);
}
