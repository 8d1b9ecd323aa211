/*
 * Sparkle effect made of particles that pulse in size over a rectangle and then disappear. init
 * scatters the particles at random positions. draw is called on each frame of the host view; it
 * advances them at most once per 33 ms and paints each live particle as a scaled bitmap or, when
 * there are no bitmaps, a white circle. A particle grows by its step until maxSize, shrinks back,
 * counts a cycle when its size reaches zero or below, and finishes after maxCycles. The
 * constructor must run before init, because particle sizes come from dp2Px and its static context.
 */
package com.EvraRio.jokarmask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.util.Random;

public class TwinkleAnim {
    private Particle[] particles;
    private int count = 15;
    private Bitmap[] bitmaps = null;
    private Rect bounds;
    private Random random;
    private static Context appContext;
    private long lastUpdateTime;
    private int frameInterval;
    private long lastFrameTime;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TwinkleAnim(Context context) {
        appContext = context;
        random = new Random(System.currentTimeMillis());
        lastUpdateTime = System.currentTimeMillis();
        // 1000 / 30 truncates to 33 ms, about 30 updates per second.
        frameInterval = 1000 / 30;
        // Starting at 0 makes the first draw update at once.
        lastFrameTime = 0L;
        paint.setColor(Color.WHITE);
    }

    /**
     * Replaces all particles. The rectangle is rounded to whole pixels and needs a positive width
     * and height, because Random.nextInt throws on a bound of 0.
     */
    public void init(int particleCount, RectF rectf) {
        count = particleCount;
        particles = new Particle[count];
        bounds = new Rect(Math.round(rectf.left), Math.round(rectf.top),
                Math.round(rectf.right), Math.round(rectf.bottom));
        for (int j = 0; j < count; j++) {
            particles[j] = new Particle(this);
            particles[j].randomize();
        }
    }

    public void setBitmaps(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }

    /**
     * An init with 0 particles reports finished at once.
     */
    public boolean isFinished() {
        int finishedCount = 0;
        for (int j = 0; j < count; j++) {
            if (particles[j].finished)
                finishedCount++;
        }
        return finishedCount == count;
    }

    void draw(Canvas canvas) {
        long timeMillis = System.currentTimeMillis();
        // Drawing can happen more often than updating; between updates particles are repainted at
        // the same size.
        if (timeMillis > frameInterval + lastFrameTime) {
            lastFrameTime = timeMillis;
            update();
        }
        for (int i = 0; i < count; i++) {
            Particle p = particles[i];
            if (p.finished)
                continue;
            int s = p.size;
            int x = p.x;
            int y = p.y;
            // The destination square is centred on the particle, with its side rounded down to
            // even: s = 15 gives x-7 to x+7.
            if (p.bitmapIndex >= 0) {
                Bitmap bmp = bitmaps[p.bitmapIndex];
                canvas.drawBitmap(bmp,
                        new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                        new Rect(x - (s / 2), y - (s / 2), x + (s / 2), y +
                                (s / 2)), paint);
            } else {
                canvas.drawCircle(x, y, s / 2, paint);
            }
        }
    }

    void update() {
        lastUpdateTime = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            Particle p = particles[i];
            if (p.finished)
                continue;
            p.size += p.step;
            // With size 5, step 3 and maxSize 9: 8, then 11 reverses the step; 8, 5, 2, -1 ends a
            // cycle. Size can pass maxSize by up to step - 1.
            if (p.size <= 0) {
                p.cycleCount++;
                // A particle below its cycle limit bounces back up from zero or below.
                if (p.cycleCount >= p.maxCycles) {
                    p.finished = true;
                } else {
                    p.step *= -1;
                }
            }
            if (p.size >= p.maxSize) {
                p.step *= -1;
            }
        }
    }

    /**
     * Converts dp to pixels at densityDpi/160, truncated: 20 dp at 480 dpi is 60 px. Uses the
     * context from the most recent constructor call.
     */
    public static int dp2Px(float dpValue) {
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        return (int) (dpValue * (metrics.densityDpi / 160f));
    }

    class Particle {
        final TwinkleAnim owner;

        public Particle(TwinkleAnim animation) {
            owner = animation;
        }

        public int x;
        public int y;

        public int size; // current size of the particle
        public int step; // # of pixels to increment or decrement size for next
        // frame
        public int maxSize; // # of pixels for max size
        public boolean finished;
        public int cycleCount;
        public int maxCycles;
        public int bitmapIndex;

        /**
         * With margin = 20 dp, e.g. 40 px at 320 dpi: maxSize is 40..119, starting size 0..19, and
         * step 2..11 since dp2Px(1) is 2; x and y fall anywhere in the bounds.
         */
        void randomize() {
            int margin = TwinkleAnim.dp2Px(20);
            x = owner.bounds.left + owner.random.nextInt(owner.bounds.width());
            y = owner.bounds.top + owner.random.nextInt(owner.bounds.height());
            finished = false;
            // The bitmap is picked uniformly when bitmaps are set; -1 makes draw use a circle.
            bitmapIndex = (owner.bitmaps != null ?
                    owner.random.nextInt(owner.bitmaps.length) : -1);
            cycleCount = 0;
            // nextInt(1) always returns 0, so maxCycles is always 1.
            maxCycles = owner.random.nextInt(0 + 1) + 1;
            maxSize = owner.random.nextInt(margin * 2) + margin;
            size = owner.random.nextInt(margin / 2);
            step = owner.random.nextInt(margin / 4) +
                    TwinkleAnim.dp2Px(1);
        }
    }
}
