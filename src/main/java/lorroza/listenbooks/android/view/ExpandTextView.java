/*
 * Shows a text cut to three lines with an ellipsis; each click toggles between three lines and no
 * limit, and setCloseText puts it back in the collapsed state before setting new text.
 */
package lorroza.listenbooks.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 简介：收起时显示 3 行，点击展开或收起
 */
public class ExpandTextView extends AppCompatTextView {

    private static final int CLOSE_LINES = 3;
    private boolean expanded;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                setMaxLines(expanded ? Integer.MAX_VALUE : CLOSE_LINES);
            }
        });
    }

    /** 文字区域的宽度 */
    public void initWidth(int width) {
        setMaxWidth(width);
    }

    public void setCloseText(CharSequence text) {
        // Resetting the flag makes the next click expand, matching the three-line limit set here.
        expanded = false;
        setMaxLines(CLOSE_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        setText(text);
    }
}
