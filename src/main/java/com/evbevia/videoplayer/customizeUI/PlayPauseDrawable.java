/*
 * Draws two filled four-point shapes whose corners move with the drawable level. show either sets
 * the level at once or animates it with a ValueAnimator, and onLevelChange asks for a redraw. draw
 * then places each corner between its PLAY and PAUSE point at level/10000, inside a square centred
 * in the bounds.
 */
package com.evbevia.videoplayer.customizeUI;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The round button's icon: the play triangle at level 0, the two pause bars at level 10000, and the
 * shapes morphing between them while the level animates.
 */
public class PlayPauseDrawable extends Drawable {

    /**
     * The tests read 10000 from the button's drawable while playing and 0 while paused.
     */
    private static final int PAUSE_LEVEL = 10000;
    // Two four-cornered shapes in a unit square: the triangle's halves, and the two bars.
    private static final float[] PLAY = {0, 0, .5f, .25f, .5f, .75f, 0, 1, .5f, .25f, 1, .5f, 1, .5f, .5f, .75f};
    /**
     * Each point pairs with the PLAY point at the same index, and the bars' corners are where
     * those corners end up. PLAY repeats its tip (1, .5) so its right half also has four corners.
     */
    private static final float[] PAUSE = {0, 0, 1 / 3f, 0, 1 / 3f, 1, 0, 1, 2 / 3f, 0, 1, 0, 1, 1, 2 / 3f, 1};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
    }

    public void showPlay(boolean animate) {
        show(0, animate);
    }

    public void showPause(boolean animate) {
        show(PAUSE_LEVEL, animate);
    }

    private void show(int level, boolean animate) {
        // Any running animation is cancelled first so two animators never set the level at once.
        if (animator != null)
            animator.cancel();
        if (!animate) {
            setLevel(level);
            return;
        }
        // Starts from the current level, so a reversal mid-animation continues from the present
        // shape instead of jumping.
        animator = ValueAnimator.ofInt(getLevel(), level);
        animator.addUpdateListener(animation -> setLevel((int) animation.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true tells setLevel that the drawable changed.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The icon fills a square half the smaller side, centred: bounds of 100 by 80 give a
        // 40-unit square at (30, 20).
        float size = Math.min(bounds.width(), bounds.height()) / 2f;
        float left = bounds.exactCenterX() - size / 2, top = bounds.exactCenterY() - size / 2;
        // 0 at play and 1 at pause. At level 5000 the right shape's first corner sits at .5 + (2/3
        // - .5) * .5 ≈ .583 of the square.
        float pause = getLevel() / (float) PAUSE_LEVEL;
        path.reset();
        for (int i = 0; i < PLAY.length; i += 2) {
            float x = left + size * (PLAY[i] + (PAUSE[i] - PLAY[i]) * pause);
            float y = top + size * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * pause);
            // Every eight floats, which is four points, begin a new contour; the fill paint closes
            // each one.
            if (i % 8 == 0)
                path.moveTo(x, y);
            else
                path.lineTo(x, y);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the icon leaves most of its bounds undrawn and follows the alpha
        // setting.
        return PixelFormat.TRANSLUCENT;
    }
}
