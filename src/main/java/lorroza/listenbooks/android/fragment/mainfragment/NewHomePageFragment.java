/*
 * Builds the home screen as a tab strip over a ViewPager, with a fixed "精选" tab (a
 * SelectedFragment) followed by one LabelFragment per tag. Tabs are built from a JSON cache file,
 * and also from the VOICED_INDEX network response, which is reshaped into a NewHomePageBean and
 * written back to the same cache file. Each rebuild clears the title, fragment and tab-text lists,
 * then refills them in step, so index i matches across all three. EventBus carries two inputs:
 * edited tag lists that rebuild the tabs, and alpha/image updates that fade the header background
 * and recolour the tabs. The fragment registers in initView and unregisters in onDestroyView.
 */
package lorroza.listenbooks.android.fragment.mainfragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.activity.SearchActivity;
import lorroza.listenbooks.android.adapter.HomePageTabAdapter;
import lorroza.listenbooks.android.bean.ChangeAlphaBean;
import lorroza.listenbooks.android.bean.EditTagBean;
import lorroza.listenbooks.android.bean.HomePageBean2;
import lorroza.listenbooks.android.bean.NewHomePageBean;
import lorroza.listenbooks.android.fragment.BaseFragment;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.FileHelper;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.view.MeImageView;

public class NewHomePageFragment extends BaseFragment {

    private View view;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titleList;
    private List<Fragment> fragmentList;
    private MeImageView homeBg;
    private SelectedFragment selectedFragment;//精选
    private HomePageTabAdapter homePageTabAdapter;
    private List<TextView> textViewList;
    private View searchLayout;
    private MeImageView sortImg;
    private EditTagBean editTagBean;
    private NewHomePageBean newHomePageBean1;
    private NewHomePageBean newHomePageBean;
    /**
     * Index of the selected page, reset to 0 after a tag edit; the alpha handler skips this tab
     * when recolouring unselected titles.
     */
    private int currentId = 0;
    private ChangeAlphaBean changeAlphaBean;
    /**
     * Scroll-driven alpha last reported while page 0 was showing, replayed when the user returns
     * to page 0.
     */
    private int lastAlpha = 0;
    /**
     * homeBg1 receives each newly posted background image and homeBg2 the one before it; both
     * share homeBg's height and alpha.
     */
    private MeImageView homeBg1;
    private MeImageView homeBg2;
    /**
     * URL of the most recent background image, reloaded into homeBg2 when the next image arrives.
     */
    private String lastImage;
    private OKhttpRequest request;
    private Map<String, String> params;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        // The view is kept in a field because initView looks up every child through it.
        view = inflater.inflate(R.layout.new_home_page_layout, null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        // Registration comes first so that ChangeAlphaBean and EditTagBean posts reach the onEvent
        // handlers below; onDestroyView undoes it.
        EventBus.getDefault().register(this);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        homeBg = view.findViewById(R.id.homeBg);
        homeBg1 = view.findViewById(R.id.homeBg1);
        homeBg2 = view.findViewById(R.id.homeBg2);
        sortImg = view.findViewById(R.id.sortImg);
        searchLayout = view.findViewById(R.id.searchLayout);
        // The background height must be set before any image loads, since all three layers share
        // one LayoutParams object.
        setBgHeight();
        // The network request is issued first and the cache is read next, so cached tabs can show
        // at once; handleActionSuccess clears and rebuilds them when the response is handled.
        getData();
        getCache();
    }

