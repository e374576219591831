/*
 * ImageView that draws its bitmap through a Matrix, fitted to the view and centred on each
 * measure. Pinch and touch handling go to ScaleListener and TouchImageListener, which share this
 * view's package-visible state: the matrix, saveScale, the fitted size and the translation limits.
 * keepImageInView pulls the translation back so that zoomed content covers the view, or stays
 * centred where it is smaller. setImageBitmap must run before measuring, because the fit divides
 * by the image size.
 */
package com.fennevio.dvdprofiler.VisualComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    Context context;
    Matrix matrix = new Matrix();

    // Touch mode
    static final int NONE = 0;
    /**
     * Touch mode shared with the touch listener, starting at NONE.
     */
    int mode = NONE;

    // Remember some things for zooming
    PointF last = new PointF();
    PointF start = new PointF();
    ScaleGestureDetector scaleDetector;
    /**
     * Bounds for saveScale, where 1 is the fitted size. setMaxZoom changes the upper bound.
     */
    float minScale = 1f;
    float maxScale = 3f;
    float[] matrixValues;
    float fitWidth;
    float fitHeight;
    float viewWidth;
    float viewHeight;
    float maxTransX;
    float maxTransY;
    float imageWidth;
    float imageHeight;
    float saveScale = 1f;
    float transX;
    float transY;

    public TouchImageView(Context context) {
        super(context);
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        // setScale in onMeasure replaces the whole matrix, so this starting translation is
        // discarded at the first measure.
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new TouchImageListener(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        //
        // Fit the image to the view and reset the zoom
        //
        //Fit to screen.
        float scale;
        float scaleX = (float) viewWidth / (float) imageWidth;
        float scaleY = (float) viewHeight / (float) imageHeight;
        // The smaller ratio fits the whole image. For example, a 400x800 view and a 200x100 image
        // give scaleX=2 and scaleY=8, so scale is 2 and the image is drawn at 400x200.
        scale = Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // Each measure resets the zoom to the fitted size.
        saveScale = 1f;

        // Center the image
        float redundantYSpace = (viewHeight - (scale * imageHeight));
        float redundantXSpace = (viewWidth - (scale * imageWidth));
        transY = redundantYSpace;
        transX = redundantXSpace;
        transY /= 2;
        // Half the spare space goes on each side. In the example, transX=0 and
        // transY=(800-200)/2=300.
        transX /= 2;
        matrix.postTranslate(transX, transY);

        // This is the fitted image size, 400x200 in the example.
        fitWidth = viewWidth - 2 * transX;
        fitHeight = viewHeight - 2 * transY;
        // At saveScale 1 these reduce to -2*trans, which is 0 and -600 in the example.
        maxTransX = (viewWidth * saveScale) - viewWidth - (2 * transX * saveScale);
        maxTransY = (viewHeight * saveScale) - viewHeight - (2 * transY * saveScale);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // These sizes feed the fit in onMeasure. A null bitmap is not accepted here.
        imageWidth =  bm.getWidth();
        imageHeight = bm.getHeight();
    }

    public void setMaxZoom(float maxZoom) {
        maxScale = maxZoom;
    }

    /**
     * Moves the image back so that it covers the view where it is larger than the view, and is
     * centred where it is smaller.
     */
    void keepImageInView() {
        matrix.getValues(matrixValues);
        // fitWidth*saveScale is the current drawn width, and each axis is corrected separately.
        float dx = getFixTranslation(matrixValues[Matrix.MTRANS_X], viewWidth, fitWidth * saveScale);
        float dy = getFixTranslation(matrixValues[Matrix.MTRANS_Y], viewHeight, fitHeight * saveScale);
        matrix.postTranslate(dx, dy);
    }

    /**
     * Returns the shift that brings the translation into range. For content no larger than the
     * view it centres: view 400, content 300, trans 10 gives 50-10=40. For larger content, the
     * edges may not show a gap: view 400, content 600, trans 50 gives -50, trans -250 gives
     * -200+250=50, and trans -100 gives 0.
     */
    private static float getFixTranslation(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize)
            return (viewSize - contentSize) / 2 - trans;
        if (trans > 0)
            return -trans;
        if (trans < viewSize - contentSize)
            return viewSize - contentSize - trans;
        return 0;
    }

}
