/*
 * Shows its image scaled to fill the whole view, centred, with the overflowing edges cropped.
 */
package lorroza.listenbooks.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 背景图：铺满裁剪的 ImageView
 */
public class MeImageView extends AppCompatImageView {

    public MeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
