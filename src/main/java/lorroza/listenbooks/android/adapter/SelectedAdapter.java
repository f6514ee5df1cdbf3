/*
 * Builds a RecyclerView home page from the first NewHomePageBean in the list. The rows are a
 * banner row with a search box and activity ticker, a boutique row, single horizontal rows, and
 * one vertical row per book for the list sections. getItemCount lays the rows out in a fixed
 * section order and writes each section's start position, row count and presence flag into fields
 * that getItemViewType and onBindViewHolder then read, so it has to have run for the current data
 * first. Banner page changes post a ChangeAlphaBean on EventBus, and the radio entry posts a
 * BackHomeBean. Ticker entries come from an HTTP request started when the banner is bound, which
 * stores them and rebinds row 0 to show them.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.activity.SearchActivity;
import lorroza.listenbooks.android.adapter.second.NewHomePageSecondAdapter;
import lorroza.listenbooks.android.adapter.second.RadioHomePageSecondAdapter;
import lorroza.listenbooks.android.bean.BackHomeBean;
import lorroza.listenbooks.android.bean.ChangeAlphaBean;
import lorroza.listenbooks.android.bean.DynamicBean;
import lorroza.listenbooks.android.bean.ListBean;
import lorroza.listenbooks.android.bean.NewHomePageBean;
import lorroza.listenbooks.android.callback.CallBack;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.ChangeUtils;
import lorroza.listenbooks.android.utils.ColorShades;
import lorroza.listenbooks.android.utils.GlideRoundTransform;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.Util;

/**
 * Only element 0 of list is ever read; every section, including the banner and the radio list,
 * comes from that one bean, so extra elements do not change the rows.
 */
public class SelectedAdapter extends RecyclerView.Adapter {
    private Activity mContext;
    private List<NewHomePageBean> list;
    private OKhttpRequest request;
    /**
     * Total row count worked out by getItemCount; setVerticalDate compares a position with num - 1
     * to detect the last row of the whole list.
     */
    private int num = 0;
    /**
     * =====================================
     * 轮播图
     */
    private ColorShades shades;
    private int fromColor, toColor;
    private boolean flag = true;
    private int lastPos = -1;
    private List<String> imageUrl;
    /**
     * Filled by the banner image loader with each ImageView it is handed, up to one per URL, and
     * cleared on each initBanner call.
     */
    private List<ImageView> imageViewList;
    /**
     * =====================================
     * 动态信息
     */
    private List<DynamicBean.ListsBean> dynamicBeans;
    /**
     * Reused for every EventBus post from sendData, so subscribers receive the same instance with
     * only its image changed.
     */
    private ChangeAlphaBean changeAlphaBean;
    /**
     * =====================================
     * 条目类型
     */
    private static final int BANNER_TYPE = 0;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * BOUTIQUE_TYPE reuses the horizontal layout file, but its holder also looks up the second and
     * third lists and the radio views.
     */
    private static final int HORIZONTAL_TYPE = 1;
    private static final int VERTICAL_TYPE = 2;
    private static final int BOUTIQUE_TYPE = 3;
    /**
     * Banner page last announced through sendData; -1 means none since the last initBanner, which
     * lets the next page selection post unconditionally.
     */
    private int lastPage = -1;
    /**
     * Page number sent by getMore; it starts at 1 and the shown code does not change it.
     */
    private int page = 1;
    /**
     * Query map reused across getMore calls; it is cleared before each request so only the page
     * key is sent.
     */
    private Map<String, String> params;
    /**
     * =====================================
     * 首页位置管理
     */
    //轮播图
    private int bannerPos, bannerSize;
    //有声精品
    private int boutiquePos, boutiqueSize;
    //精品推荐
    private int friendFavoritePos, friendFavoriteSize;
    //点播排行榜
    private int playRankPos, playRankSize;
    //种草的清单
    private int femaleChoicePos, femaleChoiceSize;
    //糊友热推
    private int presidentPos, presidentSize;
    //大神演播
    private int maleHotPos, maleHotSize;
    //本地主播
    private int cityPos, citySize;
    //主播列表
    private int newestRankPos, newestRankSize;
    //扩展使用
    private int extraPos, extraSize;
    /**
     * =====================================
     * 位置效果展示管理
     */
    private boolean hasBanner;
    /**
     * Presence flags paired with the position and size fields above; all are reset and recomputed
     * on each getItemCount call, and a section whose list is null or empty keeps position 0, size
     * 0 and false.
     */
    private boolean hasBoutique;
    private boolean hasFriendFavorite;
    private boolean hasPlayRank;
    private boolean hasFemaleChoice;
    private boolean hasPresident;
    private boolean hasMaleHot;
    private boolean hasCity;
    private boolean hasNewestRank;
    private boolean hasExtra;
    //数据切换
    private ChangeUtils changeUtils;

    /**
     * Starts with empty image view and ticker lists and hands this adapter to ChangeUtils, whose
     * page counter onBindViewHolder resets whenever the banner row is bound.
     */
    public SelectedAdapter(Activity mContext, List<NewHomePageBean> list) {
        this.mContext = mContext;
        this.list = list;
        this.shades = new ColorShades();
        this.imageViewList = new ArrayList<>();
        dynamicBeans = new ArrayList<>();
        changeUtils = new ChangeUtils(mContext, this);
    }

