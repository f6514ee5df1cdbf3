/*
 * Draws a progress ring: a full light grey circle, then a pink arc that starts at the top and
 * sweeps clockwise by the stored angle.
 */
package lorroza.listenbooks.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：update 的角度 0~360
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int angle;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp, turned into pixels with the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void update(int angle) {
        // Clamped to 0..360, so the arc never sweeps backwards or past a full turn.
        this.angle = Math.max(0, Math.min(360, angle));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the oval by half the stroke width so the stroke stays inside the view's bounds.
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(0xffdddddd);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xffff5a7e);
        canvas.drawArc(oval, -90, angle, false, paint);
    }
}
