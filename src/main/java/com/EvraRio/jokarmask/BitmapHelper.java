/*
 * File-level bitmap helpers: a decode that bounds memory by power-of-two sampling followed by
 * exact scaling, a PNG writer that turns a failed compress into an IOException, and a MediaStore
 * lookup by absolute path. The decode reads the file twice: first only for its size, then for its
 * pixels.
 */
package com.EvraRio.jokarmask;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {
    /**
     * The file's image, sampled and scaled down to fit maxWidth x maxHeight, as a mutable bitmap;
     * null when the file is no image.
     */
    public static Bitmap decodeBitmapFromFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that is not an image leaves the sizes at 0 or below.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // The sample doubles while the next halving would still reach the limit: 2400x3000 with a
        // 1200x1500 limit stops at 2, giving 1200x1500, and the scale below then stays 1.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                || options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Power-of-two sampling can leave the bitmap above the limit; this scale trims the rest
        // and is capped at 1, so it never enlarges.
        float scale = Math.min(1.0f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
        if (scale < 1.0f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        // createScaledBitmap may return an immutable bitmap, so a mutable ARGB_8888 copy is made
        // when needed.
        return bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Writes the bitmap as a PNG at path; throws when it can't. */
    public static void saveBitmapPNG(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // compress reports failure by returning false, not by throwing.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG not written: " + path);
            }
        }
    }

    /** Whether MediaStore already has a row for the file. */
    public static boolean isExistContentUri(Context context, File file) {
        // Matches on the DATA column, which holds the file's absolute path.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null)) {
            // A null cursor counts as no row.
            return cursor != null && cursor.moveToFirst();
        }
    }
}
