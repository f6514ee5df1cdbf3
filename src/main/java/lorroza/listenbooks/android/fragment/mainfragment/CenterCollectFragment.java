/*
 * Shows two tabs, books and radio, for either favorites or play history, chosen by the
 * fragment_type argument, plus buttons for downloads, history, purchases and clearing the current
 * tab. initView registers with EventBus, builds the child pages, collects the tab title views and
 * highlights the first one, then wires the listeners; onDestroyView unregisters. Child lists
 * report their sizes as SizeBean events, kept in collectSize and collectRadioSize. Those counts
 * decide both the clear label and whether tapping clear opens a confirm dialog. Confirming posts a
 * ClearListEnum value over EventBus instead of touching any list directly.
 */
package lorroza.listenbooks.android.fragment.mainfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MyDownloadListActivity;
import lorroza.listenbooks.android.activity.PurchaseListActivity;
import lorroza.listenbooks.android.adapter.HomePageTabAdapter;
import lorroza.listenbooks.android.bean.SizeBean;
import lorroza.listenbooks.android.enumeration.ClearListEnum;
import lorroza.listenbooks.android.fragment.BaseFragment;
import lorroza.listenbooks.android.fragment.CollectionFragment;
import lorroza.listenbooks.android.fragment.HistoryFragment;
import lorroza.listenbooks.android.fragment.RadioCollectionFragment;
import lorroza.listenbooks.android.fragment.RadioHistoryFragment;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.ToastUtil;

public class CenterCollectFragment extends BaseFragment {

    private View view;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<TextView> textViewList = new ArrayList<>();
    private TextView clear;
    /**
     * Item counts of the book and radio lists shown here; both start at 0 and change only through
     * onEvent(SizeBean).
     */
    private int collectSize,collectRadioSize;
    /**
     * Tab titles in page order; setViewPager pairs them with the two child fragments by index.
     */
    private String[] mTitles = {"有声小说", "电台"};
    /**
     * 0 selects the favorites pair of pages and 1 the history pair; it is read from the
     * fragment_type argument in initView.
     */
    private int isRadio = 0;

    /**
     * Factory that passes the page type through the arguments Bundle, which the framework restores
     * when the fragment is recreated; getExample(1) yields the history variant.
     */
    public static CenterCollectFragment getExample(int isRadio) {
        CenterCollectFragment fragment = new CenterCollectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", isRadio);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.center_collect_fragment_layout, null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        // Registered here and unregistered in onDestroyView, so SizeBean events reach only an
        // instance whose views exist.
        EventBus.getDefault().register(this);
        // Falls back to the favorites variant when the key is missing.
        isRadio = getArguments().getInt("fragment_type", 0);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        clear = view.findViewById(R.id.clear);

        // Order matters: the pager and tabs must be populated before getTitleText can fetch the
        // title views, and setTextSize needs those views.
        initFragment();
        getTitleText();
        setTextSize(0);
        listener();
    }

    private void getTitleText() {
        // Cleared first so a repeated call does not double the list; one title view is taken per
        // child page.
        textViewList.clear();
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
        // With two tabs and position 1, the second title becomes 16 and bold while the first goes
        // back to 14 and regular.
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
        clear.setOnClickListener(this);
        view.findViewById(R.id.downloadBtn).setOnClickListener(this);
        view.findViewById(R.id.playHistory).setOnClickListener(this);
        view.findViewById(R.id.purchasedBtn).setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTextSize(position);
                // The clear label is recomputed only here, on page change, from that tab's last
                // reported count: empty text for 0, otherwise 清空. onEvent stores counts without
                // touching the label.
                String clearText = null;
                if (position == 0) {
                    if (collectSize == 0) {
                        clearText = "";
                    } else {
                        clearText = "清空";
                    }
                } else if (position == 1) {
                    if (collectRadioSize == 0) {
                        clearText = "";
                    } else {
                        clearText = "清空";
                    }
                }
                clear.setText(clearText);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void initFragment() {
        fragmentList.clear();
        // isRadio 0 builds the favorites pages and 1 the history pages; any other value leaves the
        // list empty.
        if (isRadio == 0) {
            fragmentList.add(new CollectionFragment());
            fragmentList.add(new RadioCollectionFragment());
        } else if (isRadio == 1) {
            fragmentList.add(new HistoryFragment());
            fragmentList.add(new RadioHistoryFragment());
        }
        // A limit of one neighbour, with only two pages, keeps both child lists alive while
        // switching.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new HomePageTabAdapter(getChildFragmentManager(), fragmentList));
        tabLayout.setViewPager(viewPager,mTitles);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.downloadBtn:
                ActivityUtil.toCommonActivity(getActivity(), MyDownloadListActivity.class);
                break;
            case R.id.playHistory:
                ActivityUtil.toHistoryActivity(getActivity(), 1);
                break;
            case R.id.purchasedBtn:
                // Purchases open only when AppUtils.isLogin returns true; otherwise the click just
                // returns.
                if (!AppUtils.isLogin(getActivity())) {
                    return;
                }
                ActivityUtil.toCommonActivity(getActivity(), PurchaseListActivity.class);
                break;
            case R.id.clear:
                showClearDialog();
                break;
        }
    }

    private void showClearDialog() {
        // Uses the pager's current page. For example, page 1 with collectRadioSize 0 shows the
        // empty toast instead of the dialog.
        int pos = viewPager.getCurrentItem();
        if (pos == 0 && collectSize == 0) {
            ToastUtil.showShort("暂无收藏记录");
        } else if (pos == 1 && collectRadioSize == 0) {
            ToastUtil.showShort("暂无收藏记录");
        } else {
            clearDialog(pos);
        }
    }

    /**
     * The target list is chosen from pos and isRadio, using the same type numbers as SizeBean.
     */
    private void clearList(int pos) {
        // Example: the history variant (isRadio 1) on the radio tab (pos 1) gives 1*2+1 = 3 and
        // posts CLEAR_RADIO_HISTORY_ENUM; values outside 0..3 post nothing.
        switch (isRadio * 2 + pos) {
            case 0:
                EventBus.getDefault().post(ClearListEnum.CLEAR_COLLECT_ENUM);
                break;
            case 1:
                EventBus.getDefault().post(ClearListEnum.CLEAR_RADIO_COLLECT_ENUM);
                break;
            case 2:
                EventBus.getDefault().post(ClearListEnum.CLEAR_HISTORY_ENUM);
                break;
            case 3:
                EventBus.getDefault().post(ClearListEnum.CLEAR_RADIO_HISTORY_ENUM);
                break;
        }
    }

    /**
     * Each child list reports its size with a type: 0 and 2 (history) for books, 1 and 3 (history)
     * for radio.
     */
    public void onEvent(SizeBean sb){
        // Types outside 0 to 3 are ignored. A type 3 event with size 5 sets collectRadioSize to 5,
        // so clear on the radio tab then opens the dialog.
        if (sb==null)return;
        switch (sb.getType()){
            case 0:
            case 2:
                collectSize = sb.getSize();
                break;
            case 1:
            case 3:
                collectRadioSize = sb.getSize();
                break;
        }
    }

    private void clearDialog(int pos) {
        // The message uses the favorites string for page 0 and the history string otherwise;
        // nothing is cleared unless the positive button is pressed.
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.book_reader_prompt))
                .setMessage(getResources().getString(pos == 0 ? R.string.clear_collect : R.string.clear_history))
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // pos was captured when clear was tapped, so the cleared list is
                                // that tab's even if the page changes while the dialog is open.
                                clearList(pos);
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }
}
