/*
 * Full-width popup that shows chapter groups in a four-column grid. ChapterNumAdapter builds the
 * cells from bookId and size and reports each pick to the listener. Tapping the background view or
 * outside the popup closes it.
 */
package lorroza.listenbooks.android.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.ChapterNumAdapter;

/**
 * 选集：章节按 50 集一组排成网格，点选一组由 listener 跳转
 */
public class SelectChapterPopWidow extends PopupWindow {

    public SelectChapterPopWidow(Context context, int bookId, int size, ChapterNumAdapter.OnGridItemClickListener listener) {
        // The final true makes the popup focusable, so it receives touches and the back key.
        super(LayoutInflater.from(context).inflate(R.layout.pop_select_chapter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RecyclerView recyclerView = getContentView().findViewById(R.id.chapter_num_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setAdapter(new ChapterNumAdapter(context, bookId, size, listener));
        // A background drawable is set so that outside touches can dismiss the popup on older
        // platform versions, together with setOutsideTouchable.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.pop_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
