/*
 * Centres the left compound drawable and the text as one block by shifting the canvas before the
 * normal TextView drawing.
 */
package lorroza.listenbooks.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 左侧图标和文字一起居中的 TextView
 */
public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            canvas.save();
            // Example: a 300 px view with a 100 px block and 10 px left padding shifts by (300 -
            // 100) / 2 - 10 = 90; the max stops a negative shift when the block is wider than the
            // view.
            canvas.translate(Math.max(0, (getWidth() - bodyWidth) / 2 - getPaddingLeft()), 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
