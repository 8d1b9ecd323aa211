// Stand-in for the native face-landmark library, which can't be had here and which no served
// package replaces. It finds no real face: for the photo it was handed it lays one face-shaped
// oval of points, sized and placed from the photo's size. A photo too small to hold a face (under
// MIN_FACE_SIZE pixels on its shorter side), or no photo at all, has none.
package com.yubitu.android.YouFace;

import android.graphics.Bitmap;

public class NativeFunc {
    private static final int MIN_FACE_SIZE = 48;
    private static int photoWidth = 0;
    private static int photoHeight = 0;

    /** Takes the photo that later detections look at. */
    public static void initPhoto(Bitmap bitmap) {
        photoWidth = bitmap.getWidth();
        photoHeight = bitmap.getHeight();
    }

    /**
     * Fills length / 2 (x, y) points, in the photo's pixels, for one face centred in the photo and
     * returns the number of faces found: 1, or 0 when the photo holds none.
     */
    public static int facialDetect(float[] points, int length) {
        if (Math.min(photoWidth, photoHeight) < MIN_FACE_SIZE) {
            return 0;
        }
        float radiusX = Math.min(photoWidth, photoHeight) * 0.3f;
        float radiusY = Math.min(radiusX * 1.3f, photoHeight * 0.45f);
        int count = length / 2;
        for (int i = 0; i < count; i++) {
            double angle = 2.0 * Math.PI * i / count;
            points[2 * i] = photoWidth / 2.0f + radiusX * (float) Math.cos(angle);
            points[2 * i + 1] = photoHeight / 2.0f + radiusY * (float) Math.sin(angle);
        }
        return 1;
    }

    public static void onEndSubMode(int keep) {
    }
}
