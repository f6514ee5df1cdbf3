/*
 * Wraps the ExoPlayer PlayerView with no added behaviour, only the constructor that layout
 * inflation calls.
 */
package lorroza.listenbooks.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * 播放页的 ExoPlayer 视图
 */
public class MyPalyerView extends PlayerView {

    public MyPalyerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
