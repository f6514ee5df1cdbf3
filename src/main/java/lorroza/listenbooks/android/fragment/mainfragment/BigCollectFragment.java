/*
 * Hosts a one-page ViewPager whose only page is a CenterCollectFragment built with type 0, so it
 * shows the book and radio favorites tabs. setContentLayout inflates the layout and keeps the root
 * view. initView then finds the pager in that view and installs the adapter through initFragment,
 * so the inflate has to happen first.
 */
package lorroza.listenbooks.android.fragment.mainfragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.HomePageTabAdapter;
import lorroza.listenbooks.android.fragment.BaseFragment;

public class BigCollectFragment extends BaseFragment {

    private View view;
    private ViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<TextView> textViewList = new ArrayList<>();
    private int currentPage = 0;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.big_collect_fragment_layout, null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        viewPager = view.findViewById(R.id.viewPager);
        initFragment();
    }

    public void initFragment() {
        // Type 0 selects the favorites variant of the child fragment rather than the play-history
        // one.
        fragmentList.add(CenterCollectFragment.getExample(0));
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new HomePageTabAdapter(getChildFragmentManager(), fragmentList));
    }
}
