/*
 * Draws a bitmap through the product of a fit-to-view matrix and a user zoom and pan matrix,
 * recomputing the fit whenever the bitmap or the view size changes. loadBitmap and onSizeChanged
 * both go through fitPhoto, which acts only once there is both a bitmap and a nonzero size; it
 * pushes the combined matrix to the ImageView and then notifies the listener. center and resetView
 * change only suppMatrix, so user moves never disturb the fit.
 */
package com.EvraRio.jokarmask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Shows a photo fitted into the view and centred (baseMatrix), with zoom and pan on top of that
 * (suppMatrix). Each change of the photo matrix runs updateMatrix.
 */
public class BeautyImageView extends ImageView {
    public interface OnChangeListener {
        void onMatrixChanged();
    }

    public Bitmap photoBitmap = null;
    public Matrix baseMatrix = new Matrix();
    public Matrix suppMatrix = new Matrix();
    public OnChangeListener listener = null;

    public BeautyImageView(Context context) {
        super(context);
        // The MATRIX scale type is what makes setImageMatrix take effect.
        setScaleType(ScaleType.MATRIX);
    }

    /** Base, then supp: the matrix the photo is drawn with. */
    public Matrix getPhotoMatrix() {
        Matrix matrix = new Matrix(this.baseMatrix);
        matrix.postConcat(this.suppMatrix);
        return matrix;
    }

    public void loadBitmap(Bitmap bitmap, boolean reset) {
        this.photoBitmap = bitmap;
        setImageBitmap(bitmap);
        if (reset) {
            // Without a reset, the previous zoom and pan carry over to the new bitmap.
            this.suppMatrix.reset();
        }
        fitPhoto();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPhoto();
    }

    private void fitPhoto() {
        // Before layout the size is 0, so the fit waits for onSizeChanged.
        if (this.photoBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A 1200x1500 photo in a 1080x1920 view gives min(0.9, 1.28) = 0.9, so it is drawn at
        // 1080x1350 and then shifted by (0, 285) to centre it.
        float scale = Math.min(getWidth() / (float) this.photoBitmap.getWidth(),
                getHeight() / (float) this.photoBitmap.getHeight());
        this.baseMatrix.setScale(scale, scale);
        this.baseMatrix.postTranslate((getWidth() - this.photoBitmap.getWidth() * scale) / 2.0f,
                (getHeight() - this.photoBitmap.getHeight() * scale) / 2.0f);
        setImageMatrix(getPhotoMatrix());
        updateMatrix();
    }

    /** Runs after each change of the photo matrix. */
    public void updateMatrix() {
        if (this.listener != null) {
            this.listener.onMatrixChanged();
        }
        invalidate();
    }

    public float getMatrixScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the x scale entry is read; it equals the zoom while the matrix holds no rotation.
        return values[Matrix.MSCALE_X];
    }

    public float getScale() {
        // suppMatrix alone is read, so 1.0 means no user zoom, whatever the fit scale.
        return getMatrixScale(this.suppMatrix);
    }

    /** Moves the photo so it is centred, or its edges meet the view's, along the given axes. */
    public void center(boolean horizontal, boolean vertical) {
        if (this.photoBitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, this.photoBitmap.getWidth(), this.photoBitmap.getHeight());
        getPhotoMatrix().mapRect(rect);
        float dx = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0.0f;
        float dy = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0.0f;
        this.suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getPhotoMatrix());
    }

    /**
     * For a 1000-wide view and a photo spanning 100..700, it returns (1000 - 600) / 2 - 100 = 100,
     * which centres the photo at 200..800. A photo wider than the view is pulled so that its left
     * edge sits at 0, or its right edge at size, and it returns 0 if it already covers the view.
     */
    private static float centerDelta(float start, float end, int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2.0f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0.0f;
    }

    public void resetView() {
        this.suppMatrix.reset();
        // Unlike center, this also notifies the listener through updateMatrix.
        setImageMatrix(getPhotoMatrix());
        updateMatrix();
    }

    public Bitmap getBitmap() {
        return this.photoBitmap;
    }
}
