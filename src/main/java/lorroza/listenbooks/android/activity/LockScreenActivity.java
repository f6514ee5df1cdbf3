/*
 * A player screen shown over the lock screen, with the book cover, the book name and previous,
 * play, pause and next buttons. initData registers the activity with ListenerManager as the
 * NotifyLockScreen receiver and reads the cover, name and play state from the intent. Button
 * clicks are forwarded to the NotifyControl fetched from ListenerManager on each resume. Play
 * state changes come back through play, which refreshes the name, the buttons and, when it
 * changes, the cover. Swiping the bottom layout closes the screen.
 */
package lorroza.listenbooks.android.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.callback.NotifyControl;
import lorroza.listenbooks.android.callback.NotifyLockScreen;
import lorroza.listenbooks.android.utils.GlideUtil;
import lorroza.listenbooks.android.view.BottomToTopFinishLayout;
import lorroza.listenbooks.android.view.MeImageView;

public class LockScreenActivity extends BaseActivity implements NotifyLockScreen {

    private ImageView exo_prev;
    /**
     * 播放
     */
    private ImageView exo_play;
    /**
     * 暂停
     */
    private ImageView exo_pause;
    /**
     * 下一个
     */
    private ImageView exo_next;
    private RoundedImageView roundedImageView;
    private MeImageView player_bg;
    /**
     * Cover currently displayed; play compares against it to avoid reloading the same image.
     */
    private String bookCover;
    private String bookName;
    private TextView textView;
    /**
     * Initial play state from the intent; true shows the pause button, false the play button.
     */
    private boolean isPlay;
    private BottomToTopFinishLayout bottomLayout;
    /**
     * Target for button clicks; it stays null until onResume fetches it.
     */
    private NotifyControl notifyControl;

    @Override
    public void initViewFromXML() throws Exception {
        //在锁屏上显示并解除键盘锁
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lock_screen);
    }

    @Override
    public void initData() throws Exception {

        // From here on, play on this activity can be called through ListenerManager to update the
        // display.
        ListenerManager.getInstance().setNotifyLockScreen(this);
        bookCover = getIntent().getStringExtra("bookImg");
        bookName = getIntent().getStringExtra("book_name");
        isPlay = getIntent().getBooleanExtra("book_play", false);

    }

    @Override
    public void fillView() throws Exception {
        bottomLayout = findViewById(R.id.bottomLayout);
        roundedImageView = findViewById(R.id.book_cover);
        player_bg = (MeImageView) findViewById(R.id.player_bg);
        exo_prev = findViewById(R.id.exo_prev);
        exo_play = findViewById(R.id.exo_play);
        exo_pause = findViewById(R.id.exo_pause);
        exo_next = findViewById(R.id.exo_next);
        textView = (TextView) findViewById(R.id.chapter_name);

        GlideUtil.loadImage(roundedImageView, bookCover);
        // The same cover feeds both the rounded thumbnail and the full-screen background, the
        // latter loaded through loadImg with the arguments 20 and 5.
        GlideUtil.loadImg(player_bg, bookCover, 20, 5);
        textView.setText(bookName);
        // Exactly one of pause and play is visible: while playing, pause is offered, otherwise
        // play.
        exo_pause.setVisibility(isPlay ? View.VISIBLE : View.GONE);
        exo_play.setVisibility(isPlay ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initListener() throws Exception {
        exo_prev.setOnClickListener(this);
        exo_play.setOnClickListener(this);
        exo_pause.setOnClickListener(this);
        exo_next.setOnClickListener(this);

        // The layout's finish callback closes the activity.
        bottomLayout.setOnFinishListener(new BottomToTopFinishLayout.OnFinishListener() {
            @Override
            public void onFinish() {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on every resume, so each click uses the control registered at that moment.
        notifyControl = ListenerManager.getInstance().getNotifyControl();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Clicks are dropped while no control is registered.
        if (notifyControl != null) {
            switch (v.getId()) {
                case R.id.exo_prev:
                    notifyControl.pre();
                    break;
                case R.id.exo_next:
                    notifyControl.next();
                    break;
                case R.id.exo_play:
                    notifyControl.play();
                    break;
                case R.id.exo_pause:
                    notifyControl.pause();
                    break;

            }
        }

    }

    @Override
    public void play(String img, String name, boolean isPlay) {
        textView.setText(name);
        exo_pause.setVisibility(isPlay ? View.VISIBLE : View.GONE);
        exo_play.setVisibility(isPlay ? View.GONE : View.VISIBLE);
        // The images are reloaded only when the new cover differs from bookCover, which is then
        // updated, so repeated play-state callbacks for the same book keep the loaded images.
        if (!bookCover.equals(img)) {
            GlideUtil.loadImage(roundedImageView, img);
            GlideUtil.loadImg(player_bg, img, 20, 5);
            bookCover = img;
        }

    }

}
