/*
 * Shows one book as two swipeable tabs, details and chapter list, filled from a single "detail"
 * network request whose DetailBean is handed to both fragments. The fragments call back through
 * their interaction listeners to switch tabs, start playback or trigger a reload. The activity
 * also keeps a header play button in step with playback: it registers with EventBus and with
 * ListenerManager as the PlayerButtonDetailShow, and removes both registrations in onDestroy.
 */
package lorroza.listenbooks.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.HomePageTabAdapter;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.callback.PlayerButtonDetailShow;
import lorroza.listenbooks.android.fragment.BookChapterFragment;
import lorroza.listenbooks.android.fragment.BookDetailFragment;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;

public class NewBookDetailsActivity extends BaseActivity implements  PlayerButtonDetailShow,BookDetailFragment.OnFragmentInteractionListener
        ,BookChapterFragment.OnFragmentInteractionListener{

    private ImageView title_leftIco,rightIco1,rightIco2;

    /**
     * Titles follow fragmentList order: index 0 details, index 1 chapter list.
     */
    private String[] mTitles = {"详情", "目录"};
    private SlidingTabLayout tab_layout;
    private ViewPager viewPager;
    private HomePageTabAdapter adapter1;

    private List<Fragment> fragmentList = new ArrayList<>();

    private String bookId;
    private DetailBean detailBean;

    private BookDetailFragment bookDetailFragment;
    private BookChapterFragment bookChapterFragment;
    private OKhttpRequest request;
    /**
     * Last playing state received through onShow.
     */
    boolean isPlay=false;
    /**
     * Starting tab from the "open_chapter" extra: 0 opens details, 1 the chapter list.
     */
    private int openChapter=0;

    @Override
    public void initViewFromXML() throws Exception {
        setContentView(R.layout.activity_book_details2);

        title_leftIco= (ImageView) findViewById(R.id.title_leftIco);
        rightIco1= (ImageView) findViewById(R.id.rightIco1);
        rightIco2= (ImageView) findViewById(R.id.rightIco2);

        viewPager= (ViewPager) findViewById(R.id.viewPager_detail);
        tab_layout= (SlidingTabLayout) findViewById(R.id.tab_layout);

    }

    @Override
    public void initData() throws Exception {
        // Registration here is paired with the unregister in onDestroy; the ListenerManager
        // registration lets the player push state changes to onShow.
        EventBus.getDefault().register(this);
        ListenerManager.getInstance().setPlayerButtonDetailShow(((PlayerButtonDetailShow)this));
        bookId=getIntent().getStringExtra("book_id");
        openChapter=getIntent().getIntExtra("open_chapter",0);

        // "book_id" must be a numeric string; a missing or non-numeric value makes parseInt throw
        // out of initData before any fragment is created.
        bookDetailFragment=BookDetailFragment.newInstance(Integer.parseInt(bookId));
        bookChapterFragment=BookChapterFragment.newInstance(Integer.parseInt(bookId));
        fragmentList.add(bookDetailFragment);
        fragmentList.add(bookChapterFragment);

        adapter1=new HomePageTabAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(adapter1);

        tab_layout.setViewPager(viewPager,mTitles);
        viewPager.setCurrentItem(openChapter);
        // The animated button is shown only when the stored play flag is set; otherwise the icon
        // from the layout stays.
        if(PreferenceHelper.getIsPlay()){
            GlideUtil.loadImage(rightIco2,R.drawable.play_gif_button);
        }

    }

    @Override
    public void fillView() throws Exception {
        getBookDetailData();
    }

    @Override
    public void initListener() throws Exception {
        title_leftIco.setOnClickListener(this);
        rightIco1.setOnClickListener(this);
        rightIco2.setOnClickListener(this);
    }

    /**
     * The left icon closes the screen, the first right icon shares through the details fragment,
     * and the second right icon opens the player.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.title_leftIco:
                finish();
                break;
            case R.id.rightIco1:
                bookDetailFragment.onShare();
                break;
            case R.id.rightIco2:
                PlayerUtils.startListener(NewBookDetailsActivity.this);
                break;
        }
    }

    /**
     * EventBus delivers any posted String here; only "refreshComment" has an effect, reloading the
     * details fragment's comments.
     */
    public void onEvent(String msg) {
        if(msg.equals("refreshComment")){
            if(bookDetailFragment!=null){
                bookDetailFragment.refreshCommentData();
            }
        }
    }

    @Override
    public void onFragmentInteraction(int i,boolean isPlay) {
        switch (i){
            case 0:
                if(viewPager!=null){
                    viewPager.setCurrentItem(1);
                }
                break;
            case 1:
                if(bookChapterFragment!=null){
                    bookChapterFragment.startListener(isPlay);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onShow(int bookId, boolean isPlay, int position, boolean isCollect) {
        try{
            this.isPlay=isPlay;
            if(isPlay){
                GlideUtil.loadImage(rightIco2,R.drawable.play_gif_button);
            }else{
                rightIco2.setImageResource(R.mipmap.play_static_button);
            }
            if(bookChapterFragment!=null){
                bookChapterFragment.refreshPlayGif(bookId,isPlay,position);
            }
            if(bookDetailFragment!=null){
                bookDetailFragment.refreshNowPlayAndCollectStatus(bookId,position,isPlay,isCollect);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Shows the loading dialog before sending; the dialog is dismissed in handleActionSuccess. The
     * request object is created on first use and reused for later reloads. The "detail" tag routes
     * the parsed DetailBean back to handleActionSuccess.
     */
    public void getBookDetailData(){

        Map<String, String> params = new HashMap<>();
        params.put("id", bookId + "");

        showLoadingDialog();
        if (request == null) {
            request = new OKhttpRequest(NewBookDetailsActivity.this);
        }

        request.get(DetailBean.class,"detail", UrlUtils.NOVEL_CATALOGUE, params);
    }

    @Override
    public void handleActionSuccess(String tag, Object object) {
        super.handleActionSuccess(tag, object);
        // The dialog is dismissed before the tag is checked, so a response for any tag closes it.
        dismissDialog();
        try {

            if (tag.equals("detail")) {
                detailBean = (DetailBean) object;
                // Both tabs receive the same bean instance. An exception from either is caught and
                // printed, and the chapter tab is not updated if the details tab throws.
                bookDetailFragment.setDataShow(detailBean);
                bookChapterFragment.setDataShow(detailBean);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefreshChapter() {
        // A chapter refresh re-fetches the whole detail, so both tabs are refilled.
        getBookDetailData();
    }

    @Override
    public void onResultStatus(boolean isCollect,boolean isShowChapters) {
        if(bookDetailFragment!=null){
            bookDetailFragment.setCollectStatus(isCollect);
        }
        // The tab only moves when isShowChapters is true; the collect status is updated either
        // way.
        if(viewPager!=null&&isShowChapters){
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            if(requestCode!=0){
                switch (requestCode){
                    // Request code 100 with RESULT_OK makes the chapter list refresh its download
                    // state; other codes and non-OK results are ignored.
                    case 100:
                        if(bookChapterFragment!=null){
                            bookChapterFragment.DownLoadNotifyData();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clearing the listener stops ListenerManager from holding and calling this destroyed
        // activity.
        ListenerManager.getInstance().setPlayerButtonDetailShow(null);
    }
}
