/*
 * Photo editing view built on BeautyImageView that holds the photo, draws layers over it and tunes
 * its colours. Touch events and photo-matrix changes go to a MaskData helper created in the
 * constructor, and updateMatrix keeps that helper on the same matrix as the image. The integer
 * etMode selects the editing mode, with 0 as the normal state that finishSubMode returns to.
 * Colour setters rebuild a single ColorMatrix filter from four stored fields. onDraw stacks a
 * twinkle animation, the helper's drawing and an optional frame bitmap over the base image, and
 * renderToBitmap writes the helper's output and the frame into the photo bitmap itself.
 */
package com.EvraRio.jokarmask;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.enjoyfunapps.jokarmaskcameraapps.R;
import com.yubitu.android.YouFace.NativeFunc;

public class SetmaskView extends BeautyImageView {
    public MaskData helper;
    public Paint paint;
    public Context context = null;
    /**
     * Points at the most recently constructed view; the constructor sets it before handing it to
     * MaskData.
     */
    public static SetmaskView instance;
    public ImageView hintView = null;
    Animation hintAnim = null;

    public TwinkleAnim twinkle = null;
    public Bitmap[] animBitmaps = null;
    public Bitmap frameCover = null;
    public Rect frameCoverRect = new Rect();
    public Bitmap overlayBitmap = null;
    public Paint overlayPaint = new Paint();
    /**
     * Reset to 128 whenever setOverlayBitmap receives null.
     */
    public int overlayAlpha = 128;
    /**
     * Read by getToneColor: contrast is a percentage added to a scale of 1, brightness is a
     * channel offset, a saturation of 1 leaves colours unchanged, and hue is in degrees clamped to
     * ±180.
     */
    public float contrast = 0.0f;
    public float brightness = 0.0f;
    public float saturation = 1.0f;
    public float hue = 0.0f;
    private float[] points = new float[4];
    Matrix savedMatrix = new Matrix();

