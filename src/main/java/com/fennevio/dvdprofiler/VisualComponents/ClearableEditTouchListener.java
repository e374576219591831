/*
 * Touch handler for ClearableEditText that empties the field when a finger is lifted over the
 * clear icon. It always returns false, so the field still gets its normal touch handling, such as
 * focus and cursor placement.
 */
package com.fennevio.dvdprofiler.VisualComponents;

import android.view.MotionEvent;
import android.view.View;

class ClearableEditTouchListener implements View.OnTouchListener {

    final ClearableEditText editText;

    ClearableEditTouchListener(ClearableEditText editText) {
        this.editText = editText;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // With no right drawable showing, the field is empty and there is nothing to clear.
        if (editText.getCompoundDrawables()[2] == null) {
            return false;
        }

        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }

        // The hit zone is the strip one icon wide inside the right padding. For example, width
        // 300, right padding 10 and a 24px icon clear the text when x > 266.
        if (event.getX() > editText.getWidth() - editText.getPaddingRight() - editText.clearIcon.getIntrinsicWidth()) {
            editText.setText("");
            editText.hideClearIcon();
        }
        return false;
    }

}
