/*
 * Holds two pixel buffers for the photo under editing, filled from the bitmap given to
 * nativeInitPhoto, which also passes it on to NativeFunc.initPhoto. Afterwards, nativeGetPhoto and
 * nativeSetPhoto copy whole frames between a bitmap and either buffer. They need nativeInitPhoto
 * to have run first, and a bitmap of the initial photo's width and height.
 */
package com.EvraRio.jokarmask;

import android.graphics.Bitmap;

import com.yubitu.android.YouFace.NativeFunc;

/**
 * The photo state that its callers call "native": buffer 0 holds the photo as it was loaded, buffer
 * 1 the current photo, both as pixels of the loaded photo's size.
 */
public class Helpers {
    /**
     * Static, so all callers share one photo state.
     */
    private static int[][] buffers = new int[2][];

    public static void nativeInitPhoto(Bitmap bm) {
        int[] pixels = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        buffers[0] = pixels;
        // The clone keeps buffer 0 unchanged when buffer 1 is written.
        buffers[1] = pixels.clone();
        NativeFunc.initPhoto(bm);
    }

    /** Copies buffer k's pixels into bm. */
    public static void nativeGetPhoto(Bitmap bm, int k) {
        // bm must have at least the initial photo's pixel count.
        bm.setPixels(buffers[k], 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
    }

    /** Stores bm's pixels as buffer k. */
    public static void nativeSetPhoto(Bitmap bm, int k) {
        bm.getPixels(buffers[k], 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
    }
}