    @Override
    public void resetView() {
        super.resetView();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    @Override
    public Bitmap getBitmap() {
        return super.getBitmap();
    }

    @Override
    public float getScale() {
        return super.getScale();
    }

    /**
     * When true, onDraw paints only what the superclass draws.
     */
    public boolean skipDraw = false;

    public SetmaskView(Context context) {
        super(context);
        this.etMode = 0;
        this.context = context;
        // Must be assigned before MaskData is built, because the helper receives this static
        // reference rather than this.
        instance = this;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setFilterBitmap(true);
        this.hintAnim = AnimationUtils.loadAnimation(this.context, R.anim.twinkle);
        this.helper = new MaskData(instance);
    }

    public void setPhoto(Bitmap bitmap) {
        loadBitmap(bitmap, true);
    }

    public void setListener(OnChangeListener onChangeListener) {
        try {
            this.listener = onChangeListener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHintView(ImageView imageView) {
        this.hintView = imageView;
    }

    public void setAnimBitmaps(Bitmap[] bitmaps) {
        this.animBitmaps = bitmaps;
    }

    /**
     * Mode number tested by the isMode methods; 0 is the normal mode.
     */
    public int etMode = 0;

    public void setEtMode(int mode) {
        this.etMode = mode;
    }

    public int getEtMode() {
        return this.etMode;
    }

    public int getZoomVal() {
        // Combined zoom as a percentage: a base scale of 0.5 and a supplementary scale of 3 give
        // 150.
        return Math.round(getMatrixScale(baseMatrix) * getMatrixScale(suppMatrix) * 100f);
    }

    public void setZoomVal(int val) {
        try {
            // Ratio from the current zoom to the requested one: at 150, a request of 300 gives 2,
            // so the post-scale doubles the total to 300.
            float scale = val / ((getMatrixScale(baseMatrix) * getMatrixScale(suppMatrix)) * 100.0f);
            center(true, true);
            // Only suppMatrix changes, so the base scale is kept, and the image matrix and the
            // helper are then refreshed by the next two calls.
            suppMatrix.postScale(scale, scale, getWidth() / 2.0f, getHeight() / 2.0f);
            setImageMatrix(getPhotoMatrix());
            updateMatrix();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNormalMode() {
        return this.etMode == 0;
    }

    public boolean isMode3() {
        return this.etMode == 3;
    }

    public boolean isMode1() {
        return this.etMode == 1;
    }

    public boolean isMode2() {
        return this.etMode == 2;
    }

    public boolean isMode15() {
        return this.etMode == 15;
    }

    public boolean isMode4() {
        return this.etMode == 4;
    }

    public boolean isMode5() {
        return this.etMode == 5;
    }

    public boolean isMode10() {
        return this.etMode == 10;
    }

    public boolean isMode11() {
        return this.etMode == 11;
    }

    public boolean isMode16() {
        return this.etMode == 16;
    }

    public boolean isMode17() {
        return this.etMode == 17;
    }

    /**
     * Maps the bitmap bounds into view coordinates: a 1000x800 bitmap under scale 0.5 and
     * translation (40,100) gives (40,100)-(540,500). A photo bitmap must be loaded.
     */
    public RectF getPhotoRect() {
        int width = this.photoBitmap.getWidth();
        int height = this.photoBitmap.getHeight();
        Matrix photoMatrix = getPhotoMatrix();
        RectF rectF = new RectF(new Rect(0, 0, width, height));
        photoMatrix.mapRect(rectF);
        return rectF;
    }

    /**
     * Same mapping as getPhotoRect, with each edge cut to an int by truncation toward zero.
     */
    public Rect getBoundsRect() {
        Matrix photoMatrix = getPhotoMatrix();
        RectF rectF = new RectF(new Rect(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight()));
        photoMatrix.mapRect(rectF);
        return new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    /**
     * Reads the helper's point for this index and then schedules a redraw.
     */
    public Point getFacePoint(int index) {
        Point point = this.helper.getPoint(index);
        invalidate();
        return point;
    }
    public void setLandmarksVisible(boolean visible) {
        this.helper.setLandmarksVisible(visible);
        invalidate();
    }
    /**
     * Unlike finishSubMode, this leaves etMode unchanged and also passes the keep flag to
     * NativeFunc.onEndSubMode as 1 or 0.
     */
    public void endSubMode(boolean keep) {
        hideHint();
        this.helper.endSubMode(keep);
        NativeFunc.onEndSubMode(keep ? 1 : 0);
    }
    public void setMaskData(MaskActivity.StickerItem maskParams) {
        this.helper.setMaskParams(maskParams);
    }

    public void onLayoutChange(int i, int i2) {
    }

    public void setBrushSize(int i, int size) {
        // Only the size goes through AppUtil.clamp with bounds 1 and 99; the first argument
        // reaches the helper unchanged.
        int clamp = AppUtil.clamp(size, 1, 99);
        this.helper.setBrushSize(i, clamp);
    }


    /**
     * Called after each change to the photo matrix so the helper draws in step with the image; the
     * listener is told next, then a redraw follows.
     */
    public void updateMatrix() {
        this.helper.setMatrix(getPhotoMatrix());
        if (this.listener != null) {
            this.listener.onMatrixChanged();
        }
        invalidate();
    }

    public void setFaceLandmarks(float[] landmarks) {
        this.helper.setFaceLandmarks(landmarks);
    }

    /**
     * The hint sits at the given offsets from the parent's top-left. Any failure is swallowed,
     * including a hint view that was never set.
     */
    public void showHint(float x, float y, int resId) {
        try {
            this.hintView.setImageResource(resId);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.setMargins((int) x, (int) y, 0, 0);
            this.hintView.setLayoutParams(layoutParams);
            this.hintView.setVisibility(View.VISIBLE);
            this.hintView.startAnimation(this.hintAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the animation stops the one started in showHint; a missing hint view is swallowed
     * here too.
     */
    public void hideHint() {
        try {
            this.hintView.setAnimation(null);
            this.hintView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEtModeAndReset(int mode) {
        setEtMode(mode);
        this.helper.reset();

        invalidate();
    }

    /**
     * The helper finishes while etMode still holds the sub-mode, and only then does the view go
     * back to mode 0. An exception from the helper skips both the mode reset and hiding the hint.
     */
    public void finishSubMode(boolean keep) {
        try {
            this.helper.finishSubMode(keep);
            setEtMode(0);
            hideHint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        updateColorFilter();
    }
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        updateColorFilter();
    }
    public void setSaturation(float saturation) {
        this.saturation = saturation;
        updateColorFilter();
    }
    public void setHueColor(float hue) {
        this.hue = hue;
        updateColorFilter();
    }
    /**
     * Degrees are clamped to [-180,180] and scaled to radians, so 90 gives pi/2 and 400 is treated
     * as 180. At 0 the identity matrix is returned and hueMatrix is left alone.
     */
    public ColorMatrix createHueMatrix(float degrees) {
        ColorMatrix colorMatrix = new ColorMatrix();
        float radians = (clampValue(degrees, 180.0f) / 180.0f) * (float) Math.PI;
        if (radians != 0.0f) {
            float cos = (float) Math.cos(radians);
            float sin = (float) Math.sin(radians);
            // The fresh array starts at zero, so only the entries set below are non-zero, and
            // index 18 keeps alpha unchanged.
            this.hueMatrix = new float[25];
            float[] fArr = this.hueMatrix;
            fArr[0] = (-0.213f * sin) + ((cos * 0.787f) + 0.213f);
            fArr[1] = (-0.715f * sin) + ((-0.715f * cos) + 0.715f);
            fArr[2] = (sin * 0.928f) + ((-0.072f * cos) + 0.072f);
            fArr[5] = (sin * 0.143f) + ((-0.213f * cos) + 0.213f);
            fArr[6] = (sin * 0.140f) + ((cos * 0.285f) + 0.715f);
            fArr[7] = (-0.283f * sin) + ((-0.072f * cos) + 0.072f);
            fArr[10] = (-0.787f * sin) + ((-0.213f * cos) + 0.213f);
            fArr[11] = (sin * 0.715f) + ((-0.715f * cos) + 0.715f);
            fArr[12] = (sin * 0.072f) + ((cos * 0.928f) + 0.072f);
            fArr[13] = 0.0f;
            fArr[14] = 0.0f;
            fArr[15] = 0.0f;
            fArr[16] = 0.0f;
            fArr[17] = 0.0f;
            fArr[18] = 1.0f;
            fArr[19] = 0.0f;
            fArr[20] = 0.0f;
            fArr[21] = 0.0f;
            fArr[22] = 0.0f;
            fArr[23] = 0.0f;
            fArr[24] = 1.0f;
            colorMatrix.postConcat(new ColorMatrix(this.hueMatrix));
        }
        return colorMatrix;
    }

    private float[] hueMatrix;
    private float clampValue(float f, float limit) {
        return Math.min(limit, Math.max(-limit, f));
    }

    /**
     * Each postConcat applies its matrix after the earlier ones, so colours pass through contrast,
     * brightness, saturation and hue in that order.
     */
    public ColorMatrix getToneColor() {
        ColorMatrix colorMatrix = new ColorMatrix();
        // The offset keeps mid-grey fixed: contrast 50 gives scale 1.5 and offset (-0.75+0.5)*255
        // = -63.75, and 127.5*1.5 - 63.75 = 127.5. Contrast 0 gives scale 1 and offset 0.
        float offset = ((((contrast / 100.0f) + 1.0f) * -0.5f) + 0.5f) * 255.0f;
        colorMatrix.set(new float[]{(contrast / 100.0f) + 1.0f, 0.0f, 0.0f, 0.0f, offset, 0.0f, (contrast / 100.0f) + 1.0f, 0.0f, 0.0f, offset, 0.0f, 0.0f, (contrast / 100.0f) + 1.0f, 0.0f, offset, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        ColorMatrix brightnessMatrix = new ColorMatrix();
        // Brightness is added to each colour channel in 0-255 units.
        brightnessMatrix.set(new float[]{1.0f, 0.0f, 0.0f, 0.0f, this.brightness, 0.0f, 1.0f, 0.0f, 0.0f, this.brightness, 0.0f, 0.0f, 1.0f, 0.0f, this.brightness, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        colorMatrix.postConcat(brightnessMatrix);
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(saturation);
        colorMatrix.postConcat(saturationMatrix);
        colorMatrix.postConcat(createHueMatrix(hue));
        return colorMatrix;
    }



    /**
     * Each setter rebuilds the whole filter from all four fields, so they may be called in any
     * order.
     */
    public void updateColorFilter() {
        clearColorFilter();
        setColorFilter(new ColorMatrixColorFilter(getToneColor()));
    }



    /**
     * The previous frame is recycled before it is replaced, so callers must stop drawing it.
     * frameCoverRect holds the source bounds used to stretch the frame in onDraw and
     * renderToBitmap.
     */
    public void setFrameCover(Bitmap bitmap) {
        try {
            if (this.frameCover != null) {
                this.frameCover.recycle();
            }
            this.frameCover = bitmap;
            if (this.frameCover != null) {
                this.frameCoverRect.set(0, 0, this.frameCover.getWidth(), this.frameCover.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The old overlay is recycled only after the field points at the new one.
     */
    public void setOverlayBitmap(Bitmap bitmap) {
        try {
            Bitmap oldOverlay = this.overlayBitmap;
            this.overlayBitmap = bitmap;
            if (this.overlayBitmap == null) {
                this.overlayAlpha = 128;
            }
            if (oldOverlay != null) {
                oldOverlay.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces the previous animation. animBitmaps must be set beforehand, because
     * particles pick a bitmap index during init. Particles are scattered over the photo's current
     * on-screen rectangle.
     */
    public void startTwinkle(int count) {
        try {
            this.twinkle = new TwinkleAnim(this.context);
            if (this.animBitmaps != null) {
                this.twinkle.setBitmaps(this.animBitmaps);
            }
            this.twinkle.init(count, getPhotoRect());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSkipDraw(boolean skip) {
        this.skipDraw = skip;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers go bottom to top: base image, twinkle particles, helper drawing, then the frame
        // stretched over the photo rectangle.
        super.onDraw(canvas);
        try {
            if (!this.skipDraw) {
                if (this.twinkle != null && !this.twinkle.isFinished()) {
                    this.twinkle.draw(canvas);
                    // Requesting another frame while any particle is unfinished keeps the
                    // animation going; once all have finished, the loop stops.
                    invalidate();
                }
                this.helper.draw(canvas);
                if (this.frameCover != null) {
                    canvas.drawBitmap(this.frameCover, this.frameCoverRect, getPhotoRect(), this.paint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the helper and recycles and drops the frame; the photo bitmap is not touched.
     */
    public void clearCover() {
        try {
            this.helper.clear();
            if (this.frameCover != null) {
                this.frameCover.recycle();
            }
            this.frameCover = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshNativePhoto() {
        try {
            clearCover();
            Helpers.nativeGetPhoto(this.photoBitmap, 0);
            Helpers.nativeSetPhoto(this.photoBitmap, 1);
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws into photoBitmap in bitmap coordinates, so the change is permanent and the frame is
     * stretched to the whole bitmap rather than to the screen rectangle. A Canvas needs a mutable
     * bitmap; any exception is printed and swallowed.
     */
    public void renderToBitmap() {
        try {
            Canvas canvas = new Canvas(this.photoBitmap);
            helper.render(canvas);
            if (this.frameCover != null) {
                canvas.drawBitmap(this.frameCover, this.frameCoverRect, new RectF(0.0f, 0.0f, this.photoBitmap.getWidth(), this.photoBitmap.getHeight()), this.paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleTouch(MotionEvent motionEvent) {

        this.helper.onTouch(motionEvent);
        if (getParent() != null) {
            ((ViewGroup) getParent()).invalidate();
        }
    }

    int touchMode = 0;

    /**
     * Needs at least two pointers: pointers at (0,0) and (3,4) give 5.
     */
    float getPointerDistance(MotionEvent motionEvent) {
        double x = motionEvent.getX(0) - motionEvent.getX(1);
        x *= x;
        double y = motionEvent.getY(0) - motionEvent.getY(1);
        y *= y;
        return (float) Math.sqrt(x + y);
    }

    PointF midPoint = new PointF();

    /**
     * Writes the midpoint of the first two pointers into the given point instead of allocating a
     * new one.
     */
    void midpoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    PointF startPoint = new PointF();
    float lastScale = 1.0f;
    float lastRotation = 0.0f;

    // Rotate/Scale
    float getPointerAngle(MotionEvent motionEvent) {
        // Angle in degrees of the line from pointer 1 to pointer 0, in (-180,180]: pointer 0 at
        // (10,10) and pointer 1 at (0,0) give 45.
        return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
    }

    public void setMoveIcon(Bitmap bitmap) {
    }
    private Dialog waitDialog = null;

    /**
     * One non-cancelable dialog is created on first use and reused by later calls.
     */
    public void showDialog(String message) {
        if (this.waitDialog == null) {
            this.waitDialog = new Dialog(this.context);
            this.waitDialog.setCancelable(false);
        }
        this.waitDialog.show();
    }

    public void hideDialog() {
        if (this.waitDialog != null) {
            this.waitDialog.dismiss();
        }
    }


}
