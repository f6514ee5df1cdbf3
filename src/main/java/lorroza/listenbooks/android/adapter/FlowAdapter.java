/*
 * Supplies the tag views for a FlowLayout on the search screen. Each string becomes a new TextView
 * with fixed padding, white_font_color1 text and the history_bg background.
 */
package lorroza.listenbooks.android.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.SearchActivity;
import lorroza.listenbooks.android.utils.ColorUtils;

public class FlowAdapter extends TagAdapter<String> {
   private SearchActivity context;
   private boolean isHot;
    public FlowAdapter(List datas, SearchActivity context,boolean isHot) {
        super(datas);
        this.context = context;
        this.isHot = isHot;
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
            TextView textView = new TextView(context);
            // setPadding takes raw pixels, so the tag's size varies with screen density.
            textView.setPadding(45, 15, 45, 15);
        try {
            ColorUtils.getRandom();
            textView.setText(s);
            int color = ContextCompat.getColor(context,R.color.white_font_color1);
            textView.setTextColor(color);
            textView.setBackgroundResource(R.drawable.history_bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
            return textView;
    }
}
