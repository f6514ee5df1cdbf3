/*
 * Builds a tabbed ranking screen with three pages, each a RankInFragment created with type 1, 2 or
 * 3 and labelled by mTitles in the same order. initView finds the tab strip and pager and fills
 * the pager. It then collects the tab title views and styles the selected one. A page-change
 * listener restyles the tabs whenever the selected page changes. The calls must run in this order,
 * because the title views exist only after setViewPager has bound the tabs.
 */
package lorroza.listenbooks.android.fragment.mainfragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.HomePageTabAdapter;
import lorroza.listenbooks.android.fragment.BaseFragment;

public class RankFragment extends BaseFragment {

    private View view;
    private TextView message;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    private List<TextView> textViewList;

    /**
     * The order here must match the order of fragments in initFragment: tab i shows the page
     * created with type i + 1.
     */
    private String[] mTitles = {"热销榜", "热门榜", "好评榜"};

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view=inflater.inflate(R.layout.rank_fragment_layout,null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        initFragment();
        getTitleText();
        // The pager opens on page 0, so the first tab is styled as selected before any swipe
        // happens.
        setTextSize(0);
        listener();
    }

    /**
     * Creates both lists. textViewList must exist before getTitleText fills it.
     */
    private void initFragment() {
        fragmentList = new ArrayList<>();
        textViewList = new ArrayList<>();
        fragmentList.add(RankInFragment.getExample(1));
        fragmentList.add(RankInFragment.getExample(2));
        fragmentList.add(RankInFragment.getExample(3));
        // With three pages and a limit of 3, every page stays alive on either side of the current
        // one, so no page is destroyed and recreated while swiping.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.setAdapter(new HomePageTabAdapter(getChildFragmentManager(), fragmentList));
        tabLayout.setViewPager(viewPager, mTitles);
    }

    /**
     * Reads one title view per fragment. This relies on mTitles having at least as many entries as
     * fragmentList, which is 3 and 3 here.
     */
    private void getTitleText() {
        for (int i = 0; i < fragmentList.size(); i++) {
            TextView textView = tabLayout.getTitleView(i);
            textViewList.add(textView);
        }
    }

    /**
     * The tab at selectPos gets 16 sp bold text and every other tab gets 14 sp regular text. For
     * example, selectPos 1 enlarges the middle tab and shrinks tabs 0 and 2.
     */
    private void setTextSize(int selectPos) {
        for (int i = 0; i < textViewList.size(); i++) {
            if (i == selectPos) {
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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires for both a swipe and a tab tap, because setViewPager links the tab strip
                // to this pager.
                setTextSize(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }
}
