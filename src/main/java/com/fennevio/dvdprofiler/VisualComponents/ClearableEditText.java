/*
 * Text field that shows a clear icon on its right while it holds text and empties itself when that
 * icon is tapped. setup, run by every constructor, sizes the icon, sets the initial icon state,
 * attaches the touch listener and a text watcher. The watcher keeps the icon in step with the
 * text. ClearableEditTouchListener reads clearIcon and calls hideClearIcon, so those members stay
 * package-visible.
 */
package com.fennevio.dvdprofiler.VisualComponents;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class ClearableEditText extends EditText {

    public String emptyText = "";
    /**
     * A platform drawable used as the clear icon. It is package-visible so the touch listener can
     * use its intrinsic width for hit testing.
     */
    final Drawable clearIcon = getResources().getDrawable(android.R.drawable.presence_offline);

    public ClearableEditText(Context context) {
        super(context);
        setup();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    void setup() {
        // Bounds must be set explicitly because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws with the drawable's existing bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        updateClearIcon();
        setOnTouchListener(new ClearableEditTouchListener(this));
        // The icon is refreshed in both onTextChanged and afterTextChanged, so a setText from code
        // shows or hides it as well.
        addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ClearableEditText.this.updateClearIcon();
            }

            public void afterTextChanged(Editable arg0) {
                ClearableEditText.this.updateClearIcon();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    void updateClearIcon() {
        if (getText().toString().equals("")) {
            hideClearIcon();
        } else {
            showClearIcon();
        }
    }

    void showClearIcon() {
        // Only slot 2, the right drawable, changes. The left, top and bottom drawables the field
        // already has are kept.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearIcon,
                getCompoundDrawables()[3]);
    }

    void hideClearIcon() {
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null,
                getCompoundDrawables()[3]);
    }
}
