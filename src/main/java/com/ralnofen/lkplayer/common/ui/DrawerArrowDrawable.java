/*
 * Draws a menu icon of three rounded lines that morphs into a back arrow as the parameter goes
 * from 0 to 1, with sizes scaled by screen density. setStrokeColor, setFlip and setParameter store
 * a value and invalidate; draw reads the fields on each call.
 */
package com.ralnofen.lkplayer.common.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Three bars at parameter 0 that turn into a back arrow at 1; flip mirrors the icon.
 */
public class DrawerArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Half a bar's length, 9dp, so the bars span 18dp around the centre.
     */
    private final float half;
    /**
     * Offset of the outer bars from the middle bar in the three-bar state, 5dp.
     */
    private final float gap;
    private float parameter;
    private boolean flip;

    public DrawerArrowDrawable(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        half = 9 * density;
        gap = 5 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        canvas.save();
        if (flip) {
            // Mirrored about the centre so the arrow points right; the restore below undoes it.
            canvas.scale(-1, 1, cx, cy);
        }
        // The outer bars swing from the sides of the bars to the two halves of the arrow head.
        float endX = cx + half - half * parameter;
        // Worked at parameter 0.5 and density 1: endX = cx+4.5, startY = 2.5, endY = 7. At 1 the
        // outer bars run from the tip (cx-9, cy) to (cx, cy∓9).
        float startY = gap - gap * parameter;
        float endY = gap + (half - gap) * parameter;
        canvas.drawLine(cx - half, cy, cx + half, cy, paint);
        canvas.drawLine(cx - half, cy - startY, endX, cy - endY, paint);
        canvas.drawLine(cx - half, cy + startY, endX, cy + endY, paint);
        canvas.restore();
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        invalidateSelf();
    }

    public void setParameter(float parameter) {
        this.parameter = parameter;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
