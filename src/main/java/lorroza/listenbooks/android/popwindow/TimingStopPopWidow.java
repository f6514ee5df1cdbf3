/*
 * Sleep-timer popup with a minute grid and, unless mode is 1, an episode grid. It sits between the
 * two TimeSelectAdapters and the caller's listener. A pick clears the other grid's highlight,
 * records which timer type is on under PreferenceHelper.START_ALARM plus the type, and forwards
 * the real value in place of the grid position. The close button turns both flags off, clears both
 * highlights, and reports type 0 with value 0 and false.
 */
package lorroza.listenbooks.android.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.TimeSelectAdapter;
import lorroza.listenbooks.android.utils.PreferenceHelper;

/**
 * 定时关闭：按分钟（type 0）或按集数（type 1）；电台（mode 1）只有按分钟
 * 选中后回调 (view, type, 分钟数或集数, true)，关闭定时回调 (view, type, 0, false)
 */
public class TimingStopPopWidow extends PopupWindow implements TimeSelectAdapter.OnGridItemClickListener {

    /**
     * Parallel to MINUTE_VALUES: a position in one indexes the other, so both arrays must keep the
     * same length and order.
     */
    private static final String[] MINUTES = {"10分钟", "15分钟", "20分钟", "30分钟", "60分钟", "90分钟"};
    private static final int[] MINUTE_VALUES = {10, 15, 20, 30, 60, 90};
    /**
     * Episode counts need no value array, because position plus 1 is the count.
     */
    private static final String[] CHAPTERS = {"1集", "2集", "3集", "4集", "5集"};

    private final TimeSelectAdapter.OnGridItemClickListener listener;
    private final TimeSelectAdapter minuteAdapter;
    /**
     * Null when mode is 1, so every use checks it first.
     */
    private TimeSelectAdapter chapterAdapter;
    private final TextView timeShow;

    public TimingStopPopWidow(Context context, TimeSelectAdapter.OnGridItemClickListener listener) {
        this(context, 0, listener);
    }

    public TimingStopPopWidow(Context context, int mode, TimeSelectAdapter.OnGridItemClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_timing_stop, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        View view = getContentView();
        timeShow = view.findViewById(R.id.time_show);
        RecyclerView minuteRecycler = view.findViewById(R.id.minute_recycler);
        minuteRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        minuteAdapter = new TimeSelectAdapter(context, 0, MINUTES, this);
        minuteRecycler.setAdapter(minuteAdapter);
        RecyclerView chapterRecycler = view.findViewById(R.id.chapter_recycler);
        if (mode == 1) {
            chapterRecycler.setVisibility(View.GONE);
            view.findViewById(R.id.chapter_title).setVisibility(View.GONE);
        } else {
            chapterRecycler.setLayoutManager(new GridLayoutManager(context, 5));
            chapterAdapter = new TimeSelectAdapter(context, 1, CHAPTERS, this);
            chapterRecycler.setAdapter(chapterAdapter);
        }
        // The text is set only when neither flag is on; otherwise the label keeps its layout text,
        // and getTimeShowView exposes it for updates.
        if (!PreferenceHelper.getBoolean(PreferenceHelper.START_ALARM + 0, false)
                && !PreferenceHelper.getBoolean(PreferenceHelper.START_ALARM + 1, false)) {
            timeShow.setText("未开启定时");
        }
        view.findViewById(R.id.close_timing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys are START_ALARM joined with 0 or 1 by string concatenation.
                PreferenceHelper.putBoolean(PreferenceHelper.START_ALARM + 0, false);
                PreferenceHelper.putBoolean(PreferenceHelper.START_ALARM + 1, false);
                minuteAdapter.defultOneHour(false);
                if (chapterAdapter != null) {
                    chapterAdapter.defultOneHour(false);
                }
                timeShow.setText("未开启定时");
                // The qualified this reaches the outer listener field from inside the anonymous
                // class.
                TimingStopPopWidow.this.listener.onGridItemClickListener(v, 0, 0, false);
                dismiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
    }

    public TextView getTimeShowView() {
        return timeShow;
    }

    @Override
    public void onGridItemClickListener(View view, int type, int position, boolean flag) {
        // 两种定时只能开一种
        if (type == 0 && chapterAdapter != null) {
            // A minute pick clears the episode grid only when that grid was built; the else branch
            // clears the minute grid, which always exists, for an episode pick.
            chapterAdapter.defultOneHour(false);
        } else if (type == 1) {
            minuteAdapter.defultOneHour(false);
        }
        // The picked type's flag gets the flag value and the other type's flag is set false, so
        // after this method at most one timer flag is true.
        PreferenceHelper.putBoolean(PreferenceHelper.START_ALARM + type, flag);
        PreferenceHelper.putBoolean(PreferenceHelper.START_ALARM + (1 - type), false);
        // Converts the grid position into a value: minute position 3 gives MINUTE_VALUES[3] = 30
        // minutes, and episode position 2 gives 3 episodes.
        listener.onGridItemClickListener(view, type, type == 0 ? MINUTE_VALUES[position] : position + 1, flag);
    }
}
