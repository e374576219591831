package com.fennevio.dvdprofiler.VisualComponents;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom for TouchImageView: the scale stays between the view's minimum and maximum, and the
 * image is kept inside the view after each step.
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    // Touch mode while two fingers zoom; TouchImageListener uses the same value.
    static final int ZOOM = 2;

    final TouchImageView view;

    ScaleListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        view.mode = ZOOM;
        // Returning true lets the detector go on reporting this gesture.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // With maxScale 3, saveScale 2.5 and a step factor of 1.5, the new scale is capped at 3
        // and the applied factor is 1.2.
        float newScale = Math.max(view.minScale, Math.min(view.maxScale, view.saveScale * detector.getScaleFactor()));
        // The factor actually applied, so the clamped scale is reached exactly.
        float factor = newScale / view.saveScale;
        view.saveScale = newScale;
        view.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        view.keepImageInView();
        return true;
    }
}
