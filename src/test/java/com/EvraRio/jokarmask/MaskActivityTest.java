/*
 * Drives MaskActivity under Robolectric with native graphics. Each test writes a photo, opens it,
 * waits for loading, and then checks, through SetmaskView.instance, the fitted photo, face
 * landmarks, sticker row, touch gestures and rendering. Expected mask positions come from the
 * AppTestSupport matrix helpers. Gestures are synthetic MotionEvents sent through the activity, so
 * they take the same dispatch path as real touches.
 */
package com.EvraRio.jokarmask;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.EvraRio.jokarmask.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensALargePhotoFittedAndFindsTheFace() throws Exception {
        MaskActivity activity = openPhoto(writePhoto(folder.newFile("big.png"), 2400, 3000).getPath());
        SetmaskView view = SetmaskView.instance;

        // The loaded photo is expected at half the written 2400x3000.
        assertEquals(1200, view.photoBitmap.getWidth());
        assertEquals(1500, view.photoBitmap.getHeight());
        assertTrue(view.photoBitmap.isMutable());
        RectF onScreen = view.getPhotoRect();
        // The half-pixel slack absorbs float rounding of the fit.
        assertTrue(onScreen.width() <= view.getWidth() + 0.5f && onScreen.height() <= view.getHeight() + 0.5f);
        // The loading dialog is expected to be closed once loading ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertTrue(activity.landmarksReady);
        Point face = view.getFacePoint(4);
        assertTrue(onScreen.contains(face.x, face.y));
        // Drawing is expected to be on once landmarks are ready.
        assertFalse(view.skipDraw);
    }

    @Test
    public void withNoFaceTheStickerRowStillLoadsAndTheMaskLiesOnThePhoto() throws Exception {
        MaskActivity activity = openPhoto(writePhoto(folder.newFile("tiny.png"), 40, 30).getPath());
        SetmaskView view = SetmaskView.instance;

        assertTrue(activity.landmarksReady);
        // A 40x30 flat-colour photo yields no face, so no landmarks are stored.
        assertNull(view.helper.landmarks);
        // One row child per file in the assets' mystickeer folder.
        assertEquals(activity.getAssets().list("mystickeer").length, activity.stickerList.getChildCount());
        RectF photo = view.getPhotoRect();
        // Without landmarks the mask is fitted to the whole photo, so its centre lands on the
        // photo's centre.
        assertArrayEquals(new float[]{photo.centerX(), photo.centerY()}, maskCenterOnScreen(view), 0.5f);
    }

    @Test
    public void aFileThatIsNoImageEndsInTheErrorToast() throws Exception {
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "no picture here".getBytes());
        MaskActivity activity = Robolectric.buildActivity(MaskActivity.class,
                new Intent().putExtra("path", text.getPath())).setup().get();

        waitFor(activity::isFinishing);
        // The exact toast text is checked, as the only visible sign of the failed decode.
        assertEquals("Error occurred!:m9235a", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stickerRowShowsEveryStickerAndATapLaysItOnTheFace() throws Exception {
        MaskActivity activity = openPhoto(writePhoto(folder.newFile("p.png"), 600, 800).getPath());
        SetmaskView view = SetmaskView.instance;
        String[] stickers = activity.getAssets().list("mystickeer");

        assertEquals(stickers.length, activity.stickerList.getChildCount());
        // The sticker at index 1 is the one laid on when the photo opens.
        assertTrue(sameSticker(view, activity, stickers[1]));
        float[] center = maskCenterOnScreen(view);
        Point left = view.getFacePoint(35);
        Point right = view.getFacePoint(0);
        // The mask's centre x is expected midway between landmarks 35 and 0, within 2 px.
        assertEquals((left.x + right.x) / 2f, center[0], 2f);

        // counter is static, so it is reset to keep other tests from affecting it.
        MaskActivity.counter = 0;
        for (int tap = 1; tap <= 6; tap++) {
            // k wraps around the row, so taps revisit stickers once past the last.
            int k = tap % stickers.length;
            tapItem(activity.stickerList.getChildAt(k));
            assertTrue(sameSticker(view, activity, stickers[k]));
            // The 6th tap runs the interstitial request, which starts the count again.
            assertEquals(tap == 6 ? 1 : tap, MaskActivity.counter);
        }
    }

    @Test
    public void dragMovesTheMaskAndPinchScalesAndTurnsIt() throws Exception {
        MaskActivity activity = openPhoto(writePhoto(folder.newFile("p.png"), 600, 800).getPath());
        SetmaskView view = SetmaskView.instance;
        float[] start = maskCenterOnScreen(view);

        touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
        touch(activity, MotionEvent.ACTION_MOVE, 130, 80);
        touch(activity, MotionEvent.ACTION_UP, 130, 80);
        float[] moved = maskCenterOnScreen(view);
        // A 30, -20 screen drag moves the mask's screen centre by the same amount, since onTouch
        // maps the move into photo pixels and draw maps it back.
        assertEquals(start[0] + 30, moved[0], 0.5f);
        assertEquals(start[1] - 20, moved[1], 0.5f);

        float width = screenWidthOfMask(view);
        float cx = moved[0], cy = moved[1];
        pinch(activity, MotionEvent.ACTION_DOWN, cx - 20, cy, cx - 20, cy);
        // Second finger down at index 1: the fingers start 40 px apart, side by side.
        pinch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy);
        // Now 80 px apart and vertical: a scale of 80 / 40 = 2 and a turn of 90 degrees about the
        // midpoint.
        pinch(activity, MotionEvent.ACTION_MOVE, cx, cy - 40, cx, cy + 40);
        assertEquals(2 * width, screenWidthOfMask(view), 1f);
        float[] axis = {1, 0};
        view.helper.maskMatrix.mapVectors(axis);
        // The fitted matrix has no rotation, so the mapped x axis points at 90 degrees after the
        // pinch.
        assertEquals(90, Math.toDegrees(Math.atan2(axis[1], axis[0])), 0.5);
    }

    @Test
    public void renderPutsTheMaskIntoThePhotoWhereItWasSeen() throws Exception {
        openPhoto(writePhoto(folder.newFile("p.png"), 600, 800).getPath());
        SetmaskView view = SetmaskView.instance;
        // Hidden landmarks keep the green points out of the sampled pixel.
        view.setLandmarksVisible(false);
        float[] center = maskCenterOnScreen(view);
        int seen = screenshot(view).getPixel(Math.round(center[0]), Math.round(center[1]));
        // The mask covers the centre pixel, so it differs from the photo colour.
        assertNotEquals(PHOTO_COLOR, seen);

        // The mask is drawn into the photo bitmap itself.
        view.renderToBitmap();
        float[] inPhoto = center.clone();
        Matrix toPhoto = new Matrix();
        view.getPhotoMatrix().invert(toPhoto);
        toPhoto.mapPoints(inPhoto);
        // The pixel seen on screen is expected at the matching photo pixel.
        assertEquals(seen, view.photoBitmap.getPixel(Math.round(inPhoto[0]), Math.round(inPhoto[1])));
        // A corner outside the mask keeps the photo colour.
        assertEquals(PHOTO_COLOR, view.photoBitmap.getPixel(2, 2));
    }

    private static boolean sameSticker(SetmaskView view, MaskActivity activity, String name) {
        // sameAs compares size, config and pixels.
        return view.helper.maskBitmap.sameAs(MyData.loadBitmapFromAssets(activity, "mystickeer/" + name));
    }

    private static float screenWidthOfMask(SetmaskView view) {
        float[] edge = {view.helper.maskBitmap.getWidth(), 0};
        maskToScreen(view).mapVectors(edge);
        // The length of the mapped top edge gives the screen width whatever the rotation.
        return (float) Math.hypot(edge[0], edge[1]);
    }

    private static void tapItem(View item) {
        int[] at = new int[2];
        item.getLocationInWindow(at);
        // The item's centre in window coordinates; dispatching from the root lets the list handle
        // it as a tap.
        float x = at[0] + item.getWidth() / 2f, y = at[1] + item.getHeight() / 2f;
        View root = item.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void touch(MaskActivity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void pinch(MaskActivity activity, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = SystemClock.uptimeMillis();
        // The pointer count is 2, so both fingers' coordinates reach the handler.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