    /**
     * Inflates a layout by view type; an unknown type, or an exception while inflating or building
     * a holder, falls back to a VerticalViewHolder on the vertical layout so an unexpected type
     * still yields a holder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        try {
            if (viewType == BANNER_TYPE) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.selected_banner_item, viewGroup, false);
                return new BannerViewHolder(view);
            }else if(viewType==HORIZONTAL_TYPE){
                View view = LayoutInflater.from(mContext).inflate(R.layout.selected_horizontal_item, viewGroup, false);
                return new HorizontalViewHolder(view);
            }else if(viewType==VERTICAL_TYPE){
                View view = LayoutInflater.from(mContext).inflate(R.layout.selected_vertical_item, viewGroup, false);
                return new VerticalViewHolder(view);
            }else if(viewType==BOUTIQUE_TYPE){
                // Same layout file as HORIZONTAL_TYPE; BoutiqueViewHolder additionally reads
                // recyclerView2, recyclerView3, radioItem and toRadio from it.
                View view = LayoutInflater.from(mContext).inflate(R.layout.selected_horizontal_item, viewGroup, false);
                return new BoutiqueViewHolder(view);
            }else{
                View view = LayoutInflater.from(mContext).inflate(R.layout.selected_vertical_item, viewGroup, false);
                return new VerticalViewHolder(view);
            }
        } catch (Exception e) {
            // The fallback inflates again outside the try, so an exception from this inflate
            // reaches the caller.
            e.printStackTrace();
            View view = LayoutInflater.from(mContext).inflate(R.layout.selected_vertical_item, viewGroup, false);
            return new VerticalViewHolder(view);
        }
    }

    /**
     * Dispatches on the holder class rather than on getItemViewType, then picks the section by
     * comparing position with the fields getItemCount filled; horizontal and vertical positions
     * that match no section bind nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // All sections come from the first bean; binding is only reached after getItemCount
        // returned a positive count, which needs a non-empty list.
        NewHomePageBean bean = list.get(0);
        /**
         * =================================
         * 轮播图
         */
        if(viewHolder instanceof BannerViewHolder){
            BannerViewHolder holder=(BannerViewHolder)viewHolder;
            initBanner(holder,bean.getBanner());
            // Each banner bind resets the ChangeUtils page counter before the ticker is refreshed.
            if (changeUtils != null) {
                changeUtils.resetPage();
            }
            // An empty ticker list hides the ticker and requests entries; getMore calls
            // notifyItemChanged(0) on success, which rebinds this row and takes the else branch to
            // fill the ticker. If the request fails or returns nothing, the next banner bind asks
            // again.
            if (dynamicBeans != null&&dynamicBeans.size() == 0) {
                holder.newLayout.setVisibility(View.GONE);
                getMore();
            } else {
                holder.newLayout.setVisibility(View.VISIBLE);
                quickData(holder);
            }
        }else if(viewHolder instanceof HorizontalViewHolder){
            HorizontalViewHolder holder=(HorizontalViewHolder) viewHolder;
            // A zero position counts as absent here, so a horizontal section only binds when it
            // starts at a row other than 0; each of these sections occupies exactly one row.
            if(playRankPos!=0&&position==playRankPos){
                //点播排行榜
                setHorizontalDate(holder, bean.getPlay_rank().getList(), bean.getPlay_rank().getTitle(), bean.getPlay_rank().getPosition_id());
            }else if(presidentPos!=0&&position==presidentPos){
                //糊友热推
                setHorizontalDate(holder, bean.getPresident().getList(), bean.getPresident().getTitle(), bean.getPresident().getPosition_id());
            }else if(cityPos!=0&&position==cityPos){
                //本地主播
                setHorizontalDate(holder, bean.getCity().getList(), bean.getCity().getTitle(), bean.getCity().getPosition_id());
            }
        }else if(viewHolder instanceof VerticalViewHolder){
            VerticalViewHolder holder=(VerticalViewHolder) viewHolder;
            // Each vertical section spans one row per book, so the range test picks the section
            // and startPos is the position minus the sizes of every section laid out before it.
            // Example: banner at 0, boutique at 1, three friend favorites at 2 to 4; position 3
            // gives startPos 3 - 1 - 1 = 1, the second book.
            if(hasFriendFavorite&&position>=friendFavoritePos&&position<(friendFavoritePos+friendFavoriteSize)){
                //精品推荐
                int startPos=position-bannerSize-boutiqueSize;
                setVerticalDate(holder, bean.getFriend_favorite().getList(), position, startPos, bean.getFriend_favorite().getTitle(), bean.getFriend_favorite().getPosition_id(), 0);
            }else if(hasFemaleChoice&&position>=femaleChoicePos&&position<(femaleChoicePos+femaleChoiceSize)){
                //种草的清单
                int startPos=position-bannerSize-boutiqueSize-friendFavoriteSize-playRankSize;
                // Sections ahead of female choiceness are banner, boutique, friend favorite and
                // play rank; absent ones have size 0, so subtracting them all gives the right
                // index whichever are present.
                setVerticalDate(holder, bean.getFemale_choiceness().getList(), position, startPos, bean.getFemale_choiceness().getTitle(), bean.getFemale_choiceness().getPosition_id(), 1);
            }else if(hasMaleHot&&position>=maleHotPos&&position<(maleHotPos+maleHotSize)){
                //大神演播
                int startPos=position-bannerSize-boutiqueSize-friendFavoriteSize-playRankSize-femaleChoiceSize-presidentSize;
                // Continuing the example with play rank at 5, two female choices at 6 and 7,
                // president at 8 and male hot from 9: position 11 gives 11 - 1 - 1 - 3 - 1 - 2 - 1
                // = 2, the third male hot book.
                setVerticalDate(holder, bean.getMale_hot().getList(), position, startPos, bean.getMale_hot().getTitle(), bean.getMale_hot().getPosition_id(), 2);
            }else if(hasNewestRank&&position>=newestRankPos&&position<(newestRankPos+newestRankSize)){
                //主播列表
                int startPos=position-bannerSize-boutiqueSize-friendFavoriteSize-playRankSize-femaleChoiceSize-presidentSize-maleHotSize-citySize;
                // The final argument is the change code passed on to ChangeUtils; for code 3,
                // changeData only refreshes the adapter.
                setVerticalDate(holder, bean.getNewest_rank().getList(), position, startPos, bean.getNewest_rank().getTitle(), bean.getNewest_rank().getPosition_id(), 3);
            }
        }else if(viewHolder instanceof  BoutiqueViewHolder){
            //有声精品

            BoutiqueViewHolder holder=( BoutiqueViewHolder) viewHolder;
            // The boutique section is a single row and is bound from index_top whatever its
            // position.
            setBoutiqueDate(holder, bean.getIndex_top().getList(), bean.getIndex_top().getTitle(), bean.getIndex_top().getPosition_id());
        }
    }

    /**
     * banner
     *
     * @param holder
     */
    private void initBanner(BannerViewHolder holder, NewHomePageBean.BannerBean bannerBean) {
        // Resets lastPage so the first page selected after this bind is always posted, then
        // rebuilds the URL list from the banner bean and starts the banner with a 5000 ms delay
        // between pages. A null banner bean returns here, before any listener or text watcher is
        // attached.
        lastPage = -1;
        if (bannerBean == null) {
            return;
        }

        // Both lists are reused across binds; clearing them makes each bind reflect only the
        // current banner entries.
        if (imageUrl == null) {
            imageUrl = new ArrayList<>();
        }
        if (imageUrl.size() != 0) {
            imageUrl.clear();
        }
        if (imageViewList == null) {
            imageViewList = new ArrayList<>();
        }
        if (imageViewList.size() != 0) {
            imageViewList.clear();
        }

        // imageUrl holds the image of each banner entry in order, so a banner page index maps
        // directly to an entry of bannerBean.getList() in the click listener and to a URL in
        // sendData.
        for (int i = 0; i < bannerBean.getList().size(); i++) {
            imageUrl.add(bannerBean.getList().get(i).getImg());
        }
        holder.banner.setImages(imageUrl).setDelayTime(5000).setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                imageView.setPadding(Util.dp2px(context, 10), 0, Util.dp2px(context, 10), 0);
                RequestOptions options = new RequestOptions()
                        .transform(new GlideRoundTransform(mContext, 10));
                Glide.with(context).load(path).apply(options).into(imageView);
                // The loader can be handed more views than there are URLs, so the size check caps
                // imageViewList at one view per URL.
                if (imageViewList.size() < imageUrl.size()) {
                    imageViewList.add(imageView);
                }
            }
        }).start();
        // Entries of type 2 open their URL through Util.getJumpUrl; any other type opens book
        // details with the entry id as a string.
        holder.banner.setOnBannerListener(position -> {
            if (bannerBean.getList().get(position).getType() == 2) {
                Log.d("homepageBanner", "url=" + bannerBean.getList().get(position).getUrl());
                Util.getJumpUrl(mContext, null, bannerBean.getList().get(position).getUrl());
            } else {
                ActivityUtil.toBookDetailsActivity(mContext, "" + bannerBean.getList().get(position).getId());
            }
        });
        holder.banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Page selections reach sendData through this listener; the scroll callbacks do nothing.
        holder.banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                sendData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Shows the delete icon only while the trimmed search text is non-empty; tapping it clears
        // the text, which fires this watcher again and hides the icon.
        holder.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(holder.editText.getText().toString().trim())) {
                    holder.del.setVisibility(View.GONE);
                } else {
                    holder.del.setVisibility(View.VISIBLE);
                    holder.del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.editText.setText("");
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Posts the selected banner image to EventBus as a ChangeAlphaBean, but only for a move of one
     * page from lastPage, counting a wrap between the last and first page, or for the first
     * selection after initBanner. A repeat of lastPage and an empty or missing URL list return
     * early. The method is synchronized on the adapter.
     */
    private synchronized void sendData(int position) {
        if (lastPage == position) {
            return;
        }
        if (imageUrl == null) {
            return;
        }
        if (imageUrl.size() == 0) {
            return;
        }
        int lastSize = imageUrl.size() - 1;
        // Example with four images, lastSize 3: from lastPage 3 a selection of 0 posts, from
        // lastPage 0 a selection of 3 posts, but from lastPage 1 a selection of 3 is ignored and
        // lastPage stays 1.
        if (lastPage != -1 && (((position - 1) == lastPage || (position + 1) == lastPage || (lastPage == lastSize && position == 0) || (lastPage == 0 && position == lastSize))) || lastPage == -1) {
            if (changeAlphaBean == null) {
                changeAlphaBean = new ChangeAlphaBean();
            }
            changeAlphaBean.setImg(imageUrl.get(position));
            Log.d("initSelectBanner1","toPage==="+position);
            // lastPage only advances when a post is made, so after an ignored jump later pages are
            // still compared against the last posted one.
            lastPage = position;
            EventBus.getDefault().post(changeAlphaBean);
        }
    }

    /**
     * 横向滑动的类型
     * @param holder
     * @param bean
     */
    private void setHorizontalDate(HorizontalViewHolder holder, List<ListBean> bean, String title, int type) {
        // Binds one horizontal section: the title picks a leading icon and a ranking mode by
        // comparing it with the bean's section titles, the nested list gets a horizontal
        // NewHomePageSecondAdapter, and the more button opens the recommend screen with the
        // section title and position id. Exceptions are printed and swallowed, leaving the row
        // partly bound.
        try {
            int identify=0;
            int ranking=0;
            // Only the play rank section gets ranking 3; president gets an icon with ranking 0,
            // and city, or any unmatched title, gets neither.
            if (list.get(0).getPlay_rank()!=null&&title.equals(list.get(0).getPlay_rank().getTitle()) ) {
                //点播排行榜
                ranking=3;
                identify = R.mipmap.white_dianbo_icon;
            } else if (list.get(0).getPresident()!=null&&title.equals(list.get(0).getPresident().getTitle())) {
                identify = R.mipmap.white_zongcai_icon;
            } else if (list.get(0).getCity()!=null&&title.equals(list.get(0).getCity().getTitle())) {
                //本地主播
            }
            // The compound drawable is only set or cleared when SDK_INT is above 21.
            if (android.os.Build.VERSION.SDK_INT > 21) {
                if (identify != 0) {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, identify), null, null, null);
                } else {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
            holder.title_layout.setVisibility(View.VISIBLE);
            holder.title.setText(title);
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            holder.recyclerView.setAdapter(new NewHomePageSecondAdapter(mContext, bean, ranking));
            // Copied into an effectively final local so the click listener can capture it.
            int finalRanking = ranking;
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ranking mode adds a fourth argument of 1 to the recommend call; other
                    // sections use the three-argument form.
                    if(finalRanking==3){
                        //点播排行榜
                        ActivityUtil.toRecommendActivity2(mContext,title,type,1);
                    }else{
                        ActivityUtil.toRecommendActivity2(mContext,title,type);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 有声精品
     * @param holder
     * @param bean
     */
    private void setBoutiqueDate(BoutiqueViewHolder holder, List<ListBean> bean, String title, int type) {
        // Binds the boutique row: at most three books in the first nested list and the rest in a
        // second list, plus a radio strip built from the bean's radio list when it has entries.
        // Exceptions are printed and swallowed.
        try {
            int identify=0;
            if (list.get(0).getIndex_top()!=null&&title.equals(list.get(0).getIndex_top().getTitle())) {
                //有声精品
                identify = R.mipmap.white_jingpin_icon;
            }
            holder.title_layout.setVisibility(View.VISIBLE);
            // One specific title string is displayed as a different label; any other title, and an
            // empty one, is shown as received.
            if (TextUtils.isEmpty(title)||!title.equals("趣听精品")) {
                holder.title.setText(title);
            } else {
                //有声精品
                holder.title.setText("有声精品");
            }

            if (android.os.Build.VERSION.SDK_INT > 21) {
                if (identify != 0) {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, identify), null, null, null);
                } else {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            // The radio strip is hidden first and shown again below only when a radio list exists,
            // so a reused holder does not keep a strip from an earlier bind.
            holder.radioItem.setVisibility(View.GONE);
            // Example: seven books give subList(0,3) for the first row and subList(3,7) for the
            // second; three or fewer books stay in one row with the second list hidden. Both
            // sublists are views on the section's list, not copies.
            if(bean.size()>3){
                /**
                 * 第二排展示
                 */
                holder.recyclerView2.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                holder.recyclerView2.setVisibility(View.VISIBLE);
                List<ListBean> firstList=bean.subList(0,3);
                List<ListBean> secondList=bean.subList(3,bean.size());
                holder.recyclerView.setAdapter(new NewHomePageSecondAdapter(mContext, firstList,2));
                holder.recyclerView2.setAdapter(new NewHomePageSecondAdapter(mContext, secondList,2));
            }else{
                holder.recyclerView2.setVisibility(View.GONE);
                holder.recyclerView.setAdapter(new NewHomePageSecondAdapter(mContext, bean, 2));
            }
            // Reads the radio list from the adapter's first bean rather than from a parameter; the
            // strip needs a non-null, non-empty list.
            if (list != null && list.size() != 0 && list.get(0).getRadio_list() != null && list.get(0).getRadio_list().size() != 0) {
                holder.radioItem.setVisibility(View.VISIBLE);
                holder.recyclerView3.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                holder.recyclerView3.setAdapter(new RadioHomePageSecondAdapter(mContext, list.get(0).getRadio_list()));
                holder.toRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the radio entry posts a BackHomeBean with selectPos 2 and radio
                        // 1 on EventBus instead of opening a screen from here.
                        BackHomeBean backHomeBean=new BackHomeBean();
                        backHomeBean.setSelectPos(2);
                        backHomeBean.setRadio(1);
                        EventBus.getDefault().post(backHomeBean);
                    }
                });
            }
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.toRecommendActivity2(mContext,title,type);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 立即展示
     *
     * @param holder
     * @param bean
     * @param position 位置
     * @param title    标题
     * @param change   切换种类
     */
    private void setVerticalDate(VerticalViewHolder holder, List<ListBean> bean, int position, int startPos, String title, int type, int change) {
        // Binds one book row of a vertical section. The first row of a section shows the title bar
        // and hides topLayout; later rows do the reverse. The section's last book shows the
        // change-batch bar, unless it is also the adapter's last row, which shows bottomLayout
        // instead. Cover, name, intro, play count, chapter count, tags and click targets come from
        // bean.get(startPos). Exceptions are printed and swallowed.
        try {
            holder.more.setVisibility(View.VISIBLE);
            // Icon choice by title works as in setHorizontalDate; the newest rank section gets no
            // icon and hides the more button, which the line above makes visible again for every
            // other bind.
            int identify=0;
            if(list.get(0).getFriend_favorite()!=null&&title.equals(list.get(0).getFriend_favorite().getTitle())){
                //精品推荐
                identify = R.mipmap.white_zuiai_icon;
            }else if(list.get(0).getFemale_choiceness()!=null&&title.equals(list.get(0).getFemale_choiceness().getTitle())){
                //种草的清单
                identify = R.mipmap.white_nsjx2_icon;
            }else if(list.get(0).getMale_hot()!=null&&title.equals(list.get(0).getMale_hot().getTitle())){
                //大神演播
                identify = R.mipmap.white_nsjx_icon;
            }else if(list.get(0).getNewest_rank()!=null&&title.equals(list.get(0).getNewest_rank().getTitle())){
                //主播列表
                holder.more.setVisibility(View.GONE);
            }

            if (android.os.Build.VERSION.SDK_INT > 21) {
                if (identify != 0) {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, identify), null, null, null);
                } else {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
            // Compared with every section start, not only this section's, which is enough because
            // present sections occupy disjoint position ranges.
            if (position == friendFavoritePos || position == femaleChoicePos || position == maleHotPos || position == newestRankPos) {
                /**
                 * 首次展示
                 */
                holder.title_layout.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.GONE);
                holder.title.setText(title);
            } else {
                holder.title_layout.setVisibility(View.GONE);
                holder.topLayout.setVisibility(View.VISIBLE);
            }
            // A startPos past the list end returns after the title bar is set but before any book
            // data, footer or listener is bound.
            if(startPos>=bean.size()){
                return;
            }
            // Example from the layout traced in onBindViewHolder: male hot rows 9 to 12 with num
            // 19; position 12 is its last book but not row 18, so the change bar and underline
            // show. The last newest rank book at row 18 equals num - 1 and shows bottomLayout
            // instead.
            if (bean.size() - 1 == startPos) {
                if (num - 1 == position) {
                    /**
                     * 最后一个变换
                     */
                    holder.changeLayout.setVisibility(View.GONE);
                    holder.underLine.setVisibility(View.GONE);
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    //转变
                    holder.changeLayout.setVisibility(View.VISIBLE);
                    holder.underLine.setVisibility(View.VISIBLE);
                    holder.bottomLayout.setVisibility(View.GONE);
                }
            } else {
                // Rows inside a section hide the change bar and underline; bottomLayout still
                // shows if the row ends the whole list.
                holder.changeLayout.setVisibility(View.GONE);
                holder.underLine.setVisibility(View.GONE);
                if (num - 1 == position) {
                    /**
                     * 最后一个变换
                     */
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomLayout.setVisibility(View.GONE);
                }
            }
            // The book is read by startPos, its index within the section, not by adapter position.
            ListBean listBean = bean.get(startPos);
            GlideUtil.loadImage(holder.book_cover,listBean.getImg());
            holder.book_name.setText(listBean.getTitle());
            holder.book_desc.setText(listBean.getIntro());
            holder.listen_num.setText(Util.getFloat(listBean.getPlay_num()) + "次");
            holder.chapter_num.setText(listBean.getChapter_num() + "集");
            // Opens book details with the book id converted to a string.
            holder.big_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.toBookDetailsActivity(mContext, "" + bean.get(startPos).getId());
                }
            });
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.toRecommendActivity2(mContext,title,type);
                }
            });
            /**
             * =======================
             * 换一批
             */
            holder.changeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks ChangeUtils for another batch with the section's position id, title,
                    // change code and current book count; the change code uses the same 0 to 3
                    // mapping that changeData switches on.
                    changeUtils.getData(type, title, change, bean.size());
                }
            });
            // All three labels are hidden first because holders are reused; a tag matching the
            // first name shows label and labelOne, a tag matching the second shows labelTwo, and
            // other tag names show nothing.
            holder.label.setVisibility(View.GONE);
            holder.labelOne.setVisibility(View.GONE);
            holder.labelTwo.setVisibility(View.GONE);
            if(bean.get(startPos).getTags()!=null&&bean.get(startPos).getTags().size()!=0){
                for(int i=0;i<bean.get(startPos).getTags().size();i++){
                    if(bean.get(startPos).getTags().get(i).getTag_name().equals("独家")){
                        holder.label.setVisibility(View.VISIBLE);
                        holder.labelOne.setVisibility(View.VISIBLE);
                    }else if( bean.get(startPos).getTags().get(i).getTag_name().equals("免费")){
                        holder.labelTwo.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides returning the row count, this recomputes every section position, size and flag, and
     * num, from the first bean. Sections are laid out in a fixed order: banner, boutique, friend
     * favorite, play rank, female choiceness, president, male hot, city, newest rank. Banner,
     * boutique, play rank, president and city take one row; the other four take one row per book.
     * A null or empty list returns 0 without touching the fields.
     */
    @Override
    public int getItemCount() {
        if(list==null){
            return 0;
        }
        if(list.size()==0){
            return 0;
        }
        // A null first bean skips the reset and returns num as the previous call left it.
        NewHomePageBean homePageBean = list.get(0);

        if (homePageBean != null) {
            // Everything is cleared first so a section that has become empty since the last call
            // drops out rather than keeping its old position.
            num = 0;
            extraPos = 0;
            newestRankPos = 0;
            cityPos = 0;
            maleHotPos = 0;
            presidentPos = 0;
            femaleChoicePos = 0;
            playRankPos = 0;
            friendFavoritePos = 0;
            boutiquePos = 0;
            bannerPos = 0;
            extraSize = 0;
            newestRankSize = 0;
            citySize = 0;
            maleHotSize = 0;
            presidentSize = 0;
            femaleChoiceSize = 0;
            playRankSize = 0;
            friendFavoriteSize = 0;
            boutiqueSize = 0;
            bannerSize = 0;
            hasExtra = false;
            hasNewestRank = false;
            hasCity = false;
            hasMaleHot = false;
            hasPresident = false;
            hasFemaleChoice = false;
            hasPlayRank = false;
            hasFriendFavorite = false;
            hasBoutique = false;
            hasBanner = false;
            if (homePageBean.getBanner() != null && homePageBean.getBanner().getList() != null && homePageBean.getBanner().getList().size() != 0) {
                //banner
                bannerPos = num;
                num++;
                bannerSize = 1;
                hasBanner = true;
            }
            if (homePageBean.getIndex_top() != null && homePageBean.getIndex_top().getList() != null && homePageBean.getIndex_top().getList().size() != 0) {
                //有声精品
                boutiquePos = num;
                num++;
                boutiqueSize = 1;
                hasBoutique = true;
            }
            // Example: banner and boutique present and three friend favorites give
            // friendFavoritePos 2 and num 5; the next present section then starts at row 5.
            if (homePageBean.getFriend_favorite() != null && homePageBean.getFriend_favorite().getList() != null && homePageBean.getFriend_favorite().getList().size() != 0) {
                //精品推荐
                friendFavoritePos = num;
                friendFavoriteSize = homePageBean.getFriend_favorite().getList().size();
                num = num + friendFavoriteSize;
                hasFriendFavorite = true;
            }
            if (homePageBean.getPlay_rank() != null && homePageBean.getPlay_rank().getList() != null && homePageBean.getPlay_rank().getList().size() != 0) {
                //点播排行榜
                playRankPos = num;
                num++;
                playRankSize = 1;
                hasPlayRank = true;
            }
            if (homePageBean.getFemale_choiceness() != null && homePageBean.getFemale_choiceness().getList() != null && homePageBean.getFemale_choiceness().getList().size() != 0) {
                //种草的清单
                femaleChoicePos = num;
                femaleChoiceSize = homePageBean.getFemale_choiceness().getList().size();
                num = num + femaleChoiceSize;
                hasFemaleChoice = true;
            }

            if (homePageBean.getPresident() != null && homePageBean.getPresident().getList() != null && homePageBean.getPresident().getList().size() != 0) {
                //糊友热推
                presidentPos = num;
                num++;
                presidentSize = 1;
                hasPresident = true;
            }
            if (homePageBean.getMale_hot() != null && homePageBean.getMale_hot().getList() != null && homePageBean.getMale_hot().getList().size() != 0) {
                //大神演播
                maleHotPos = num;
                maleHotSize= homePageBean.getMale_hot().getList().size();
                num = num + maleHotSize;
                hasMaleHot = true;
            }
            if (homePageBean.getCity() != null && homePageBean.getCity().getList() != null && homePageBean.getCity().getList().size() != 0) {
                //本地主播
                cityPos = num;
                num++;
                citySize = 1;
                hasCity = true;
            }
            if (homePageBean.getNewest_rank() != null && homePageBean.getNewest_rank().getList() != null && homePageBean.getNewest_rank().getList().size() != 0) {
                //主播列表
                newestRankPos = num;
                newestRankSize = homePageBean.getNewest_rank().getList().size();
                num = num + newestRankSize;
                hasNewestRank = true;
            }
        }
        // With all nine sections present as in the onBindViewHolder example, the sizes
        // 1+1+3+1+2+1+4+1+5 give 19 rows.
        return num;
    }

    /**
     * Checks sections in layout order, each branch also comparing with the starts of earlier
     * sections. Rows inside a multi-row section match no start and fall through to the final
     * VERTICAL_TYPE. In the 19-row layout, position 5 (play rank) misses the first three branches
     * and returns HORIZONTAL_TYPE, while position 3, inside friend favorite, misses every branch
     * and ends as VERTICAL_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasBanner && position == bannerPos) {
            return BANNER_TYPE;
        } else if (hasBoutique && position == boutiquePos) {
            return BOUTIQUE_TYPE;
        } else if (hasFriendFavorite && (position == friendFavoritePos || position == boutiquePos)) {
            return VERTICAL_TYPE;
        } else if (hasPlayRank && (position == playRankPos || position == friendFavoritePos || position == boutiquePos)) {
            return HORIZONTAL_TYPE;
        } else if (hasFemaleChoice && (position == femaleChoicePos || position == playRankPos || position == friendFavoritePos || position == boutiquePos)) {
            return VERTICAL_TYPE;
        } else if (hasPresident && (position == presidentPos || position == femaleChoicePos || position == playRankPos || position == friendFavoritePos || position == boutiquePos)) {
            return HORIZONTAL_TYPE;
        } else if (hasMaleHot && (position == maleHotPos || position == presidentPos || position == femaleChoicePos || position == playRankPos || position == friendFavoritePos || position == boutiquePos)) {
            return VERTICAL_TYPE;
        } else if (hasCity && (position == cityPos || position == maleHotPos || position == presidentPos || position == femaleChoicePos || position == playRankPos || position == friendFavoritePos || position == boutiquePos)) {
            return HORIZONTAL_TYPE;
        } else if (hasNewestRank && (position == newestRankPos || position == cityPos || position == maleHotPos || position == presidentPos || position == femaleChoicePos || position == playRankPos || position == friendFavoritePos || position == boutiquePos)) {
            return VERTICAL_TYPE;
        } else {
            return VERTICAL_TYPE;
        }
    }

    /**
     * 根据类别替换数据
     *
     * @param change 0---friend_favorite
     *               1---female_choiceness
     *               2---male_hot
     *               3---newest_rank
     */
    public void changeData(int change, List<ListBean> bean) {
        // Swaps in a new book list for one vertical section, selected by the change code
        // documented above, then refreshes the whole adapter. For codes 0 to 2 the section object
        // must already exist on the first bean, or the setList call throws a NullPointerException.
        Log.d("ChangeUtils", "zhixing1");
        if (list == null || list.size() == 0) {
            return;
        }
        NewHomePageBean homePageBean = list.get(0);
        switch (change) {
            case 0:
                //friend_favorite
                list.get(0).getFriend_favorite().setList(bean);
                break;
            case 1:
                //female_choiceness
                list.get(0).getFemale_choiceness().setList(bean);
                break;
            case 2:
                //male_hot
                list.get(0).getMale_hot().setList(bean);
                break;
            case 3:
                //newest_rank
                break;
        }
        // notifyDataSetChanged makes RecyclerView query getItemCount again, so a batch of a
        // different size shifts every later section. Example: four friend favorites replacing
        // three move play rank from row 5 to row 6.
        notifyDataSetChanged();
    }

    /**
     * Requests ticker entries for the current page and, on a non-empty response, replaces
     * dynamicBeans and rebinds row 0. Null, list-less or empty responses and failures change
     * nothing. Exceptions raised while starting the request are printed and swallowed.
     */
    private void getMore() {
        try {
            if (request == null) {
                request = new OKhttpRequest();
            }
            if (params == null) {
                params = new HashMap<>();
            }
            if (params.size() != 0) {
                params.clear();
            }
            params.put("page", "" + page);
            request.get(DynamicBean.class, "voiced_subscribeDynamic", "voiced_subscribeDynamic", params, new CallBack() {
                @Override
                public void success(String requestId, Object body) {
                    DynamicBean bean = (DynamicBean) body;
                    if (bean == null) {
                        return;
                    }
                    if (bean.getLists() == null) {
                        return;
                    }
                    if (bean.getLists().size() == 0) {
                        return;
                    }
                    if (dynamicBeans == null) {
                        dynamicBeans = new ArrayList<>();
                    }
                    // Clearing before addAll makes each response replace the ticker list rather
                    // than grow it.
                    if (dynamicBeans.size() != 0) {
                        dynamicBeans.clear();
                    }

                    dynamicBeans.addAll(bean.getLists());
                    // Row 0 is the banner row whenever banner data is present, and rebinding it
                    // runs quickData with the new entries.
                    notifyItemChanged(0);
                }

                @Override
                public void fail(String requestId, Object errorBody) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the ViewFlipper with one single-line TextView per ticker entry. Types 1 to 7 get a
     * fixed phrase between the entry's title parts, type 6 also gets a separator and a third part,
     * and type 8 shows its plain title in a different color. Exceptions are printed and swallowed,
     * leaving any views already added.
     */
    private void quickData(BannerViewHolder holder) {
        try {
            if (dynamicBeans == null) {
                return;
            }
            if (dynamicBeans.size() == 0) {
                holder.newLayout.setVisibility(View.GONE);
            } else {
                holder.newLayout.setVisibility(View.VISIBLE);
                // The banner row is rebound on every list refresh; without this each rebind would
                // append the same entries again.
                holder.newsTitle.removeAllViews();
                for (int i = 0; i < dynamicBeans.size(); i++) {
                    TextView textView = new TextView(mContext);
                    textView.setTextSize(14);
                    textView.setPadding(0, 0, Util.dp2px(mContext, 15), 0);
                    textView.setLines(1);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    // A type outside 1 to 8 keeps an empty phrase, and setData returns at once for
                    // an empty phrase, so that entry's view is added blank.
                    int type = dynamicBeans.get(i).getType();
                    String symbol = "";
                    String symbol1 = "";
                    switch (type) {
                        case 1:
                            //播放
                            symbol = "正在收听";
                            break;
                        case 2:
                            //购买
                            symbol = "刚刚购买了";
                            break;
                        case 3:
                            //vip
                            symbol = "刚刚成为了";
                            break;
                        case 4:
                            //收藏
                            symbol = "刚刚收藏了";
                            break;
                        case 5:
                            //分享
                            symbol = "刚刚分享了";
                            break;
                        case 6:
                            symbol = "评论了";
                            symbol1 = ":";
                            break;
                        case 7:
                            //充值
                            symbol = "刚刚充值了";
                            break;
                    }
                    if (type == 8) {
                        //弹幕
                        textView.setTextColor(mContext.getResources().getColor(R.color.white_pink_color));
                        textView.setText(dynamicBeans.get(i).getTitle());
                    } else {
                        textView.setTextColor(mContext.getResources().getColor(R.color.store_item_left_big_title));
                        // Only type 6 sets symbol1, so only comments use the four-argument setData
                        // with the third title part.
                        if (TextUtils.isEmpty(symbol1)) {
                            setData(textView, dynamicBeans.get(i), symbol);
                        } else {
                            setData(textView, dynamicBeans.get(i), symbol, symbol1);
                        }
                    }
                    // finalI lets the listener read the entry from dynamicBeans when it is
                    // clicked.
                    int finalI = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Types 1, 2, 4, 5 and 6 open the book by book_id; 3 opens VIP, 7
                            // recharge, 8 a web view for the entry URL; other types do nothing on
                            // click.
                            if (type == 1 || type == 2 || type == 4 || type == 5 || type == 6) {
                                ActivityUtil.toBookDetailsActivity(mContext, "" + dynamicBeans.get(finalI).getBook_id());
                            } else if (type == 3) {
                                ActivityUtil.toVipActivity(mContext);
                            } else if (type == 7) {
                                ActivityUtil.toRechargeActivity(mContext);
                            } else if (type == 8) {
                                ActivityUtil.toWebViewActivity(mContext, dynamicBeans.get(finalI).getUrl());
                            }
                        }
                    });
                    holder.newsTitle.addView(textView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the ticker line as first title part, phrase and second part, then rebuilds it through
     * Util.setTextColorBold with a color resource and the parts to mark. For types 1, 2, 4 and 5
     * the second part is wrapped in book-title marks in both calls, so the parts passed match the
     * displayed text.
     */
    private void setData(TextView textView, DynamicBean.ListsBean bean, String title) throws Exception {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        int type = bean.getType();
        if (type == 1 || type == 2 || type == 4 || type == 5) {
            textView.setText(bean.getTitle_arr().get_$1() + title + "《" + bean.getTitle_arr().get_$2() + "》");
            if (TextUtils.isEmpty(textView.getText().toString())) {
                return;
            }
            textView.setText(Util.setTextColorBold(mContext, textView.getText().toString(), R.color.white_font_color1, bean.getTitle_arr().get_$1(), "《" + bean.getTitle_arr().get_$2() + "》"));
        } else {
            // Types 3 and 7 take this branch and show the second part without book-title marks.
            textView.setText(bean.getTitle_arr().get_$1() + title + bean.getTitle_arr().get_$2());
            if (TextUtils.isEmpty(textView.getText().toString())) {
                return;
            }
            textView.setText(Util.setTextColorBold(mContext, textView.getText().toString(), R.color.white_font_color1, bean.getTitle_arr().get_$1(), bean.getTitle_arr().get_$2()));
        }
    }

    /**
     * For comment entries the third title part follows the separator, and all three parts are
     * passed to Util.setTextColorBold.
     */
    private void setData(TextView textView, DynamicBean.ListsBean bean, String title, String title1) throws Exception {
        textView.setText(bean.getTitle_arr().get_$1() + title + "《" + bean.getTitle_arr().get_$2() + "》" + title1 + bean.getTitle_arr().get_$3());
        if (TextUtils.isEmpty(textView.getText().toString())) {
            return;
        }
        textView.setText(Util.setTextColorBold(mContext, textView.getText().toString(), R.color.white_font_color1, bean.getTitle_arr().get_$1(), "《" + bean.getTitle_arr().get_$2() + "》", bean.getTitle_arr().get_$3()));

    }


    private class BannerViewHolder extends RecyclerView.ViewHolder {
        private Banner banner;
        private EditText editText;
        private ImageView del;
        private TextView searchLayout;
        private ViewFlipper newsTitle;
        private LinearLayout newLayout;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            banner = (Banner) itemView.findViewById(R.id.banner);
            editText = (EditText) itemView.findViewById(R.id.searchEdit);
            del = (ImageView) itemView.findViewById(R.id.searchDel);
            searchLayout = (TextView) itemView.findViewById(R.id.searchLayout);
            newsTitle = (ViewFlipper) itemView.findViewById(R.id.newsTitle);
            newLayout = (LinearLayout) itemView.findViewById(R.id.newLayout);
            // The banner height comes from the device width: (deviceWidth - 20dp) / 2.2, truncated
            // to an int. Example: if deviceWidth is 1080 and 20dp is 60 px, the height is 1020 /
            // 2.2, which truncates to 463.
            double bannerWidth = BaseActivity.deviceWidth - Util.dp2px(mContext, 20);
            bannerWidth = bannerWidth / 2.2;
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            layoutParams.height = (int) (bannerWidth);
            banner.setLayoutParams(layoutParams);
            // The search entry opens SearchActivity; the EditText in this row only drives the
            // delete icon through the watcher added in initBanner.
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.toCommonActivity(mContext, SearchActivity.class);
                }
            });
        }
    }

    /**
     * Holds one book row; title_layout, topLayout, changeLayout, underLine and bottomLayout are
     * toggled per position by setVerticalDate.
     */
    private class VerticalViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout big_layout;
        private LinearLayout title_layout;
        private LinearLayout changeLayout;
        private TextView title;
        private TextView time;
        private TextView more;
        private TextView changeText;
        private TextView book_name;
        private TextView book_desc;
        private TextView listen_num;
        private TextView chapter_num;
        private ImageView book_cover;
        private RelativeLayout cover_layout;
        private View underLine;
        private View bottomLayout;
        private View topLayout;
        private TextView label,labelOne,labelTwo;

        public VerticalViewHolder(@NonNull View itemView) {
            super(itemView);
            big_layout = (LinearLayout) itemView.findViewById(R.id.big_layout);
            title_layout = (LinearLayout) itemView.findViewById(R.id.title_layout);
            changeLayout = (LinearLayout) itemView.findViewById(R.id.changeLayout);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            more = (TextView) itemView.findViewById(R.id.more);
            changeText = (TextView) itemView.findViewById(R.id.changeText);
            book_name = (TextView) itemView.findViewById(R.id.book_name);
            book_desc = (TextView) itemView.findViewById(R.id.book_desc);
            listen_num = (TextView) itemView.findViewById(R.id.listen_num);
            chapter_num = (TextView) itemView.findViewById(R.id.chapter_num);
            book_cover = (ImageView) itemView.findViewById(R.id.book_cover);
            cover_layout = (RelativeLayout) itemView.findViewById(R.id.cover_layout);
            underLine = (View) itemView.findViewById(R.id.underLine);
            bottomLayout = (View) itemView.findViewById(R.id.bottomLayout);
            topLayout = (View) itemView.findViewById(R.id.topLayout);
            label = (TextView) itemView.findViewById(R.id.label);
            labelOne = (TextView) itemView.findViewById(R.id.labelOne);
            labelTwo = (TextView) itemView.findViewById(R.id.labelTwo);
            // The cover is square, with width and height both (deviceWidth - 60dp) / 3. Example:
            // 1080 px wide with 60dp as 180 px gives 300 x 300.
            ViewGroup.LayoutParams layoutParams = cover_layout.getLayoutParams();
            layoutParams.width = (BaseActivity.deviceWidth - Util.dp2px(mContext, 60)) / 3;
            layoutParams.height = layoutParams.width;
            cover_layout.setLayoutParams(layoutParams);
        }
    }

    /**
     * recyclerView and recyclerView2 hold the two book rows and recyclerView3 the radio strip
     * inside radioItem; toRadio is the radio entry that posts a BackHomeBean.
     */
    private class BoutiqueViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout title_layout,radioItem;
        private RecyclerView recyclerView;
        private RecyclerView recyclerView2;
        private RecyclerView recyclerView3;
        private TextView title;
        private TextView time;
        private TextView more;
        private LinearLayout toRadio;

        public BoutiqueViewHolder(@NonNull View itemView) {
            super(itemView);
            title_layout = (LinearLayout) itemView.findViewById(R.id.title_layout);
            radioItem=(LinearLayout) itemView.findViewById(R.id.radioItem);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            recyclerView2 = (RecyclerView) itemView.findViewById(R.id.recyclerView2);
            recyclerView3 = (RecyclerView) itemView.findViewById(R.id.recyclerView3);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            more = (TextView) itemView.findViewById(R.id.more);
            toRadio=(LinearLayout) itemView.findViewById(R.id.toRadio);
        }
    }

    /**
     * A title bar over a single nested horizontal list; used for the play rank, president and city
     * rows.
     */
    private class HorizontalViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout title_layout;
        private RecyclerView recyclerView;
        private TextView title;
        private TextView time;
        private TextView more;

        public HorizontalViewHolder(@NonNull View itemView) {
            super(itemView);
            title_layout = (LinearLayout) itemView.findViewById(R.id.title_layout);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            more = (TextView) itemView.findViewById(R.id.more);
        }
    }
}
