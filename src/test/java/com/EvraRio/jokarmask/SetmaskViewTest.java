/*
 * Checks SetmaskView's public calls under Robolectric's native graphics mode, so drawing and pixel
 * reads use real rendering. Before each test, showPhoto builds a plain Activity and points the
 * shared MyData.UniversalContex at it. It then sets a new view at 200 x 200 and hands Helpers,
 * then the view, a 100 x 100 photo whose left half is PHOTO_COLOR and right half grey. Results are
 * read from a fresh screenshot or from the view's fields, and tests needing a face and sticker
 * call layMask first.
 */
package com.EvraRio.jokarmask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.enjoyfunapps.jokarmaskcameraapps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.EvraRio.jokarmask.AppTestSupport.*;
import static org.junit.Assert.*;

/** SetmaskView's own calls, on a 100 x 100 photo shown in a 200 x 200 view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetmaskViewTest {
    /**
     * Mid grey for the photo's right half; with equal channels it is expected to stay at 128 after
     * a hue shift, which the last tone check relies on.
     */
    private static final int GREY = Color.rgb(128, 128, 128);
    private Activity activity;
    private SetmaskView view;

    @Before
    public void showPhoto() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyData.UniversalContex = activity;
        view = new SetmaskView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO_COLOR);
        Paint grey = new Paint();
        grey.setColor(GREY);
        new Canvas(photo).drawRect(50, 0, 100, 100, grey);
        Helpers.nativeInitPhoto(photo);
        view.setPhoto(photo);
        ShadowLooper.idleMainLooper();
    }

    private void layMask() {
        float[] face = new float[140];
        // If NativeFunc last took this 100 x 100 photo, all 140 values become 70 points on an oval
        // around (50, 50), 30 across and 39 down; the returned face count is ignored.
        com.yubitu.android.YouFace.NativeFunc.facialDetect(face, face.length);
        view.setFaceLandmarks(face);
        // StickerItem is an inner class, so a MaskActivity is made only to be its outer instance
        // and is never launched.
        MaskActivity.StickerItem sticker = new MaskActivity().new StickerItem();
        sticker.path = "mystickeer/mask2.png";
        view.setMaskData(sticker);
    }

    private int shown(int x, int y) {
        return screenshot(view).getPixel(x, y);
    }

    /**
     * Alpha is not checked, and each channel may be off by 1 for rounding.
     */
    private static void assertColor(int r, int g, int b, int actual) {
        assertEquals(r, Color.red(actual), 1);
        assertEquals(g, Color.green(actual), 1);
        assertEquals(b, Color.blue(actual), 1);
    }

    @Test
    public void toneSettingsChangeColoursAsTheirCommentsSay() {
        // Contrast 0, brightness 0 and saturation 1 are neutral, and each is put back before the
        // next, so every expected colour is PHOTO_COLOR under one setting alone. Hue is not reset,
        // but the final check reads the grey half. At the default zoom the photo spans the
        // 200-pixel view, so (50, 100) lies in its left half.
        view.setContrast(0);
        assertEquals(PHOTO_COLOR, shown(50, 100));
        view.setContrast(100);
        assertColor(73, 173, 255, shown(50, 100));
        view.setContrast(0);
        view.setBrightness(40);
        assertColor(140, 190, 240, shown(50, 100));
        view.setBrightness(0);
        view.setSaturation(0);
        assertColor(143, 143, 143, shown(50, 100));
        view.setSaturation(1);
        view.setHueColor(180);
        assertColor(186, 136, 86, shown(50, 100));
        view.setHueColor(90);
        // (150, 100) falls in the grey right half, which a 90-degree hue shift must leave at 128.
        assertColor(128, 128, 128, shown(150, 100));
    }

    @Test
    public void zoomScalesThePhotoOnScreen() {
        // The zoom value is the photo's on-screen width in pixels: 200 fills the view, 300 gives a
        // 300-wide rect and 100 a 100-wide one.
        assertEquals(200, view.getZoomVal());
        view.setZoomVal(300);
        assertEquals(300, view.getZoomVal());
        assertEquals(300, view.getPhotoRect().width(), 0.5f);
        view.setZoomVal(100);
        assertEquals(100, view.getPhotoRect().width(), 0.5f);
    }

    @Test
    public void frameCoverIsDrawnRenderedAndCleared() {
        view.setFrameCover(solid(Color.RED));
        assertEquals(Color.RED, shown(100, 100));
        view.clearCover();
        assertNull(view.frameCover);
        assertEquals(PHOTO_COLOR, shown(50, 100));
        view.setFrameCover(solid(Color.RED));
        // renderToBitmap draws the cover into photoBitmap itself; pixel (20, 50) is outside any 10
        // x 10 patch at the corner or centre, so the cover is scaled over the photo.
        view.renderToBitmap();
        assertEquals(Color.RED, view.photoBitmap.getPixel(20, 50));
    }

    @Test
    public void twinkleDrawsOverThePhotoBesideTheMaskAndFinishes() throws Exception {
        layMask();
        view.startTwinkle(20);
        Bitmap frame = screenshot(view);
        assertTrue(count(frame, Color.WHITE) > 0);
        assertTrue(count(frame, 0xff1565c0) > 0);
        // Frames are drawn every 35 ms, at most 400 times (about 14 s), until the twinkle reports
        // finished; the assert below fails if it never does.
        for (int i = 0; i < 400 && !view.twinkle.isFinished(); i++) {
            Thread.sleep(35);
            screenshot(view);
        }
        assertTrue(view.twinkle.isFinished());

        view.setAnimBitmaps(new Bitmap[]{solid(Color.GREEN)});
        view.startTwinkle(20);
        assertTrue(count(screenshot(view), Color.GREEN) > 0);
    }

    @Test
    public void refreshPutsTheOriginalPhotoBackAndClearsCovers() {
        layMask();
        view.setFrameCover(solid(Color.RED));
        // The view's bitmap and what Helpers now holds are both black, so the check below passes
        // only if refreshNativePhoto restores from something kept earlier.
        view.photoBitmap.eraseColor(Color.BLACK);
        Helpers.nativeSetPhoto(view.photoBitmap, 1);

        view.refreshNativePhoto();
        assertEquals(PHOTO_COLOR, view.photoBitmap.getPixel(20, 50));
        assertNull(view.frameCover);
        assertNull(view.helper.maskBitmap);
    }

    @Test
    public void modesReachTheMaskAndHintAndDialogShowAndHide() {
        layMask();
        view.setHintView(new ImageView(activity));
        float[] fitted = maskCenterOnScreen(view);
        drag(30);
        // Entering mode 3 with a reset must undo the earlier drag.
        view.setEtModeAndReset(3);
        assertEquals(3, view.getEtMode());
        assertArrayEquals(fitted, maskCenterOnScreen(view), 0.01f);

        drag(30);
        // endSubMode(true) keeps the drag; the following 10-pixel drag is dropped by
        // finishSubMode(false), which also returns to normal mode.
        view.endSubMode(true);
        float[] kept = maskCenterOnScreen(view);
        drag(10);
        view.finishSubMode(false);
        assertArrayEquals(kept, maskCenterOnScreen(view), 0.01f);
        assertTrue(view.isNormalMode());

        // Sizes are clamped into 1 to 99: 150 becomes 99 and 0 becomes 1.
        view.setBrushSize(2, 150);
        view.setBrushSize(3, 0);
        assertEquals(99, view.helper.brushSizes.get(2));
        assertEquals(1, view.helper.brushSizes.get(3));

        view.showHint(10, 20, R.drawable.save);
        assertEquals(View.VISIBLE, view.hintView.getVisibility());
        assertSame(view.hintAnim, view.hintView.getAnimation());
        view.hideHint();
        assertEquals(View.GONE, view.hintView.getVisibility());

        view.showDialog("wait");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        view.hideDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Sends down, move and up straight to handleTouch, from the view centre to dx pixels right,
     * all with one timestamp.
     */
    private void drag(float dx) {
        long now = SystemClock.uptimeMillis();
        view.handleTouch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.handleTouch(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + dx, 100, 0));
        view.handleTouch(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Counts only exact ARGB matches, so blended pixels of another shade are left out.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }
}
