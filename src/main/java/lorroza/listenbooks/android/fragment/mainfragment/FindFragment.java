/*
 * Hosts three tabs, dynamic updates, radio stations and rankings, in a ViewPager that keeps all
 * pages alive and opens on the rankings tab. The selected tab title is enlarged and bolded, and
 * every page selection posts RefreshDynamicEnum.REFRESH so the dynamic feed reloads. It also
 * listens for BackHomeBean events and jumps to the radio tab when one asks for it. EventBus
 * registration spans initView to onDestroyView.
 */
package lorroza.listenbooks.android.fragment.mainfragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.HomePageTabAdapter;
import lorroza.listenbooks.android.bean.BackHomeBean;
import lorroza.listenbooks.android.enumeration.RefreshDynamicEnum;
import lorroza.listenbooks.android.fragment.BaseFragment;
import lorroza.listenbooks.android.url.UrlUtils;

public class FindFragment extends BaseFragment {

    private View view;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    private List<TextView> textViewList;
    private TextView message;
    /**
     * Titles in page order; index 2 is the ranking tab selected at start.
     */
    private String[] mTitles = {"动态", "电台", "排行"};

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.find_fragment_layout, null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        EventBus.getDefault().register(this);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        initFragment();
        getTitleText();
        setTextSize(2);
        listener();
    }

    private void initFragment() {
        fragmentList = new ArrayList<>();
        textViewList = new ArrayList<>();
        fragmentList.add(new DynamicFragment());
        // The radio page receives the full URL built from UrlUtils.REQUEST_INTERFACE plus the
        // endpoint name.
        fragmentList.add(RadioStationFragment.getExample(UrlUtils.REQUEST_INTERFACE+"voiced_radioIndexV1"));
        fragmentList.add(new RankFragment());
        // A limit equal to the page count (3) keeps every page's fragment and loaded data when
        // switching tabs.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.setAdapter(new HomePageTabAdapter(getChildFragmentManager(), fragmentList));
        tabLayout.setViewPager(viewPager,mTitles);
        // Starts on the third page, and initView passes the same index 2 to setTextSize so the
        // highlight matches.
        viewPager.setCurrentItem(2);
    }

    private void getTitleText() {
        // Runs after setViewPager has built the tabs, taking one title view per page.
        for (int i = 0; i < fragmentList.size(); i++) {
            textViewList.add(tabLayout.getTitleView(i));
        }
    }

    /**
     * 将选中的fragment标题加粗并变大
     *
     * @param position 当前页面pos
     */
    private void setTextSize(int position) {
        for (int i = 0; i < textViewList.size(); i++) {
            if (i == position) {
                textViewList.get(i).setTextSize(16);
                textViewList.get(i).getPaint().setFakeBoldText(true);
            } else {
                textViewList.get(i).setTextSize(14);
                textViewList.get(i).getPaint().setFakeBoldText(false);
            }
        }
    }

    private void listener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTextSize(position);
                // Posted on every selection, including moves away from the dynamic tab; the
                // DynamicFragment resets to page 1 and fetches again.
                EventBus.getDefault().post(RefreshDynamicEnum.REFRESH);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void onEvent(BackHomeBean bean){
        // Only a radio value of 1 is acted on, and it doubles as the page index, selecting the
        // radio tab; events before the pager exists are skipped.
        if (bean != null && bean.getRadio() == 1){
            if (viewPager != null){
                viewPager.setCurrentItem(bean.getRadio());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }
}
