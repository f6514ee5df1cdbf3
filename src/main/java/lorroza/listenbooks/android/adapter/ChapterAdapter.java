/*
 * Shows a book's chapters in a RecyclerView. Each row has the title, duration, edit date, play
 * count, listening progress, download status and a playing indicator. Every row reads and writes
 * the shared chapterList. refreshPlayGif and sortData change play flags or order, then redraw.
 * Binding copies local file paths from greenDAO records into the list. A download tap starts a
 * DownLoadFile for that row. A row tap goes to OnItemClick when type is 1 and opens the player
 * activity otherwise.
 */
package lorroza.listenbooks.android.adapter;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.HisToryItem;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.download.DownLoadFile;
import lorroza.listenbooks.android.greendao.ChapterListBeanDao;
import lorroza.listenbooks.android.url.NetUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.TimeUtil;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

public class ChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_CONTENT = 2;
    /**
     * The constructors store the caller's list reference, so reordering, is_play flags and path
     * updates made here show up in the caller's list too.
     */
    private List<ChapterListBean> chapterList=new ArrayList<>();
    private OnItemClick onItemClick;
    private DownLoadFile downLoadFile;
    private DetailBean bean;
    private Activity context;
    private boolean isSort=false;
    /**
     * Sets how a row tap and a download write-back behave: 1 sends taps to onItemClick, and any
     * other value opens the player and also stores the updated list into bean.
     */
    private int type;
    private int now_thread=0;
    /**
     * Adapter position of the last bound row whose chapter is marked as playing.
     */
    private int lastPosition=0;
    public ChapterAdapter(Activity context, List<ChapterListBean>list) {
        this.context = context;
        this.chapterList=list;

    }

    /**
     * Reverses chapterList in place instead of sorting by a key, so each call flips the current
     * order whatever flag is passed; isSort only records that flag.
     */
    public void sortData(boolean isSort) {
        this.isSort = isSort;
        Collections.reverse(chapterList);
        notifyDataSetChanged();
    }

    public void setData(DetailBean bean) {
        this.bean = bean;
    }

    /**
     * Use this constructor when rows must react to taps and show download state, because bean
     * supplies the book id for the local record lookup.
     */
    public ChapterAdapter(Activity context, DetailBean bean, final List<ChapterListBean>list, int type,final OnItemClick onItemClick) {
        this.context = context;
        this.type=type;
        this.chapterList=list;
        this.bean = bean;
        this.onItemClick=onItemClick;

    }

    /**
     * @return 选中的index
     */
    public int refreshPlayGif(boolean is_play,int chapterId,int index) {
        // Returns the index it acted on: either the one passed in, or the one found from chapterId
        // when index is -1. An out-of-range index changes no flags, and exceptions are printed
        // with the index returned as is.
        try {
            if (chapterList != null && chapterList.size() > 0) {
                //未传入位置时根据章节id查找
                if (index == -1) {
                    index = PlayerUtils.getChapterNameAndIndex(chapterId, chapterList);
                }

                // Playing first clears every chapter's flag so that at most one row shows the
                // playing icon; for example, index 3 leaves only chapterList.get(3) set to true.
                if (is_play) {
                    if (index >= 0 && index < chapterList.size()) {
                        for (ChapterListBean chapterListBean : chapterList) {
                            chapterListBean.setIs_play(false);
                        }
                        //只把当前章节设为播放
                        chapterList.get(index).setIs_play(true);
                    }
                } else {
                    //暂停的时候
                    if (index >= 0 && index < chapterList.size()) {
                        chapterList.get(index).setIs_play(false);
                    }
                }
                notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Holder for the header row, whose text shows the chapter count.
     */
    class TitleView extends RecyclerView.ViewHolder {
        TextView textView;

        public TitleView(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.title_detail);
        }

    }

    /**
     * Holder for one chapter row; is_pay shows the download status text.
     */
    class ContentView extends RecyclerView.ViewHolder {
        TextView chapter_name, media_time, is_pay, edit_time,play_pregress,play_num;
        ImageView downLoad_item,need_buy,play_now;

        public ContentView(View itemView) {
            super(itemView);
            chapter_name = (TextView) itemView.findViewById(R.id.content);
            play_num = (TextView) itemView.findViewById(R.id.play_num);

            media_time = (TextView) itemView.findViewById(R.id.media_time);
            edit_time = (TextView) itemView.findViewById(R.id.edit_time);
            is_pay = (TextView) itemView.findViewById(R.id.is_pay);
            play_pregress = (TextView) itemView.findViewById(R.id.play_pregress);
            play_now = (ImageView) itemView.findViewById(R.id.play_now);
            need_buy = (ImageView) itemView.findViewById(R.id.need_buy);
            downLoad_item = (ImageView) itemView.findViewById(R.id.downLoad_item);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_TITLE:
                view = LayoutInflater.from(context).inflate(R.layout.chapter_title_view_layout, parent, false);
                return new TitleView(view);
            case TYPE_CONTENT:
                view = LayoutInflater.from(context).inflate(R.layout.chapter_content_item_layout, parent, false);
                return new ContentView(view);
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Any exception during binding is printed, and the row keeps whatever was bound up to that
        // point.
        try {
            switch (holder.getItemViewType()) {
                case TYPE_TITLE:
                    if (position == 0) {
                        TitleView myHold = (TitleView) holder;
                        // The count is rendered in grey through Html.fromHtml; for example, 40
                        // chapters gives 节目列表（40）.
                        String title = "节目列表<font color='" + "#AAAAAA'>（" + chapterList.size() + "）</font>";
                        myHold.textView.setText(Html.fromHtml(title));
                    }
                    break;
                case TYPE_CONTENT:
                    // Each adapter position is used directly as a chapterList index, because
                    // getItemViewType makes every row a content row.
                    final ChapterListBean listBean = chapterList.get(position);
                    ContentView contentView = (ContentView) holder;
                    try {
                        contentView.chapter_name.setText(listBean.getTitle());
                        contentView.media_time.setText(TimeUtil.getRunningTime(listBean.getDuration()));
                        // edit_time is multiplied by 1000, so it is treated as seconds and passed
                        // on as milliseconds.
                        contentView.edit_time.setText(TimeUtil.getTimeDay(listBean.getEdit_time() * 1000l));
                        contentView.play_num.setText(Util.getFloat(listBean.getPlay_num()) + "");
                        setListenerDuration(listBean.isIs_play(), listBean.getRead_duration(), listBean.getDuration(),(int)listBean.getChapter_id(),contentView.play_pregress);

                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both branches set the colour and the icon visibility, so a recycled holder
                    // never keeps the look of another chapter.
                    if (listBean.isIs_play()) {
                        lastPosition = position;
                        contentView.chapter_name.setTextColor(ContextCompat.getColor(context, R.color.white_pink_color));
                        contentView.play_now.setVisibility(View.VISIBLE);
                        GlideUtil.loadImage(contentView.play_now, R.drawable.play_now);
                    } else {
                        contentView.chapter_name.setTextColor(ContextCompat.getColor(context, R.color.white_gray_color1));
                        contentView.play_now.setVisibility(View.GONE);
                    }
                    //会员、免费或已购买的章节可以下载
                    if ((AppUtils.isLogin()&& UserInfo.getInstance().getVip_end_time()) || (!listBean.getIs_vipB()||(listBean.getIs_vipB()&&listBean.getIs_payB()))) {
                        contentView.downLoad_item.setVisibility(View.VISIBLE);
                    } else {
                        //否则vip章节不能下载
                        contentView.downLoad_item.setVisibility(listBean.getIs_vipB() ? View.GONE : View.VISIBLE);
                    }

                    //查看本地是否已经下载过该章节
                    List<ChapterListBean> listBeans=MyApplication.getDaoInstant().getChapterListBeanDao().queryBuilder().where
                            (ChapterListBeanDao.Properties.Book_id.eq(bean.getBook_id())).where(ChapterListBeanDao.Properties.Id
                            .eq(listBean.getId())).list();
                    if(listBeans!=null&&listBeans.size()>0) {
                        ChapterListBean bean2 = listBeans.get(0);
                        // A record with a path counts as downloaded. A record without one is shown
                        // as 待下载, and the button is hidden.
                        if (!TextUtils.isEmpty(bean2.getPath())) {
                            //会员、免费或已购买的章节才使用本地文件
                            if((AppUtils.isLogin()&&UserInfo.getInstance().getVip_end_time())||(!listBean.getIs_vipB()|| listBean.getIs_payB())) {
                                // Copies the path into the in-memory chapter and writes it back at
                                // the index found by chapter id; when type is not 1, the updated
                                // list is also stored into bean.
                                listBean.setPath(bean2.getPath());
                                if (type == 1) {
                                    int index = PlayerUtils.getChapterNameAndIndex((int) bean2.getChapter_id(), chapterList);
                                    chapterList.set(index, listBean);
                                } else {
                                    int index = PlayerUtils.getChapterNameAndIndex((int) bean2.getChapter_id(), chapterList);
                                    chapterList.set(index, listBean);
                                    bean.setChapterList(chapterList);
                                }
                                contentView.is_pay.setText("已下载");
                                contentView.downLoad_item.setVisibility(View.GONE);
                            }else{
                                contentView.is_pay.setText("");
                            }
                        } else {
                            contentView.is_pay.setText("待下载");
                            contentView.downLoad_item.setVisibility(View.GONE);
                        }
                    }else{
                        contentView.is_pay.setText("");
                        //已经点击过下载的不再显示下载按钮
                        if(contentView.downLoad_item.getTag()!=null&&(int)contentView.downLoad_item.getTag()==(int)listBean.getChapter_id()) {
                            contentView.downLoad_item.setVisibility(View.INVISIBLE);
                        }
                    }

                    contentView.downLoad_item.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onClick(View view) {
                            try {
                                //如果当前下载数量已经到3个就不下载了
                                int now_num=PreferenceHelper.getInt("now_start_thread",0);
                                if(now_num>=3){
                                    ToastUtil.showLong("请稍后下载");
                                    return;
                                }
                                if(NetUtils.checkNetworkUnobstructed()){
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        context.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                                    }

                                    // Tags the button with the chapter id and hides it at once so
                                    // the row can't start this chapter again; rebinding reads the
                                    // tag back.
                                    contentView.downLoad_item.setTag((int) listBean.getChapter_id());
                                    contentView.downLoad_item.setVisibility(View.INVISIBLE);
                                    // Each tap creates its own DownLoadFile and passes it the
                                    // status text view, the book, the bind-time position and the
                                    // chapter URL.
                                    new DownLoadFile().startDownLoad(contentView.is_pay,bean, position, listBean.getUrl());
                                }else{
                                    ToastUtil.showLong("无网络连接");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                    contentView.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A VIP chapter needs AppUtils.isLogin(context) to pass before the tap
                            // does anything; a non-VIP chapter always responds.
                            if (!listBean.getIs_vipB() || AppUtils.isLogin(context)) {
                                if (type == 1) {
                                    if (onItemClick != null) {
                                        onItemClick.itemClick((int) listBean.getChapter_id(), position);
                                    }
                                } else {
                                    // Opens the player on this chapter; the last argument is true
                                    // when this chapter is not the one marked as playing.
                                    ActivityUtil.toPlayerActivity(context,bean.getBook_id(),(int) listBean.getChapter_id(),!listBean.isIs_play());
                                }
                            }
                        }
                    });
                    break;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Item count equals the chapter count, since no header row is added.
        return chapterList.size();
    }

    /**
     * Sets the progress label from listened time divided by duration.
     */
    public void setListenerDuration(boolean is_play,int readDuration, int duration, int chapterId, TextView play_pregress) {
        String title;
        double percent;
        if(is_play){
            // For the playing chapter, the newest history entry gives the listened time when it
            // belongs to the same chapter.
            HisToryItem historyItem= PlayerUtils.QueryHistoryFirstDB();
            if(historyItem!=null&&historyItem.getChapter_id()==chapterId){
                percent=(double) historyItem.getDuration()/ duration;
            }else{
                percent=(double) readDuration/ duration;
            }
        }else{
            percent=(double) readDuration/ duration;
        }

        int color= ContextCompat.getColor(context,R.color.yellow_color);
        // Below 1% the label is empty, at 100% or more it reads 已播完 in green, and otherwise it
        // shows the percent in yellow. For example, 300 of 1200 gives 0.25, shown as 已播 plus
        // myPercentDecimal(25) plus %. With a duration of 0, a nonzero time gives infinity and
        // shows as finished, while 0/0 gives NaN and shows empty.
        if(percent>0.01) {
            if(percent>=1){
                title="已播完";
                color=ContextCompat.getColor(context,R.color.green_color);
            }else{
                title = "已播" + Util.myPercentDecimal(percent * 100) + "%";
            }
        }else{
            title="";
        }
        play_pregress.setText(title);
        play_pregress.setTextColor(color);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is a content row.
        return TYPE_CONTENT;
    }

    /**
     * Receives taps when type is 1, with the chapter id and the adapter position.
     */
    public interface OnItemClick {
        void itemClick(int chapterId, int position);
    }

}