    /**
     * Description:  获取本地数据的缓存
     */
    private void getCache() {
        try {
            // Reads the same "new_home_page_tab" file that saveLocal writes; a missing or
            // unreadable file leaves the tabs unbuilt and only logs the exception.
            NewHomePageBean bean = FileHelper.readObjectFromJsonFile(getActivity(), "new_home_page_tab", NewHomePageBean.class);
            if (bean != null) {
                // Cached data builds tabs with isUpdate false, while network and edit data pass
                // true.
                getTag(bean, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description:  获取网络数据
     */
    private void getData() {
        try {
            request = new OKhttpRequest(this);
            params = new HashMap<>();
            // The URL also serves as the action key, which handleActionSuccess matches to pick out
            // this response.
            params.put("is_new", "1");
            //获取首页分类
            request.get(HomePageBean2.class, UrlUtils.VOICED_INDEX, UrlUtils.VOICED_INDEX, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description:  设置图片背景高度
     */
    private void setBgHeight() {
        ViewGroup.LayoutParams layoutParams = homeBg.getLayoutParams();
        // Height is 82% of the device width, truncated to an int; for example, a width of 1080
        // gives 885.6, stored as 885.
        layoutParams.height = (int) (BaseActivity.deviceWidth * 0.82);
        homeBg.setLayoutParams(layoutParams);
        // The same LayoutParams instance is assigned to all three layers, so a later change to one
        // changes every layer.
        homeBg1.setLayoutParams(layoutParams);
        homeBg2.setLayoutParams(layoutParams);
    }


    /**
     * Description:  初始化标签页
     */
    private void initFragment(NewHomePageBean newHomePageBean, boolean isUpdate) throws Exception {
        // Appends to the title and fragment lists rather than replacing them, so every caller
        // clears the lists before a rebuild; otherwise tabs would repeat.
        if (newHomePageBean == null) {
            return;
        }
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        if (selectedFragment == null) {
            selectedFragment = new SelectedFragment();
        }
        if (titleList == null) {
            titleList = new ArrayList<>();
        }
        // The "精选" tab is always index 0, which is why onEvent(EditTagBean) drops the first edited
        // tag and onPageSelected treats position 0 as special.
        titleList.add("精选"); //初始化首个标签
        fragmentList.add(selectedFragment);
        List<NewHomePageBean.TagList> tagLists = newHomePageBean.getTag_list();
        for (int i = 0; i < tagLists.size(); i++) {
            // Each tag gets a LabelFragment keyed by its id and by its index among the tags, which
            // is one less than its tab position because "精选" sits in front.
            fragmentList.add(LabelFragment.getExample(tagLists.get(i).getId(), i, isUpdate));
            titleList.add(tagLists.get(i).getTitle());
        }
        // The adapter holds the same list objects that are cleared and refilled here, so a later
        // rebuild only needs to re-attach it and notify it.
        if (homePageTabAdapter == null) {
            homePageTabAdapter = new HomePageTabAdapter(getChildFragmentManager(), titleList, fragmentList);
            viewPager.setAdapter(homePageTabAdapter);
            tabLayout.setViewPager(viewPager);
        } else {
            viewPager.setAdapter(homePageTabAdapter);
            homePageTabAdapter.notifyDataSetChanged();
        }
        //ViewPage适配器,不设缓存,会默认每次只缓存一个Fragment
        viewPager.setOffscreenPageLimit(fragmentList.size());
        // The offscreen limit above equals the page count, so every tab's fragment stays alive;
        // the selection is then reset to the first tab in both the strip and the pager.
        tabLayout.setCurrentTab(0);
        viewPager.setCurrentItem(0);
        tabLayout.notifyDataSetChanged();
    }

    /**
     * Description:  获取tab文字的列表
     */
    private void getTitleText() throws Exception {
        // Collects the strip's title views by index; it appends, so it depends on callers having
        // cleared textViewList, and must run after initFragment has refreshed the tab strip.
        if (textViewList == null) {
            textViewList = new ArrayList<>();
        }
        for (int i = 0; i < fragmentList.size(); i++) {
            textViewList.add(tabLayout.getTitleView(i));
        }
    }

    /**
     * Description:  设置tab被选中的文字大小
     */
    private void setTitleTextSize(int position) {
        try {
            // The selected title is bold at 16sp and every other title plain at 14sp; an
            // exception, such as textViewList still being null, is only logged.
            for (int i = 0; i < textViewList.size(); i++) {
                if (i == position) {
                    //加粗
                    textViewList.get(i).getPaint().setFakeBoldText(true);
                    //textSize
                    textViewList.get(i).setTextSize(16F);
                } else {
                    //取消加粗
                    textViewList.get(i).getPaint().setFakeBoldText(false);
                    //textSize
                    textViewList.get(i).setTextSize(14F);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description:  设置未选中tab的文字颜色
     */
    private void setTitleTextColor(int position, int mode, int color) {
        try {
            // Only unselected titles change colour, so the selected tab keeps whatever colour it
            // already had.
            for (int i = 0; i < textViewList.size(); i++) {
                if (i != position) {
                    textViewList.get(i).setTextColor(getResources().getColor(color));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: 监听器
     */
    private void listener() throws Exception {
        // Opening search does not check login, unlike the sort button below.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不需要登录
                ActivityUtil.toCommonActivity(getActivity(), SearchActivity.class);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page change posts a ChangeAlphaBean that this fragment also receives, so the
                // header background and the tab colours follow the page.
                currentId = position;
                if (changeAlphaBean == null) {
                    changeAlphaBean = new ChangeAlphaBean();
                }
                // Page 0 restores its remembered scroll alpha; any other page posts 255, which the
                // handler inverts to 0 and so hides the background completely.
                if (position == 0) {
                    changeAlphaBean.setAlpha(lastAlpha);
                    //获取上一次的 alpha
                    EventBus.getDefault().post(changeAlphaBean);
                } else {
                    changeAlphaBean.setAlpha(255);
                    EventBus.getDefault().post(changeAlphaBean);
                }
                setTitleTextSize(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        sortImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag editor opens only for a logged-in user and only once SelectedFragment
                // holds its own NewHomePageBean; the edited lists come from that bean, not from
                // this fragment's fields.
                try {
                    //先判断是否登录
                    if (!AppUtils.isLogin(getActivity())) {
                        return;
                    }
                    editTagBean = new EditTagBean();
                    if (selectedFragment != null && selectedFragment.getNewHomePageBean() != null) {
                        editTagBean.setTagList(selectedFragment.getNewHomePageBean().getTag_list());
                        editTagBean.setOtherTagList(selectedFragment.getNewHomePageBean().getOther_tag_list());
                        ActivityUtil.toSortActivity(getActivity(), editTagBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Description:  获取标签数据
     */
    public void getTag(NewHomePageBean newHomePageBean, boolean isUpdate) {
        try {
            // Data with no tags is ignored, so the tabs built earlier stay on screen.
            if (newHomePageBean == null || newHomePageBean.getTag_list() == null || newHomePageBean.getTag_list().size() == 0) {
                return;
            }
            //初始化标签数据
            initFragment(newHomePageBean, isUpdate);
            //获取文字列表
            getTitleText();
            //设置字体的状态
            setTitleTextSize(0);
            //列表的监听
            listener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        try {
            if (action.equals(UrlUtils.VOICED_INDEX)) {
                /**
                 * 获取首页数据
                 */
                HomePageBean2 homePageBean = (HomePageBean2) data;
                // A response with no tags returns before anything is cleared, so the cached tabs
                // survive a failed or empty response.
                if (homePageBean == null || homePageBean.getTag_list() == null || homePageBean.getTag_list().size() == 0) {
                    return;
                }
                // fragmentList is non-null only after a build, and that build also created
                // titleList and textViewList, so clearing all three is safe once it exists.
                if (fragmentList != null) {
                    titleList.clear();
                    fragmentList.clear();
                    textViewList.clear();
                }
                // The network bean is copied into the cached NewHomePageBean shape so that cache
                // and network follow the same getTag path.
                NewHomePageBean newHomePageBean = new NewHomePageBean();
                newHomePageBean.setTag_list(homePageBean.getTag_list());
                newHomePageBean.setOther_tag_list(homePageBean.getOther_tag_list());
                newHomePageBean.setRadio_list(homePageBean.getRadio_list());
                NewHomePageBean.NewestRankBean newestRankBean=new NewHomePageBean.NewestRankBean();
                newestRankBean.setTitle("最近更新");
                // "Latest updates" is not one of the areas; it is built from newest_book_list with
                // a fixed position id of 11.
                newestRankBean.setPosition_id(11);
                newestRankBean.setList(homePageBean.getNewest_book_list());
                newHomePageBean.setNewest_rank(newestRankBean);
                // Areas are mapped by their order in the list. Index 0 becomes the banner and
                // index 7 the city block, areas past index 7 are ignored, and fields for missing
                // indices stay unset.
                if (homePageBean.getArea_list() != null && homePageBean.getArea_list().size() != 0) {
                    //按位置把各个区域映射到对应的字段
                    for (int i = 0; i < homePageBean.getArea_list().size(); i++) {
                        if (i == 0) {
                            //顶部广告轮播
                            NewHomePageBean.BannerBean bean = new NewHomePageBean.BannerBean();
                            bean.setPosition_id(homePageBean.getArea_list().get(i).getId());
                            bean.setTitle(homePageBean.getArea_list().get(i).getTitle());
                            bean.setList(homePageBean.getArea_list().get(i).getBook_list());
                            newHomePageBean.setBanner(bean);
                        }
                        if (i == 1) {
                            //热门精选
                            NewHomePageBean.IndexTopBean bean = new NewHomePageBean.IndexTopBean();
                            bean.setPosition_id(homePageBean.getArea_list().get(i).getId());
                            bean.setTitle(homePageBean.getArea_list().get(i).getTitle());
                            bean.setList(homePageBean.getArea_list().get(i).getBook_list());
                            newHomePageBean.setIndex_top(bean);
                        }
                        if (i == 2) {
                            //好友最爱
                            NewHomePageBean.FriendFavoriteBean bean = new NewHomePageBean.FriendFavoriteBean();
                            bean.setPosition_id(homePageBean.getArea_list().get(i).getId());
                            bean.setTitle(homePageBean.getArea_list().get(i).getTitle());
                            bean.setList(homePageBean.getArea_list().get(i).getBook_list());
                            newHomePageBean.setFriend_favorite(bean);
                        }
                        if (i == 3) {
                            //热播排行榜
                            NewHomePageBean.PlayRankBean bean = new NewHomePageBean.PlayRankBean();
                            bean.setPosition_id(homePageBean.getArea_list().get(i).getId());
                            bean.setTitle(homePageBean.getArea_list().get(i).getTitle());
                            bean.setList(homePageBean.getArea_list().get(i).getBook_list());
                            newHomePageBean.setPlay_rank(bean);
                        }
                        if (i == 4) {
                            //女生精选
                            NewHomePageBean.FemaleChoicenessBean bean = new NewHomePageBean.FemaleChoicenessBean();
                            bean.setPosition_id(homePageBean.getArea_list().get(i).getId());
                            bean.setTitle(homePageBean.getArea_list().get(i).getTitle());
                            bean.setList(homePageBean.getArea_list().get(i).getBook_list());
                            newHomePageBean.setFemale_choiceness(bean);
                        }
                        if (i == 5) {
                            //总裁
                            NewHomePageBean.PresidentBean bean = new NewHomePageBean.PresidentBean();
                            bean.setPosition_id(homePageBean.getArea_list().get(i).getId());
                            bean.setTitle(homePageBean.getArea_list().get(i).getTitle());
                            bean.setList(homePageBean.getArea_list().get(i).getBook_list());
                            newHomePageBean.setPresident(bean);
                        }
                        if (i == 6) {
                            //男生最热
                            NewHomePageBean.MaleHotBean bean = new NewHomePageBean.MaleHotBean();
                            bean.setPosition_id(homePageBean.getArea_list().get(i).getId());
                            bean.setTitle(homePageBean.getArea_list().get(i).getTitle());
                            bean.setList(homePageBean.getArea_list().get(i).getBook_list());
                            newHomePageBean.setMale_hot(bean);
                        }
                        if (i == 7) {
                            NewHomePageBean.CityBean bean = new NewHomePageBean.CityBean();
                            bean.setPosition_id(homePageBean.getArea_list().get(i).getId());
                            bean.setTitle(homePageBean.getArea_list().get(i).getTitle());
                            bean.setList(homePageBean.getArea_list().get(i).getBook_list());
                            newHomePageBean.setCity(bean);
                        }
                    }
                }
                // Only network data is saved, after the tabs are rebuilt; the saved bean is what
                // getCache reads on the next launch.
                getTag(newHomePageBean, true);
                //保存数据
                saveLocal(newHomePageBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description:  保存数据到本地缓存
     */
    private void saveLocal(NewHomePageBean newHomePageBean) throws Exception {
        // Writing to "new_home_page_tab" replaces the previous cache with this bean.
        if (newHomePageBean != null) {
            FileHelper.writeObjectToJsonFile(getActivity(), "new_home_page_tab", newHomePageBean);
        }
    }

    /**
     * Description:  通过EventBus接收编辑后的标签并刷新
     */
    public synchronized void onEvent(EditTagBean editTagBean) {
        // synchronized keeps two tag-edit events from clearing and refilling the shared lists at
        // the same time.
        if (editTagBean == null) {
            return;
        }
        try {
            if (newHomePageBean1 == null) {
                newHomePageBean1 = new NewHomePageBean();
            }
            // Both the chosen and the other tag lists must be non-empty, otherwise the edit is
            // ignored and the current tabs stay.
            if (editTagBean.getTagList() != null && editTagBean.getTagList().size() > 0 && editTagBean.getOtherTagList() != null && editTagBean.getOtherTagList().size() > 0) {
                // The edited list starts with the "精选" entry, and initFragment adds that tab
                // itself, so index 0 is dropped. For example, the edited list [精选, A, B] becomes
                // the tags [A, B].
                List<NewHomePageBean.TagList> tagListList = editTagBean.getTagList().subList(1, editTagBean.getTagList().size());
                //去掉一个  精选
                newHomePageBean1.setTag_list(tagListList);
                newHomePageBean1.setOther_tag_list(editTagBean.getOtherTagList());
                // These lists are non-null only after a build, so an edit event that arrives
                // before any tabs exist throws here, and the exception is only logged.
                titleList.clear();
                fragmentList.clear();
                textViewList.clear();
                // The tabs rebuild with isUpdate true, and the selection returns to the first tab.
                initFragment(newHomePageBean1, true);
                //恢复第一次加载状态
                currentId = 0;
                //获取文字列表
                getTitleText();
                //设置字体的状态
                setTitleTextSize(0);
                // The first tab is recoloured directly because setTitleTextColor never touches the
                // selected position.
                textViewList.get(0).setTextColor(getResources().getColor(R.color.white_tab_line_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEvent(ChangeAlphaBean changeAlphaBean) {
        if (changeAlphaBean == null) {
            return;
        }
        try {
            // The incoming alpha is the opacity of the overlay, so it is made positive, capped at
            // 255 and inverted into the background's opacity. For example, 100 becomes 155 and 300
            // becomes 0.
            int alpha = Math.abs(changeAlphaBean.getAlpha());
            alpha = alpha > 255 ? 255 : alpha;
            alpha = 255 - alpha;
            // An event that carries an image swaps the background images and leaves the alpha and
            // colours untouched; only image-less events fade the background.
            if (!TextUtils.isEmpty(changeAlphaBean.getImg())) {
                if (homeBg == null) {
                    return;
                }
                if (homeBg1 == null) {
                    return;
                }
                // The previous image moves to homeBg2 and the new one loads into homeBg1, so the
                // old picture stays visible underneath while the new one arrives.
                if (!TextUtils.isEmpty(lastImage)) {
                    GlideUtil.loadImg(homeBg2, lastImage, null, 50, 8, false);
                }
                GlideUtil.loadImg(homeBg1, changeAlphaBean.getImg(), null, 50, 8, true);
                lastImage = changeAlphaBean.getImg();
            } else {
                // At background alpha 130 or below the titles use white_font_color1 and the sort
                // icon pink; above 130 both use the theme colour. For example, an input of 200
                // gives 55, which takes the first branch.
                if (alpha <= 130) {
                    setTitleTextColor(currentId, 1, R.color.white_font_color1);
                    sortImg.setColorFilter(getResources().getColor(R.color.white_pink_color));
                } else {
                    setTitleTextColor(currentId, 1, R.color.white_themes_color);
                    sortImg.setColorFilter(getResources().getColor(R.color.white_themes_color));
                }
                // All three background layers fade together, so the swapped images keep the same
                // opacity.
                homeBg.setImageAlpha(alpha);
                homeBg1.setImageAlpha(alpha);
                homeBg2.setImageAlpha(alpha);
                //记录当前的 背景透明度
                if (viewPager.getCurrentItem() == 0) {
                    // Storing 255 minus alpha gives back the capped input, ready to be posted
                    // again by onPageSelected; updates are recorded only while page 0 shows, so
                    // the 255 posted for other pages is never stored.
                    lastAlpha = 255 - alpha;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops events from reaching views that no longer exist.
        EventBus.getDefault().unregister(this);
    }
}
