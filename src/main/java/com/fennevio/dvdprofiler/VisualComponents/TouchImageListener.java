package com.fennevio.dvdprofiler.VisualComponents;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drag and pinch handling for TouchImageView. A touch that ends where it started counts as a
 * click, so the view's click listener still runs.
 */
class TouchImageListener implements View.OnTouchListener {

    // Touch mode while one finger drags the image.
    static final int DRAG = 1;
    // Largest movement, in pixels, that still counts as a click.
    static final int CLICK = 3;

    final TouchImageView view;

    TouchImageListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The scale detector sees every event first, so onScaleBegin can switch to ZOOM and keep
        // ACTION_MOVE from dragging.
        view.scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.last.set(x, y);
                view.start.set(x, y);
                view.mode = DRAG;
                break;

            case MotionEvent.ACTION_MOVE:
                if (view.mode == DRAG) {
                    view.matrix.postTranslate(x - view.last.x, y - view.last.y);
                    view.keepImageInView();
                    view.last.set(x, y);
                }
                break;

            case MotionEvent.ACTION_UP:
                view.mode = TouchImageView.NONE;
                // Measured from the down point, not the last one, so a drag that comes back near
                // where it began still clicks.
                if (Math.abs(x - view.start.x) <= CLICK && Math.abs(y - view.start.y) <= CLICK) {
                    view.performClick();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // After one of two fingers lifts, the other cannot drag until all fingers lift and
                // a new ACTION_DOWN arrives.
                view.mode = TouchImageView.NONE;
                break;
        }

        view.setImageMatrix(view.matrix);
        view.invalidate();
        return true;
    }
}
