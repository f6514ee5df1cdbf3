/*
 * Shows downloaded and downloading chapters as two pager tabs, with a button that starts or pauses
 * all downloads. A connectivity receiver is registered in initData and unregistered in onDestroy.
 * isStartDownLoad tracks whether a bulk download is running. stopDownLoad flips it after starting
 * the download service, or after pausing pending chapters and stopping the service. setGifAndText
 * shows the flag in the button text and the animated icon, and onFinish, the callback from
 * DownloadingFragment's interaction interface, sets it back to false.
 */
package lorroza.listenbooks.android.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.Receiver.NetWorkChangReceiver;
import lorroza.listenbooks.android.adapter.HomePageTabAdapter;
import lorroza.listenbooks.android.download.DownLoadService;
import lorroza.listenbooks.android.fragment.DownloadedFragment;
import lorroza.listenbooks.android.fragment.DownloadingFragment;
import lorroza.listenbooks.android.greendao.ChapterListBeanDao;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

public class MyDownloadListActivity extends BaseActivity implements DownloadingFragment.OnFragmentInteractionListener {
    /**
     * Intent extra key; when true, the pager opens on the second tab, index 1.
     */
    public static final String OPEN_DOWNLOADING = "open_downloading";
    private NetWorkChangReceiver netWorkChangReceiver;
    private ImageView title_leftIco, rightIco1, rightIco2;
    private TextView memorySpace;
    private ViewPager viewPager;
    private SlidingTabLayout tab_layout;
    private TextView start_All;
    private HomePageTabAdapter adapter1;
    private String[] mTitles = {"已下载", "下载中"};
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * False at start, so the first tap on start_All starts downloads.
     */
    private boolean isStartDownLoad = false;
    private DownloadingFragment downloadingFragment;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_download);
        title_leftIco = findViewById(R.id.title_leftIco);
        rightIco1 = findViewById(R.id.rightIco1);
        memorySpace = findViewById(R.id.memorySpace);
        start_All = findViewById(R.id.start_All);
        // Both right icons start hidden; rightIco2 is shown only through setGifAndText or
        // onFinish.
        rightIco1.setVisibility(View.GONE);
        rightIco2 = findViewById(R.id.rightIco2);
        GlideUtil.loadImage(rightIco2, R.drawable.now_download);
        rightIco2.setVisibility(View.GONE);

        viewPager = findViewById(R.id.viewPager);
        tab_layout = findViewById(R.id.tab_layout);
    }

    @Override
    public void initData() throws Exception {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netWorkChangReceiver = new NetWorkChangReceiver();
        // Unregistered in onDestroy inside a try block, so a failed unregister is logged instead
        // of crashing teardown.
        registerReceiver(netWorkChangReceiver, filter);

        // Turns the boolean extra into a tab index: 0 for the downloaded tab and 1 for the
        // downloading tab, matching the order of fragmentList and mTitles below.
        int typeId = getIntent().getBooleanExtra(OPEN_DOWNLOADING, false) ? 1 : 0;
        downloadingFragment = new DownloadingFragment();
        fragmentList.add(new DownloadedFragment());
        fragmentList.add(downloadingFragment);
        adapter1 = new HomePageTabAdapter(getSupportFragmentManager(), fragmentList);

        viewPager.setAdapter(adapter1);
        // Titles are paired with pages by position.
        tab_layout.setViewPager(viewPager, mTitles);
        viewPager.setCurrentItem(typeId);
    }

    @Override
    public void fillView() throws Exception {
        // Free internal storage is read once, when the screen is filled.
        memorySpace.setText("存储空间：可用空间" + Util.getAvailableInternalMemorySize(this));
    }

    @Override
    public void initListener() throws Exception {
        title_leftIco.setOnClickListener(this);
        start_All.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title_leftIco:
                setResult(RESULT_OK);
                this.finish();
                break;
            case R.id.start_All:
                // stopDownLoad either pauses or starts, depending on isStartDownLoad.
                stopDownLoad();
                break;
        }
    }

    /**
     * 显示全部暂停字样，以及动画效果
     */
    public void setGifAndText() {
        if (isStartDownLoad) {
            start_All.setText("全部暂停");
            // 设置gif图片，非静态的图片
            rightIco2.setVisibility(View.VISIBLE);
        } else {
            start_All.setText("全部开始");
            rightIco2.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 全部暂停或者全部开始事件
     */
    public void stopDownLoad() {
        if (isStartDownLoad) {//如果isStartDownLoad为true，证明正在下载的，点击就会变成全部暂停
            // Pauses every chapter whose Path is still null, in ascending CurrentTime order, and
            // then stops the service.
            DownLoadService.pause(MyApplication.getDaoInstant().getChapterListBeanDao().queryBuilder()
                    .where(ChapterListBeanDao.Properties.Path.isNull())
                    .orderAsc(ChapterListBeanDao.Properties.CurrentTime).list());
            stopService(new Intent(this, DownLoadService.class));
        } else {
            // Without a connection the method returns before the flag is flipped, so the button
            // keeps its current text.
            if (!Util.getNetConnectState(this)) {
                ToastUtil.showLong("请检查网络！");
                return;
            }
            DownLoadService.startActionFoo(this);
        }
        // Flipped only after a pause or a start request has gone out, then shown on the button.
        isStartDownLoad = !isStartDownLoad;
        setGifAndText();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        this.finish();
        super.onBackPressed();
    }

    /**
     * 下载完成后回调
     */
    @Override
    public void onFinish(int status) {
        // Status 0 or 1 clears the button text and hides the icon, and any other status shows the
        // icon; both paths set the flag to false, so the next tap starts downloads again.
        if (status == 0 || status == 1) {
            isStartDownLoad = false;
            start_All.setText("");
            rightIco2.setVisibility(View.INVISIBLE);
        } else {
            isStartDownLoad = false;
            rightIco2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            unregisterReceiver(netWorkChangReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
