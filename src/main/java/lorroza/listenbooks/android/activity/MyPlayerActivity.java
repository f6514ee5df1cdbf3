/*
 * Hosts the audio player screen, built from the launching intent. It shows either a single radio
 * player page or a two-page pager with the book's comments at index 0 and the player at index 1.
 * initData works out the book, chapter, resume position and play mode from the extras, with
 * fallbacks for a missing book id. fillView needs the views found in initViewFromXML and the
 * fields set in initData, so it must run after both. Page changes recolour two indicator dots, and
 * every close path goes through back(), which first lets the player fragments react.
 */
package lorroza.listenbooks.android.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.HomePageTabAdapter;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.fragment.BookCommentFragment;
import lorroza.listenbooks.android.fragment.PlayerFragment;
import lorroza.listenbooks.android.fragment.PlayerFragment2;
import lorroza.listenbooks.android.utils.PreferenceHelper;

public class MyPlayerActivity extends BaseActivity {

    private ViewPager viewPager;

    private HomePageTabAdapter adapter;

    private Intent intent;
    /**
     * Page order matters: in book mode index 0 is the comment page and index 1 the player, which
     * setCurrentItem(1) relies on.
     */
    private List<Fragment> fragmentList = new ArrayList<>(); //tab数据列表

    private int pos;

    private DetailBean detailBean;

    private LinearLayout linear_top_spot;//两个圆点

    private ImageView imageView_spot1;
    private ImageView imageView_spot2;

    private int bookId;
    private String bookName;
    private int chapterId;
    private int currentPosition;
    private String channelType;//关于电台的

    private PlayerFragment playerFragment;
    private PlayerFragment2 playerFragment2;

    private int playType=0;
    private BookCommentFragment bookCommentFragment;

    @Override
    public void initViewFromXML() throws Exception {
        setContentView(R.layout.activity_player);
        viewPager = (ViewPager) findViewById(R.id.viewPager_detail);
        linear_top_spot = (LinearLayout) findViewById(R.id.linear_top_spot);
        imageView_spot1 = (ImageView) findViewById(R.id.imageView_spot1);
        imageView_spot2 = (ImageView) findViewById(R.id.imageView_spot2);
    }

    private boolean isBack = false;

    @Override
    public void initData() throws Exception {
        // Transient focus is requested with a null listener and only when other music is already
        // playing, so this screen is never told when focus returns.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isMusicActive()) {//如果音乐正在播放，请求短暂的音频焦点
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        // The intent is read once and cached in the field, so later calls to initData reuse the
        // same extras.
        if (intent == null) {
            intent = getIntent();
        }

        detailBean = (DetailBean) intent.getSerializableExtra("player_data");
        pos = intent.getIntExtra("position", 0);
        bookName = intent.getStringExtra("book_name");
        String book_id = intent.getStringExtra("book_id");

        // Book id priority is the "book_id" string extra, then the serialized DetailBean, then the
        // stored "now_book_id" preference (0 if absent). For example "42" gives 42, and a
        // non-numeric string makes parseInt throw out of initData.
        if (!TextUtils.isEmpty(book_id)) {
            bookId = Integer.parseInt(book_id);
        } else {
            if (detailBean != null) {
                bookId = detailBean.getBook_id();
            } else {
                bookId = PreferenceHelper.getInt("now_book_id", 0);
            }
        }
        String chapter_id = intent.getStringExtra("chapter_id");

        if (!TextUtils.isEmpty(chapter_id)) {
            chapterId = Integer.parseInt(chapter_id);
        } else {
            chapterId = 0;
        }
        channelType = intent.getStringExtra("type");

        currentPosition = intent.getIntExtra("currentPosition", 0);

        // "reset_play" arrives as a string; for example "1" gives playType 1, and a missing or
        // empty extra gives 0. The value is passed unchanged to PlayerFragment.
        String resetPlay = intent.getStringExtra("reset_play");
        if (!TextUtils.isEmpty(resetPlay)) {
            playType= Integer.parseInt(resetPlay);
        } else {
            playType=0;
        }

    }

    @Override
    public void fillView() throws Exception {

        // The literal book name "RadioStation" selects radio mode. The preference flag records the
        // mode for other screens, and in radio mode only PlayerFragment2 exists, so playerFragment
        // and bookCommentFragment stay null.
        if (!TextUtils.isEmpty(bookName) && bookName.equals("RadioStation")) {
            PreferenceHelper.putBoolean("is_radio_station", true);
            playerFragment2 = PlayerFragment2.newInstance(bookName, bookId, chapterId, channelType);
            fragmentList.add(playerFragment2);
            linear_top_spot.setVisibility(View.GONE);
        } else {
            PreferenceHelper.putBoolean("is_radio_station", false);
            bookCommentFragment = BookCommentFragment.newInstance(bookId);
            playerFragment = PlayerFragment.newInstance(bookId, chapterId, pos, currentPosition, detailBean, playType);
            fragmentList.add(bookCommentFragment);
            fragmentList.add(playerFragment);
            linear_top_spot.setVisibility(View.VISIBLE);
        }

        adapter = new HomePageTabAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);

        // In radio mode the adapter has one page, and ViewPager clamps index 1 to the last page,
        // 0.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void initListener() throws Exception {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                spotShow(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * bookName is only replaced by a non-empty title, but the comment page receives nowTitle as
     * given, empty or not.
     */
    public void setTitleShow(String nowTitle) {
        if (!TextUtils.isEmpty(nowTitle)) {
            bookName = nowTitle;
        }
        if (bookCommentFragment != null) {
            bookCommentFragment.setTitleShow(nowTitle);
        }
    }

    /**
     * Called on every page selection. Returning to page 0 re-pushes the current title to the
     * comment page, and the two dots swap colours to mark the visible page.
     */
    public void spotShow(int position) {
        if (position == 0) {
            setTitleShow(bookName);
            imageView_spot1.setImageResource(R.color.white_pink_color);
            imageView_spot2.setImageResource(R.color.c05_themes_color);
        } else {
            imageView_spot1.setImageResource(R.color.c05_themes_color);
            imageView_spot2.setImageResource(R.color.white_pink_color);
        }
    }

    public void share() {
        if (playerFragment != null) {
            playerFragment.share();
        }
    }

    public void onBack() {
        isBack = true;
        back(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume jumps back to the player page. The null check covers a resume that happens
        // before the pager has been found.
        if (viewPager!=null) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops all pending messages and callbacks on the shared handler so none run after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled (repeat count 0). Returning true stops the
        // default back handling, so closing always goes through back(true).
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            isBack = true;
            back(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    public static final int resetPlay = 0x0001;
    public static final int refreshPlay = 0x0002;

    /**
     * Both player fragments are notified first, and whichever is null is skipped. When finishing,
     * an open buy-chapter dialog is dismissed instead of closing the screen, so one back press
     * closes the dialog and the next finishes; in radio mode playerFragment is null and the screen
     * finishes at once.
     */
    public void back(boolean isFinish) {
        if (playerFragment != null) {
            playerFragment.back();
        }
        if (playerFragment2 != null) {
            playerFragment2.back();
        }
        if (isFinish) {
            if (playerFragment!= null) {
                if(playerFragment.getBuyChapterDialog()!=null) {
                    playerFragment.dismissBugDialog();
                }else{
                    finish();
                }
            }else{
                finish();
            }


        }
    }
}
