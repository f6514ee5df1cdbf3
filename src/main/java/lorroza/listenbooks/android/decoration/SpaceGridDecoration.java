/*
 * Adds space pixels to the left and bottom of each grid item, with no left space on the first
 * column of each row, where space_copunt is the column count.
 */
package lorroza.listenbooks.android.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceGridDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int space_copunt;

    public SpaceGridDecoration(int space, int space_copunt) {
        this.space = space;
        this.space_copunt = space_copunt;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.bottom = space;
        // 每行第一列不留左边距
        if (parent.getChildLayoutPosition(view) % space_copunt == 0) {
            outRect.left = 0;
        }
    }
}
