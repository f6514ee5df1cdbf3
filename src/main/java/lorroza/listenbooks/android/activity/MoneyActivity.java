/*
 * Hosts two pages in a ViewPager under a sliding tab strip: an OpenVipFragment built from the
 * vip_act extra and a RechargeFragment built from is_playActivity. The typeId extra picks the
 * starting page. setTitleTextSize keeps the selected tab's title larger and bold, both at start
 * and on every page change. The back image finishes the activity. rechargeList opens a web page
 * only when AppUtils.isLogin is true. onActivityResult forwards every result to both fragments.
 */
package lorroza.listenbooks.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.fragment.OpenVipFragment;
import lorroza.listenbooks.android.fragment.RechargeFragment;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;

/**
 * 充值管理的类，包括购买VIP和充值听币
 */
public class MoneyActivity extends BaseActivity {
    public final static boolean newRechargePage=true;
    private ImageView backImg;
    private TextView rechargeList;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragmentList;
    private List<TextView> textViewList ;
    /**
     * The tab titles' order matches fragmentList: OpenVipFragment at index 0 and RechargeFragment
     * at index 1.
     */
    private String[] titleList={"开通会员","充值听币"};
    /**
     * Starting page index from typeId, 0 when the extra is absent; for any value other than 0 or
     * 1, setTitleTextSize matches no tab and leaves both titles small.
     */
    private int type;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_money);
    }

    @Override
    public void initData() throws Exception {
        type=getIntent().getIntExtra("typeId",0);
        backImg=findViewById(R.id.backImg);
        rechargeList=findViewById(R.id.rechargeList);
        tabLayout=findViewById(R.id.tabLayout);
        viewPager=findViewById(R.id.viewPager);
    }

    @Override
    public void fillView() throws Exception {
        textViewList=new ArrayList<>();
        fragmentList=new ArrayList<>();
        int vip_act=getIntent().getIntExtra("vip_act",0);
        boolean is_playActivity=getIntent().getBooleanExtra("is_playActivity",false);
        fragmentList.add(OpenVipFragment.getExample(vip_act));
        fragmentList.add(RechargeFragment.getExample(is_playActivity));
        backImg.setColorFilter(getResources().getColor(R.color.white_font_color0));
        // No separate pager adapter is set here; the fragments are given to the tab strip together
        // with the pager.
        tabLayout.setViewPager(viewPager, titleList, this, fragmentList);
        // The title views are read only after setViewPager has built the tabs from titleList.
        textViewList.add(tabLayout.getTitleView(0));
        textViewList.add(tabLayout.getTitleView(1));
        // A limit equal to the page count keeps both fragments' pages alive while switching tabs.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.setCurrentItem(type);
        // The listener that restyles titles on page change is added only in initListener, so the
        // starting page's title is styled here directly.
        setTitleTextSize(type);
    }

    @Override
    public void initListener() throws Exception {
        backImg.setOnClickListener(this);
        rechargeList.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                setTitleTextSize(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.backImg:
                finish();
                break;
            case R.id.rechargeList:
                // When not logged in, the click opens nothing.
                if (!AppUtils.isLogin(this)){
                    return;
                }
                // The page address is UrlUtils.huaxi with voiceduser_trade appended.
                ActivityUtil.toWebViewActivity(this, UrlUtils.huaxi + "voiceduser_trade");
                break;
                default:
                    break;
        }
    }

    private void setTitleTextSize(int position){
        for (int i=0;i<textViewList.size();i++){
            if (i==position){
                // The selected tab gets 16sp text with fake bold; every other tab gets 14sp
                // without bold.
                textViewList.get(i).setTextSize(16);
                textViewList.get(i).getPaint().setFakeBoldText(true);
            }else {
                textViewList.get(i).setTextSize(14);
                textViewList.get(i).getPaint().setFakeBoldText(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is sent to both fragments by index, whichever of them started the request.
        fragmentList.get(0).onActivityResult(requestCode, resultCode, data);
        fragmentList.get(1).onActivityResult(requestCode, resultCode, data);
    }
}
