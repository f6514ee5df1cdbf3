/*
 * Supplies a ViewPager with pages from a fragment list and an optional parallel title list. Both
 * lists are held by reference, so the owner edits them and then calls notifyDataSetChanged.
 */
package lorroza.listenbooks.android.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器，可带标题；列表重建后 notifyDataSetChanged 会换掉全部页面
 */
public class HomePageTabAdapter extends FragmentStatePagerAdapter {

    private List<String> titleList;
    private List<Fragment> fragmentList;

    public HomePageTabAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        this(fm, null, fragmentList);
    }

    public HomePageTabAdapter(FragmentManager fm, List<String> titleList, List<Fragment> fragmentList) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state; off-screen pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titleList = titleList;
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles line up with fragments by index; a null or shorter title list gives null, e.g. 3
        // titles and 4 fragments leave page 3 untitled.
        return titleList == null || position >= titleList.size() ? null : titleList.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
