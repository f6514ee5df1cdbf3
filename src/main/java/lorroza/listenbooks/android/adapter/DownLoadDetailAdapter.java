/*
 * Binds a book's chapters to rows showing title, size, duration and how much has been played. Each
 * row has a delete icon in normal mode or a right-hand checkbox in batch mode, chosen by the flag
 * set through setBatchShow. Taps go back through OnItemClick: itemClick in normal mode, select in
 * batch mode, and del from the delete icon. A position-to-checked map shared with the caller
 * supplies the checkbox states. The adapter never writes to that map, so the caller must update it
 * inside select and rebind.
 */
package lorroza.listenbooks.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.TimeUtil;
import lorroza.listenbooks.android.utils.Util;

/**
 * 本书全部章节适配器
 */
public class DownLoadDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final static int TYPE_TITLE = 1;
    public final static int TYPE_CONTENT = 2;

    private Context mContext;
    private long bookId= 0;
    private List<ChapterListBean> list = new ArrayList<>();
    private OnItemClick onItemClick;
    private HashMap<Integer, Boolean> checkMap = new HashMap<>();
    private boolean isBatchDelete = false;// 判断是否进入多选删除模式

    /**
     * The flag is read only inside onBindViewHolder, so a change shows only after the caller makes
     * the list rebind.
     */
    public void setBatchShow(boolean batchDelete) {
        isBatchDelete = batchDelete;
    }

    public interface OnItemClick {
        void itemClick(int position);

        void del(int position);

        /**
         * isChecked is the state the row should take, not the state it had.
         */
        void select(int position, boolean isChecked);
    }

    public DownLoadDetailAdapter(Context context, long bookId, List<ChapterListBean> list, HashMap<Integer, Boolean> checkMap, OnItemClick onItemClick) {
        this.mContext = context;
        this.bookId = bookId;
        this.list = list;
        this.checkMap = checkMap;
        this.onItemClick = onItemClick;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        switch (type) {
            case TYPE_TITLE:

                break;
            case TYPE_CONTENT:
                View view2 = LayoutInflater.from(mContext).inflate(R.layout.download_chapter_item_layout, viewGroup, false);
                return new ContentView(view2);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        int viewType = viewHolder.getItemViewType();
        switch (viewType) {
            case TYPE_TITLE:

                break;
            case TYPE_CONTENT:
                ChapterListBean chapterListBean = list.get(position);
                ContentView contentView = (ContentView) viewHolder;
                try {
                    // The left checkbox from the shared layout is hidden because this screen uses
                    // check_chapter_right instead.
                    contentView.check_chapter.setVisibility(View.GONE);
                    contentView.chapter_name.setText(chapterListBean.getTitle());
                    contentView.file_size.setText("" + Util.getFormatSize(chapterListBean.getFile_size() * 1024.0F));
                    contentView.media_time.setText(TimeUtil.getRunningTime(chapterListBean.getDuration()));
                    // Size is multiplied by 1024, and the edit time by 1000L in long arithmetic,
                    // the same way as in the chapter download list.
                    contentView.edit_time.setText(TimeUtil.getTimeDay(chapterListBean.getEdit_time() * 1000L));

                    // In batch mode a row tap reports the opposite of the right checkbox's current
                    // state, so an unchecked box sends select(position, true). Outside batch mode
                    // the tap is sent to itemClick.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClick != null) {
                                if (isBatchDelete) {
                                    boolean isChecked = contentView.check_chapter_right.isChecked();
                                    onItemClick.select(position, !isChecked);
                                } else
                                    onItemClick.itemClick(position);
                            }
                        }
                    };

                    // A VIP chapter that is not paid is dimmed to 0.5 and made untappable unless
                    // the user is logged in and getVip_end_time() is true. The listener is set to
                    // null rather than left alone so that a recycled holder does not keep a
                    // previous row's click handler.
                    if (chapterListBean.getIs_vipB() && !chapterListBean.getIs_payB()) {
                        if ((AppUtils.isLogin() && !UserInfo.getInstance().getVip_end_time()) || !AppUtils.isLogin()) {
                            contentView.itemView.setAlpha(0.5F);
                            contentView.itemView.setOnClickListener(null);
                        } else {
                            contentView.itemView.setAlpha(1.0F);
                            contentView.itemView.setOnClickListener(onClickListener);
                        }
                    } else {
                        contentView.itemView.setAlpha(1.0F);
                        contentView.itemView.setOnClickListener(onClickListener);
                    }

                    // Progress is read_duration divided by duration, and it is shown only when
                    // that ratio is above 0.1. For example, 30 of 120 gives 0.25, which is passed
                    // to myPercentDecimal as 25.0 in yellow. A ratio of 1 or more shows the
                    // finished label in green, while 10 of 120 gives 0.083 and leaves the text
                    // empty. With a zero duration and a positive read time, the double division
                    // gives Infinity, which counts as finished.
                    String readerText = "";
                    int colorR = ContextCompat.getColor(mContext, R.color.yellow_color);
                    if (chapterListBean.getRead_duration() > 0) {
                        double readDouble = chapterListBean.getRead_duration();
                        double allDouble = chapterListBean.getDuration();
                        double percent = readDouble / allDouble;
                        if (percent > 0.1) {
                            if (percent >= 1) {
                                readerText = "已播完";
                                colorR = ContextCompat.getColor(mContext, R.color.green_color);
                            } else {
                                readerText = "已播" + Util.myPercentDecimal(percent * 100) + "%";
                                colorR = ContextCompat.getColor(mContext, R.color.yellow_color);
                            }
                        }
                    }
                    // findViewById returns null when the layout has no such id, hence the guard
                    // before the progress text is set.
                    if (contentView.play_pregress != null) {
                        contentView.play_pregress.setTextColor(colorR);
                        contentView.play_pregress.setText(readerText);
                        contentView.play_pregress.setVisibility(View.VISIBLE);
                    }
                    // INVISIBLE keeps the edit-time space in the row. The delete icon shown here
                    // is switched again by the batch-mode block below.
                    contentView.edit_time.setVisibility(View.INVISIBLE);
                    contentView.check_chapter.setVisibility(View.GONE);
                    contentView.del_chapter.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Batch mode swaps the delete icon for the right checkbox, and normal mode does
                // the reverse. Both views are set each time because holders are recycled.
                if (isBatchDelete) {
                    contentView.del_chapter.setVisibility(View.GONE);
                    contentView.check_chapter_right.setVisibility(View.VISIBLE);
                } else {
                    contentView.del_chapter.setVisibility(View.VISIBLE);
                    contentView.check_chapter_right.setVisibility(View.GONE);
                }
                contentView.del_chapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClick != null) {
                            onItemClick.del(position);
                        }
                    }
                });

                // A position with no map entry shows unchecked. This setChecked runs while the
                // listener from a previous bind is still attached.
                if (checkMap.get(position) != null) {
                    contentView.check_chapter_right.setChecked(checkMap.get(position));
                } else {
                    contentView.check_chapter_right.setChecked(false);
                }

                contentView.check_chapter_right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only touches that press the box are reported. The programmatic
                        // setChecked above would otherwise fire the old listener with the position
                        // from another row.
                        if (!buttonView.isPressed()) {
                            return;
                        }
                        if (onItemClick != null) {
                            onItemClick.select(position, isChecked);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ContentView extends RecyclerView.ViewHolder {
        TextView chapter_name, file_size, media_time, edit_time, is_pay, play_pregress;
        CheckBox check_chapter,check_chapter_right;
        ImageView play_now;
        ImageView need_buy;
        ImageView del_chapter;

        public ContentView(View view) {
            super(view);
            chapter_name = view.findViewById(R.id.content);
            file_size = view.findViewById(R.id.file_size);
            media_time = view.findViewById(R.id.media_time);
            edit_time = view.findViewById(R.id.edit_time);
            is_pay = view.findViewById(R.id.is_pay);
            check_chapter = view.findViewById(R.id.check_chapter);
            check_chapter_right = view.findViewById(R.id.check_chapter_right);
            play_pregress = view.findViewById(R.id.play_pregress);
            play_now = view.findViewById(R.id.play_now);
            need_buy = view.findViewById(R.id.need_buy);
            del_chapter = view.findViewById(R.id.del_chapter);
        }
    }

}
