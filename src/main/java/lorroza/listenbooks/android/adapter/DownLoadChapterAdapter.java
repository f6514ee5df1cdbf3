/*
 * Binds a book's chapters to download-selection rows, each showing title, size, duration, edit
 * date and a checkbox. The caller owns both the chapter list and a position-to-checked map, and
 * the adapter only reads that map. A row tap is reported through OnItemClick.itemClick, so the
 * caller updates the map and then re-notifies the adapter to redraw. Chapters that are already
 * downloaded and playable ignore the map and are drawn checked and dimmed.
 */
package lorroza.listenbooks.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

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

public class DownLoadChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final static int TYPE_TITLE = 1;
    public final static int TYPE_CONTENT = 2;

    private Context context;
    private long bookId=0;
    private List<ChapterListBean> list = new ArrayList<>();
    /**
     * Keyed by adapter position, with true meaning the row is selected and a missing key meaning
     * unchecked. It is the caller's map, so the caller's changes show up at the next bind.
     */
    private HashMap<Integer,Boolean> checkMap=new HashMap<>();
    private int lastPosition=0;
    private OnItemClick onItemClick;

    public interface OnItemClick{
        void itemClick(int position);
    }

    public DownLoadChapterAdapter(Context context, long bookId, List<ChapterListBean> list, HashMap<Integer,Boolean> checkMap, OnItemClick onItemClick) {
        this.context = context;
        this.bookId = bookId;
        this.list = list;
        this.checkMap = checkMap;
        this.onItemClick = onItemClick;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports TYPE_CONTENT, so binding always goes through the content branch.
        return TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        switch (type){
            case TYPE_TITLE:

                break;
            case TYPE_CONTENT:
                View view2 = LayoutInflater.from(context).inflate(R.layout.download_chapter_item_layout, viewGroup,false);
                return new ContentView(view2);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        int viewType = viewHolder.getItemViewType();
        switch (viewType){
            case TYPE_TITLE:

                break;
            case TYPE_CONTENT:
                ChapterListBean chapterListBean=list.get(position);
                ContentView contentView= (ContentView) viewHolder;
                // A formatting exception is printed and binding carries on, so the checkbox state
                // below is still applied.
                try{
                    contentView.chapter_name.setText(chapterListBean.getTitle());
                    // The stored size is multiplied by 1024 before formatting, so a stored 1500 is
                    // passed as 1536000.0.
                    contentView.file_size.setText("" + Util.getFormatSize(chapterListBean.getFile_size() * 1024.0F));
                    contentView.media_time.setText(TimeUtil.getRunningTime(chapterListBean.getDuration()));
                    // The 1000L forces long multiplication, so 1600000000 becomes 1600000000000
                    // without int overflow.
                    contentView.edit_time.setText(TimeUtil.getTimeDay(chapterListBean.getEdit_time() * 1000L));
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.e("a", chapterListBean.getIs_downLoad() + "----adapter---" + chapterListBean.getTitle());

                // A downloaded chapter counts as playable when the user is logged in and
                // getVip_end_time() is true, when it is not VIP, or when it is paid. Such a
                // chapter shows a status label and a checked box at alpha 0.3. A downloaded
                // chapter that fails these checks is shown unchecked with no label.
                if (chapterListBean.getIs_downLoad()) {
                    if((AppUtils.isLogin() && UserInfo.getInstance().getVip_end_time()) || !chapterListBean.getIs_vipB() || chapterListBean.getIs_payB()){
                        // TextUtils.isEmpty treats both null and "" as empty. An empty path gives
                        // the in-progress label, and any other path gives the finished label.
                        contentView.is_pay.setText(TextUtils.isEmpty(chapterListBean.getPath()) ? "下载中" : "已下载");

                        contentView.check_chapter.setChecked(true);
                        contentView.check_chapter.setAlpha(0.3F);
                    }else{
                        contentView.is_pay.setText("");
                        contentView.check_chapter.setChecked(false);
                        contentView.check_chapter.setAlpha(1.0F);
                    }
                } else {
                    // Alpha and label are reset on every bind because holders are recycled, which
                    // stops a dimmed or labelled row from leaking its look into this one.
                    contentView.check_chapter.setAlpha(1.0F);
                    contentView.is_pay.setText("");

                    // The map is looked up before unboxing, so a position with no entry shows
                    // unchecked instead of throwing.
                    if (checkMap != null && checkMap.get(position) != null) {
                        contentView.check_chapter.setChecked(checkMap.get(position));
                    } else {
                        contentView.check_chapter.setChecked(false);
                        contentView.is_pay.setText("");
                    }
                }

                // The listener reports the position captured at bind time, and the caller decides
                // what a tap means.
                contentView.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClick!=null){
                            onItemClick.itemClick(position);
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
        TextView chapter_name, file_size, media_time, edit_time, is_pay;
        CheckBox check_chapter;
        ImageView play_now;
        ImageView need_buy;

        public ContentView(View view) {
            super(view);
            chapter_name = view.findViewById(R.id.content);
            file_size = view.findViewById(R.id.file_size);
            media_time = view.findViewById(R.id.media_time);
            edit_time = view.findViewById(R.id.edit_time);
            is_pay = view.findViewById(R.id.is_pay);
            check_chapter = view.findViewById(R.id.check_chapter);
            play_now = view.findViewById(R.id.play_now);
            need_buy = view.findViewById(R.id.need_buy);
        }
    }

}
