/*
 * Caps the WebView's measured height once a positive maximum is set; a value of zero or less
 * leaves measuring as usual.
 */
package lorroza.listenbooks.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * 限制最大高度的 WebView
 */
public class MaxHeightWebView extends WebView {

    private int maxHeight;

    public MaxHeightWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // AT_MOST lets the page be shorter than the cap but never taller, and it replaces
            // whatever height spec the parent passed.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
