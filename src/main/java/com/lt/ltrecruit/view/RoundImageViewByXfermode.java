/*
 * Draws the ImageView normally into an offscreen layer, then erases everything outside a rounded
 * rectangle the size of the view, so any drawable shows with rounded corners.
 */
package com.lt.ltrecruit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners: draws its drawable, whatever its type, then clears the corners
 * with a CLEAR xfermode.
 */
public class RoundImageViewByXfermode extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float radius;

    public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 6 dp to pixels; at density 3 this gives 18 px.
        radius = 6 * context.getResources().getDisplayMetrics().density;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The separate layer makes CLEAR erase only the image's own pixels to transparent, not
        // whatever lies beneath the view on the canvas.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // Inverse fill paints only the area outside the rounded rectangle, which is the four
        // corners.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(save);
    }
}
