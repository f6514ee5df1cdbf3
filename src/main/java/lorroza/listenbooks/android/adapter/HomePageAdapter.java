/*
 * Builds the home feed from the first HomePageBean in the list: an optional banner row with a
 * search box, an optional horizontal row of editor picks, then one row per male-favorite book and
 * one row per female-favorite book. getItemCount recomputes each section's start position, size
 * and presence flag from that bean on every call. getItemViewType and onBindViewHolder read those
 * shared fields, so they rely on RecyclerView asking for the count before it asks for types or
 * binds rows. Vertical rows map their adapter position back to an index in their own section's
 * list by subtracting the rows of the sections before it. Taps go through ActivityUtil to book
 * details, the recommend list or search.
 */
package lorroza.listenbooks.android.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.activity.SearchActivity;
import lorroza.listenbooks.android.adapter.second.HomePageSecondAdapter;
import lorroza.listenbooks.android.bean.HomePageBean;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.Util;

/**
 * Uses the raw adapter type because it serves three holder classes, so binding picks the section
 * by checking the holder's class.
 */
public class HomePageAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<HomePageBean> list;
    private OKhttpRequest request;
    private static final int BANNER_TYPE = 0;
    private static final int HORIZONTAL_TYPE = 1;
    private static final int VERTICAL_TYPE = 2;
    private Map<String, String> params;
    /**
     * Total row count from the last getItemCount call; it is reset to 0 at the start of each
     * rebuild.
     */
    private int num = 0;
    /**
     * True when a section has a non-null, non-empty list and so takes rows; set in getItemCount
     * together with the positions and sizes below.
     */
    private boolean BANNER;
    private boolean EDITOR;
    private boolean BOY;
    private boolean GIRL;
    /**
     * Each *Pos is the adapter position of a section's first row, and each *Size is how many rows
     * that section takes: 1 for the banner and editor rows, the book count for the male and female
     * sections. A section that is absent keeps 0 for both.
     */
    private int bannerPos, bannerSize;
    private int editorPos, editorSize;
    private int girlPos, girlSize;
    private int boyPos, boySize;
    /**
     * Reused across banner binds; it is cleared and refilled from the banner data each time.
     */
    private List<String> imageUrl;

    public HomePageAdapter(Context context, List<HomePageBean> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Maps the value from getItemViewType to a layout and holder; any other type value falls back
     * to the vertical book row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (viewType == BANNER_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.home_page_banner_item, parent, false);
            return new BannerViewHolder(view);
        } else if (viewType == HORIZONTAL_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.home_page_horizontal_item, parent, false);
            return new HorizontalViewHolder(view);
        } else if (viewType == VERTICAL_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.home_page_vertical_item, parent, false);
            return new VerticalViewHolder(view);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_page_vertical_item, parent, false);
        return new VerticalViewHolder(view);
    }


    /**
     * Always reads the first bean. The holder's class picks banner, editor or book row, and for
     * book rows the position is compared with boyPos and girlPos to choose male or female data.
     * With the example counts in getItemCount, positions 2 to 6 bind male books and positions 7 to
     * 8 bind female books.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomePageBean bean = list.get(0);
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            HomePageBean.BannerBean sBannerBean = bean.getBanner();
            initBanner(bannerViewHolder, sBannerBean);

        } else if (holder instanceof HorizontalViewHolder) {
            HorizontalViewHolder holder1 = (HorizontalViewHolder) holder;
            HomePageBean.EditorRecommendBean editor_recommend = bean.getEditor_recommend();
            setHorizontalDate(holder1, editor_recommend);

        } else if (holder instanceof VerticalViewHolder) {
            VerticalViewHolder holder1 = (VerticalViewHolder) holder;
            // A row is male when it is at or past boyPos and either there is no female section or
            // it comes before girlPos. With no male section boyPos is 0, so when a female section
            // exists every book row is at or past girlPos and goes to the female branch.
            if (position >= boyPos && (!GIRL || position < girlPos)) {
                HomePageBean.MaleFavoriteBean male_favorite = bean.getMale_favorite();
                setVerticalDate(holder1, male_favorite, position);
            } else if (position >= girlPos) {
                HomePageBean.FemaleFavoriteBean female_favorite = bean.getFemale_favorite();
                setVerticalDate(holder1, female_favorite, position);
            }
        }
    }

    /**
     * Feeds the banner row. It copies each banner item's image URL into imageUrl, configures and
     * starts the carousel, maps slide clicks back to the same banner item by index, and wires the
     * clear icon of the search box. A null banner returns before anything is set.
     */
    private void initBanner(BannerViewHolder bannerViewHolder, HomePageBean.BannerBean sBannerBean) {
        if (sBannerBean == null) {
            return;
        }
        if (imageUrl == null) {
            imageUrl = new ArrayList<>();
        }
        // The list is shared across binds, so it is emptied before refilling; otherwise URLs from
        // earlier binds would stay in it.
        if (imageUrl.size()!=0) {
            imageUrl.clear();
        }
        for (int k = 0; k < sBannerBean.getList().size(); k++) {
            imageUrl.add(sBannerBean.getList().get(k).getImg());
        }
        //设置图片集合
        bannerViewHolder.banner.setImages(imageUrl)
                //设置轮播时间
                .setDelayTime(3000)
                //设置图片加载器
                .setImageLoader(new ImageLoader() {
                    // Each path is one of the URL strings from imageUrl and is handed to GlideUtil
                    // for loading.
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        GlideUtil.loadImage(imageView, path);

                    }
                })
                //banner设置方法全部调用完毕时最后调用
                .start();
        // The click position indexes the banner list directly, so slide n opens the book whose id
        // belongs to banner item n, turned into a String for the call.
        bannerViewHolder.banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                ActivityUtil.toBookDetailsActivity(mContext, sBannerBean.getList().get(position).getId() + "");
            }
        });
        //设置输入框监听事件
        bannerViewHolder.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon follows the trimmed text: blank input hides it, and anything else
                // shows it. Tapping the icon empties the box, which runs this method again and
                // hides the icon.
                if (TextUtils.isEmpty(bannerViewHolder.editText.getText().toString().trim())) {
                    bannerViewHolder.del.setVisibility(View.GONE);
                } else {
                    bannerViewHolder.del.setVisibility(View.VISIBLE);
                    bannerViewHolder.del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bannerViewHolder.editText.setText("");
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
     * Shows the editor-pick title and gives the nested list a new horizontal layout manager and a
     * new HomePageSecondAdapter on every bind. The more button opens the recommend screen with
     * this title and the value 1.
     */
    private void setHorizontalDate(HorizontalViewHolder holder1, HomePageBean.EditorRecommendBean editor_recommend) {
        holder1.title_layout.setVisibility(View.VISIBLE);
        holder1.title.setText(editor_recommend.getTitle());
        holder1.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        HomePageSecondAdapter adapter = new HomePageSecondAdapter(mContext, editor_recommend.getList());
        holder1.recyclerView.setAdapter(adapter);
        holder1.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.toRecommendActivity(mContext, editor_recommend.getTitle(), 1);
            }
        });
    }

    /**
     * 男生最爱
     *
     * @param holder1
     * @param male_favorite
     * @param position
     */
    private void setVerticalDate(VerticalViewHolder holder1, HomePageBean.MaleFavoriteBean male_favorite, int position) {
        // Only the first row of the section shows the title bar, so the male books read as one
        // block under a single heading.
        if (position == boyPos) {
            holder1.title_layout.setVisibility(View.VISIBLE);
        } else {
            holder1.title_layout.setVisibility(View.GONE);
        }
        holder1.title.setText(male_favorite.getTitle());
        //数据下标
        int locPos = position - bannerSize - editorSize;
        Log.d("getEdit", "localPos===" + locPos + "editorPos===" + editorPos);
        // Skips binding the book fields when the index is past the end of the list.
        if (male_favorite.getList().size() <= locPos) {
            return;
        }
        HomePageBean.MaleFavoriteBean.ListBeanXX listBeanXX = male_favorite.getList().get(locPos);
        GlideUtil.loadImage(holder1.book_cover, listBeanXX.getImg());

        holder1.book_name.setText(listBeanXX.getTitle());
        holder1.book_desc.setText(listBeanXX.getIntro());
        holder1.listen_num.setText(Util.getFloat(listBeanXX.getPlay_num()));
        holder1.chapter_num.setText(listBeanXX.getChapter_num() + "集");
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap reads the list again using the captured index, so it opens whatever item
                // is at that index when the row is tapped.
                ActivityUtil.toBookDetailsActivity(mContext, male_favorite.getList().get(locPos).getId() + "");
            }
        });
        holder1.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 2 to the recommend screen; the editor row passes 1 and the female section
                // passes 3.
                ActivityUtil.toRecommendActivity(mContext, male_favorite.getTitle(), 2);
            }
        });
    }

    /**
     * 女生最爱
     *
     * @param holder1
     * @param female_favorite
     * @param position
     */
    private void setVerticalDate(VerticalViewHolder holder1, HomePageBean.FemaleFavoriteBean female_favorite, int position) {
        if (position == girlPos) {
            holder1.title_layout.setVisibility(View.VISIBLE);
        } else {
            holder1.title_layout.setVisibility(View.GONE);
        }
        holder1.title.setText(female_favorite.getTitle());
        //数据下标
        int locPos = position - boySize - bannerSize - editorSize;
        Log.d("getEdit", "localPos===" + locPos + "boyPos===" + boyPos);
        if (female_favorite.getList().size() <= locPos) {
            return;
        }
        Log.d("setVerticalDate", "女生最爱pos====" + locPos);
        HomePageBean.FemaleFavoriteBean.ListBeanXXX listBeanXXX = female_favorite.getList().get(locPos);
        GlideUtil.loadImage(holder1.book_cover, listBeanXXX.getImg());

        holder1.book_name.setText(listBeanXXX.getTitle());
        holder1.book_desc.setText(listBeanXXX.getIntro());
        holder1.listen_num.setText(Util.getFloat(listBeanXXX.getPlay_num()));
        holder1.chapter_num.setText(listBeanXXX.getChapter_num() + "集");
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.toBookDetailsActivity(mContext, female_favorite.getList().get(locPos).getId() + "");
            }
        });
        holder1.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.toRecommendActivity(mContext, female_favorite.getTitle(), 3);
            }
        });
    }

    /**
     * Rebuilds the row layout from the first bean and returns the total. Sections are counted in
     * the fixed order banner, editor, male, female. For example, a banner with 3 images, 4 editor
     * picks, 5 male books and 2 female books gives bannerPos 0, editorPos 1, boyPos 2, girlPos 7
     * and a count of 9. A null or empty list gives 0.
     */
    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        if (list.size() == 0) {
            return 0;
        }
        HomePageBean bean = list.get(0);
        if (bean != null) {
            num = 0;
            bannerPos = editorPos = girlPos = boyPos = -0;
            bannerSize = editorSize = girlSize = boySize = 0;
            BANNER = EDITOR = GIRL = BOY = false;
            if (bean.getBanner() != null) {
                // The banner takes a single row however many images it has. Because it is counted
                // first, its position stays 0.
                if (bean.getBanner().getList() != null && bean.getBanner().getList().size() != 0) {
                    num++;
                    bannerSize = 1;
                    BANNER = true;
                }
            }
            if (bean.getEditor_recommend() != null) {
                if (bean.getEditor_recommend().getList() != null && bean.getEditor_recommend().getList().size() != 0) {
                    // editorPos is read before num is incremented, so it is 1 with a banner and 0
                    // without one.
                    editorPos = num;
                    editorSize = 1;
                    num++;
                    EDITOR = true;
                }
            }
            if (bean.getMale_favorite() != null) {
                if (bean.getMale_favorite().getList() != null && bean.getMale_favorite().getList().size() != 0) {
                    // Each male book takes its own row, starting where the earlier sections end.
                    boyPos = num;
                    boySize = bean.getMale_favorite().getList().size();
                    num += boySize;
                    BOY = true;
                }
            }
            if (bean.getFemale_favorite() != null) {
                if (bean.getFemale_favorite().getList() != null && bean.getFemale_favorite().getList().size() != 0) {
                    girlPos = num;
                    girlSize = bean.getFemale_favorite().getList().size();
                    num += girlSize;
                    GIRL = true;
                }
            }
        }
        return num;
    }

    /**
     * Position 0 is the banner when one exists, and the editor row comes next when present; every
     * other position is a vertical book row. Without a banner, editorPos is 0, so the editor row
     * takes position 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (BANNER && position == bannerPos) {
            return BANNER_TYPE;
        }
        if (EDITOR && position == editorPos) {
            return HORIZONTAL_TYPE;
        }
        if (BOY && position <= boyPos) {
            return VERTICAL_TYPE;
        }
        return VERTICAL_TYPE;
    }

    /**
     * Inner class so that its search click can reach mContext.
     */
    private class BannerViewHolder extends RecyclerView.ViewHolder {
        private Banner banner;
        private TextView searchLayout;
        private ImageView del;
        private EditText editText;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            banner = (Banner) itemView.findViewById(R.id.banner);
            editText = itemView.findViewById(R.id.searchEdit);
            del = itemView.findViewById(R.id.searchDel);
            searchLayout = (TextView) itemView.findViewById(R.id.searchLayout);

            // The carousel height is 52% of the device width. For a 1080 px wide screen, 1080 ×
            // 0.52 = 561.6, which is truncated to 561 px.
            double proportion = 0.52;
            int height = (int) (BaseActivity.deviceWidth * proportion);
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            layoutParams.height = height;
            banner.setLayoutParams(layoutParams);

            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search label does not take typed input here; tapping it opens
                    // SearchActivity.
                    ActivityUtil.toCommonActivity(mContext, SearchActivity.class);
                }
            });
        }
    }

    private class HorizontalViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout title_layout;
        private TextView title, time, more;
        private RecyclerView recyclerView;

        public HorizontalViewHolder(@NonNull View itemView) {
            super(itemView);
            title_layout = itemView.findViewById(R.id.title_layout);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            more = itemView.findViewById(R.id.more);
        }
    }

    /**
     * Inner class because the cover size needs mContext for the dp conversion.
     */
    private class VerticalViewHolder extends RecyclerView.ViewHolder {
        /*
        title_layout,title,time,more
        */
        private LinearLayout title_layout;
        private TextView title, time, more;
        /*
        cover_layout,book_cover
        */
        private RelativeLayout cover_layout;
        private ImageView book_cover;
        /*
        book_name,book_desc,listen_num,chapter_num
        */
        private TextView book_name, book_desc, listen_num, chapter_num;

        public VerticalViewHolder(@NonNull View itemView) {
            super(itemView);
            title_layout = itemView.findViewById(R.id.title_layout);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            more = itemView.findViewById(R.id.more);
            book_name = itemView.findViewById(R.id.book_name);
            book_desc = itemView.findViewById(R.id.book_desc);
            listen_num = itemView.findViewById(R.id.listen_num);
            chapter_num = itemView.findViewById(R.id.chapter_num);
            book_cover = itemView.findViewById(R.id.book_cover);
            cover_layout = itemView.findViewById(R.id.cover_layout);
            //高度动态设置
            ViewGroup.LayoutParams layoutParams = cover_layout.getLayoutParams();
            // Makes the cover square, with each side a third of the device width minus 60 dp. On a
            // 1080 px screen where 60 dp is 180 px, each side is (1080 - 180) / 3 = 300 px.
            layoutParams.width = layoutParams.height = (BaseActivity.deviceWidth - Util.dp2px(mContext, 60)) / 3;
            cover_layout.setLayoutParams(layoutParams);
        }
    }
}
