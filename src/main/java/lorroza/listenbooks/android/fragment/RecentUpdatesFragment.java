/*
 * Builds a screen of four swipeable pages, each a RecentDataFragment, set up from the type and id
 * carried in the fragment's arguments. newInstance stores both values, initView reads them back
 * and binds the views, and fillView creates the pages and attaches them to one of two tab strips.
 * fillView uses the type, id and views that initView sets, so initView must run before it. A type
 * of 2 switches to the second title set and hides the search bar and first tab strip.
 */
package lorroza.listenbooks.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.HomePageTabAdapter;
import lorroza.listenbooks.android.utils.ToastUtil;

public class RecentUpdatesFragment extends BaseFragment {

    private View spaceLayout;
    private LinearLayout searchLayout;
    private LinearLayout main_title_bar;
    private ImageView search_img;
    private SlidingTabLayout tabLayout, tabLayoutTwo;
    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    private View view;

    /**
     * Bundle key shared by newInstance and initView; the id travels under the literal key "id",
     * which both methods also spell the same way.
     */
    private static final String TYPE = "type";
    private int type = 1;
    private int id = 0;

    /**
     * Index i of the chosen title array labels page i, so each array must keep exactly four
     * entries to match the four pages built in fillView.
     */
    private String[] mTitles = {"最近更新", "热门评书", "热门小说", "最近连载"};
    private String[] mTitlesTwo = {"热门排行", "最新作品", "完结作品", "连载作品"};

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.recent_fragment_layout, null);
        return view;
    }

    public static RecentUpdatesFragment newInstance(int type, int id) {
        RecentUpdatesFragment splashFragment = new RecentUpdatesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        bundle.putInt("id", id);
        splashFragment.setArguments(bundle);
        return splashFragment;
    }

    @Override
    public void initView() throws Exception {
        Bundle bundle = getArguments();
        // Arguments must have been set through newInstance; a fragment created any other way gets
        // a null bundle here. A missing key reads as 0.
        type = bundle.getInt(TYPE);
        id = bundle.getInt("id");
        main_title_bar = (LinearLayout) view.findViewById(R.id.main_title_bar);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabLayout);
        tabLayoutTwo = (SlidingTabLayout) view.findViewById(R.id.tabLayoutTwo);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        search_img = (ImageView) view.findViewById(R.id.search_img);
        searchLayout = (LinearLayout) view.findViewById(R.id.searchLayout);
        spaceLayout = view.findViewById(R.id.spaceLayout);
    }

    @Override
    public void fillView() throws Exception {
        super.fillView();
        fragmentList = new ArrayList<>();
        // A type of 1 takes its titles from mTitles and any other type from mTitlesTwo; each page
        // also gets the same type and id.
        fragmentList.add(RecentDataFragment.newInstance(type, type == 1 ? mTitles[0] : mTitlesTwo[0], id));
        fragmentList.add(RecentDataFragment.newInstance(type, type == 1 ? mTitles[1] : mTitlesTwo[1], id));
        fragmentList.add(RecentDataFragment.newInstance(type, type == 1 ? mTitles[2] : mTitlesTwo[2], id));
        fragmentList.add(RecentDataFragment.newInstance(type, type == 1 ? mTitles[3] : mTitlesTwo[3], id));
        viewPager.setAdapter(new HomePageTabAdapter(getChildFragmentManager(), fragmentList));
        // Keeps all four pages alive, so swiping between them never destroys and recreates a page.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        // Only one tab strip is bound to the pager; the other keeps its layout visibility, except
        // that type 2 explicitly hides the first strip.
        if (type == 2) {
            searchLayout.setVisibility(View.GONE);
            spaceLayout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            tabLayoutTwo.setVisibility(View.VISIBLE);
            tabLayoutTwo.setViewPager(viewPager, mTitlesTwo);
        } else {
            tabLayout.setViewPager(viewPager, mTitles);
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        // The fragment is its own click listener, and onClick tells views apart by id.
        search_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_img:
                ToastUtil.showShort("search");
                break;
        }

    }


}
