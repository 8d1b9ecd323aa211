/*
 * Keeps one sticker's bitmap and placement for a SetmaskView, together with the face landmarks
 * used to place it. setMaskParams fits the sticker to the landmarks' bounding box. onTouch then
 * edits maskMatrix, using touch state stored on the view and converting screen motion into photo
 * pixels through the inverse of photoMatrix. draw composes maskMatrix with photoMatrix for the
 * screen, while render uses maskMatrix alone on a canvas over the photo bitmap. setMatrix must
 * follow every change of the view's photo matrix, or screen drawing and touch mapping go stale.
 */
package com.EvraRio.jokarmask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.SparseIntArray;
import android.view.MotionEvent;

/**
 * The mask sticker laid over the face of a SetmaskView's photo. Its place is kept in photo pixels
 * (maskMatrix), so the screen (through the view's photo matrix) and the saved photo show it alike.
 */
public class MaskData {
    /**
     * Values stored in the view's touchMode; MOVE events act only in DRAG or ZOOM.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_DRAG = 1;
    private static final int TOUCH_ZOOM = 2;

    private final SetmaskView view;
    /**
     * Flat x, y pairs in photo pixels; null while no face is known.
     */
    float[] landmarks = null;
    Bitmap maskBitmap = null;
    /** Mask bitmap to photo pixels. */
    final Matrix maskMatrix = new Matrix();
    /**
     * The placement setMaskParams computed; reset returns to it.
     */
    private final Matrix fittedMatrix = new Matrix();
    /**
     * The placement that endSubMode(false) restores.
     */
    private final Matrix subModeMatrix = new Matrix();
    /** Photo pixels to view. */
    private final Matrix photoMatrix = new Matrix();
    boolean landmarksVisible = false;
    /**
     * Written only through setBrushSize, keyed by index.
     */
    final SparseIntArray brushSizes = new SparseIntArray();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaskData(SetmaskView view) {
        this.view = view;
        this.pointPaint.setColor(Color.GREEN);
        this.pointPaint.setStrokeWidth(6.0f);
        this.pointPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setFaceLandmarks(float[] points) {
        // The copy keeps later changes to the caller's array from moving the mask or points.
        this.landmarks = points.clone();
    }

    /** Loads the sticker at item.path and fits it, centred, to the landmarks' extent (the photo's without a face). */
    public void setMaskParams(MaskActivity.StickerItem item) {
        this.maskBitmap = MyData.loadBitmapFromAssets(this.view.getContext(), item.path);
        // Without landmarks, the whole photo serves as the target box.
        RectF face = new RectF(0, 0, this.view.photoBitmap.getWidth(), this.view.photoBitmap.getHeight());
        if (this.landmarks != null) {
            // The box starts at the first point rather than at the photo's bounds, so it ends up
            // as exactly the landmarks' bounding box.
            face.set(this.landmarks[0], this.landmarks[1], this.landmarks[0], this.landmarks[1]);
            for (int i = 2; i < this.landmarks.length; i += 2) {
                face.union(this.landmarks[i], this.landmarks[i + 1]);
            }
        }
        RectF mask = new RectF(0, 0, this.maskBitmap.getWidth(), this.maskBitmap.getHeight());
        // CENTER scales uniformly and centres. For example, a 400x200 mask into a face box at x
        // 100..300 and y 150..450 scales by min(0.5, 1.5) = 0.5 and lands at x 100..300, y
        // 250..350.
        this.fittedMatrix.setRectToRect(mask, face, Matrix.ScaleToFit.CENTER);
        // A new sticker resets all three placements to the fit, dropping earlier moves.
        this.maskMatrix.set(this.fittedMatrix);
        this.subModeMatrix.set(this.fittedMatrix);
    }

    public void setMatrix(Matrix matrix) {
        this.photoMatrix.set(matrix);
    }

    /** On screen: the mask where it lies over the photo, and the landmarks while they are visible. */
    public void draw(Canvas canvas) {
        if (this.maskBitmap != null) {
            // The mask goes into photo pixels first and onto the screen second; the order matters.
            Matrix matrix = new Matrix(this.maskMatrix);
            matrix.postConcat(this.photoMatrix);
            canvas.drawBitmap(this.maskBitmap, matrix, this.paint);
        }
        if (this.landmarksVisible && this.landmarks != null) {
            // mapPoints overwrites its array, so a copy keeps the landmarks in photo pixels.
            float[] points = this.landmarks.clone();
            this.photoMatrix.mapPoints(points);
            canvas.drawPoints(points, this.pointPaint);
        }
    }

    /** Onto the photo bitmap itself, in photo pixels: the mask only. */
    public void render(Canvas canvas) {
        if (this.maskBitmap != null) {
            // The canvas is expected to draw onto the photo bitmap, so the photo matrix is left
            // out.
            canvas.drawBitmap(this.maskBitmap, this.maskMatrix, this.paint);
        }
    }

    /** One finger drags the mask; two fingers scale and turn it about their midpoint. */
    public void onTouch(MotionEvent event) {
        if (this.maskBitmap == null) {
            return;
        }
        SetmaskView v = this.view;
        // If photoMatrix cannot be inverted, toPhoto stays the identity.
        Matrix toPhoto = new Matrix();
        this.photoMatrix.invert(toPhoto);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each MOVE rebuilds from this snapshot, so steps do not add up twice.
                v.savedMatrix.set(this.maskMatrix);
                v.startPoint.set(event.getX(), event.getY());
                v.touchMode = TOUCH_DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // lastScale and lastRotation hold the fingers' distance and angle as the pinch begins.
                v.savedMatrix.set(this.maskMatrix);
                v.lastScale = v.getPointerDistance(event);
                v.lastRotation = v.getPointerAngle(event);
                v.midpoint(v.midPoint, event);
                v.touchMode = TOUCH_ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                if (v.touchMode == TOUCH_DRAG) {
                    float[] travel = {event.getX() - v.startPoint.x, event.getY() - v.startPoint.y};
                    // mapVectors ignores translation: with a photo shown at half size, a 30, -20
                    // finger move becomes 60, -40 photo pixels.
                    toPhoto.mapVectors(travel);
                    this.maskMatrix.set(v.savedMatrix);
                    this.maskMatrix.postTranslate(travel[0], travel[1]);
                } else if (v.touchMode == TOUCH_ZOOM) {
                    float[] pivot = {v.midPoint.x, v.midPoint.y};
                    // The finger midpoint is taken as the pivot, mapped into photo pixels.
                    toPhoto.mapPoints(pivot);
                    // Fingers 40 px apart at the start and 80 px apart now give a scale of 2.
                    float scale = v.getPointerDistance(event) / v.lastScale;
                    this.maskMatrix.set(v.savedMatrix);
                    this.maskMatrix.postScale(scale, scale, pivot[0], pivot[1]);
                    // Matrix.postRotate reads this angle change as degrees.
                    this.maskMatrix.postRotate(v.getPointerAngle(event) - v.lastRotation, pivot[0], pivot[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of two ends the gesture; the remaining finger moves nothing
                // until a new DOWN.
                v.touchMode = TOUCH_NONE;
                break;
        }
    }

    /** Landmark i in view coordinates; (0, 0) while no face is known. */
    public Point getPoint(int i) {
        Point point = new Point();
        if (this.landmarks != null) {
            // i counts pairs, so it reads entries 2i and 2i + 1.
            float[] xy = {this.landmarks[2 * i], this.landmarks[2 * i + 1]};
            this.photoMatrix.mapPoints(xy);
            point.set(Math.round(xy[0]), Math.round(xy[1]));
        }
        return point;
    }

    public void setLandmarksVisible(boolean visible) {
        this.landmarksVisible = visible;
    }

    /** The mask back to its face-fitted place. */
    public void reset() {
        // subModeMatrix is left as it is.
        this.maskMatrix.set(this.fittedMatrix);
    }

    public void clear() {
        // Without a bitmap, draw, render and onTouch skip the mask.
        this.maskBitmap = null;
    }

    /** True keeps the mask where it is now; false puts it back where it was when a sub mode last ended. */
    public void endSubMode(boolean keep) {
        if (keep) {
            this.subModeMatrix.set(this.maskMatrix);
        } else {
            this.maskMatrix.set(this.subModeMatrix);
        }
    }

    /**
     * Behaves exactly as endSubMode.
     */
    public void finishSubMode(boolean keep) {
        endSubMode(keep);
    }

    public void setBrushSize(int i, int size) {
        this.brushSizes.put(i, size);
    }
}
