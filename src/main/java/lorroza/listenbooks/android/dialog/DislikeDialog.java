/*
 * A bottom dialog listing an ad's dislike reasons. It builds one clickable text row per FilterWord
 * when it is created, reports the tapped word to an optional listener, and then closes.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.List;

import lorroza.listenbooks.android.R;

/**
 * 广告的“不喜欢”原因：点选一项回调 onItemClick 后关闭
 */
public class DislikeDialog extends Dialog {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    /**
     * Read only in onCreate, so it must be non-null by the time the dialog is shown. An empty list
     * shows the layout with no rows.
     */
    private final List<FilterWord> words;
    private OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context, R.style.popBottomDialog);
        this.words = words;
    }

    /**
     * Can be set before or after show, because the row click reads the field at tap time.
     */
    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows are added to words_layout, so that view id must exist in this layout or the addView
        // call fails.
        setContentView(R.layout.dislike_dialog_layout);
        LinearLayout wordsLayout = findViewById(R.id.words_layout);
        for (final FilterWord word : words) {
            TextView textView = new TextView(getContext());
            textView.setText(word.getName());
            // These padding values are raw pixels, not dp, so the row height differs across screen
            // densities.
            textView.setPadding(30, 24, 30, 24);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; without one a tap just closes the dialog.
                    if (onDislikeItemClick != null) {
                        onDislikeItemClick.onItemClick(word);
                    }
                    // Runs after the callback, so the listener sees the dialog still open and does
                    // not need to close it itself.
                    dismiss();
                }
            });
            wordsLayout.addView(textView);
        }
    }
}
