/*
 * Helpers the Robolectric tests share. They write one-colour PNG photos, start MaskActivity on a
 * path and pump the main looper until its background loading finishes, draw a view into a bitmap,
 * and work out where the mask lands on screen. The mask mapping composes the helper's maskMatrix
 * with the view's photo matrix, in the order MaskData.draw uses, so expected positions match what
 * is drawn.
 */
package com.EvraRio.jokarmask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: photos on disk, waiting for the app's background tasks, pixels. */
final class AppTestSupport {
    /**
     * One known colour, so any pixel that differs shows the mask or landmarks.
     */
    static final int PHOTO_COLOR = Color.rgb(100, 150, 200);

    /** A PNG of one colour. */
    static File writePhoto(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO_COLOR);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper while the app's AsyncTasks work in the background, until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits at most about 2000 rounds of 5 ms, letting posted results run on the main looper
        // between checks.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // A last idle pass runs results posted just as the condition became true.
        ShadowLooper.idleMainLooper();
        if (!done.getAsBoolean()) {
            throw new AssertionError("the app's background work did not finish");
        }
    }

    /** MaskActivity started with the photo at path, once its sticker row has loaded. */
    static MaskActivity openPhoto(String path) throws InterruptedException {
        MaskActivity activity = Robolectric.buildActivity(MaskActivity.class,
                new Intent().putExtra("path", path)).setup().get();
        // The adapter is set only once the sticker row has loaded, which marks loading as done.
        waitFor(() -> activity.stickerList.getAdapter() != null);
        return activity;
    }

    /** What the view shows, drawn into a bitmap of its size. */
    static Bitmap screenshot(View view) {
        // The view must be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Mask bitmap to screen: the mask's place in the photo, then the photo's on screen. */
    static Matrix maskToScreen(SetmaskView view) {
        Matrix matrix = new Matrix(view.helper.maskMatrix);
        matrix.postConcat(view.getPhotoMatrix());
        return matrix;
    }

    /** Where the centre of the mask lies on screen. */
    static float[] maskCenterOnScreen(SetmaskView view) {
        // The mask bitmap's own centre, before mapping.
        float[] center = {view.helper.maskBitmap.getWidth() / 2f, view.helper.maskBitmap.getHeight() / 2f};
        maskToScreen(view).mapPoints(center);
        return center;
    }
}
