/*
 * Static navigation helpers. Each builds an Intent for one screen or for PlayService, fills in the
 * extras the target reads, and launches it. Plain launches go through start, which adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. startForResult falls back to start
 * in that case, so no result comes back. Several overloads only forward with a default, and player
 * ids of zero are left out so the player falls back to what it already has.
 */
package lorroza.listenbooks.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import lorroza.listenbooks.android.activity.AboutActivity;
import lorroza.listenbooks.android.activity.BindPhoneActivity;
import lorroza.listenbooks.android.activity.CommentDetailActivity;
import lorroza.listenbooks.android.activity.DownLoadActivity;
import lorroza.listenbooks.android.activity.DownLoadDetailActivity;
import lorroza.listenbooks.android.activity.HistoryActivity;
import lorroza.listenbooks.android.activity.InviteListActivity;
import lorroza.listenbooks.android.activity.InviteListHalfActivity;
import lorroza.listenbooks.android.activity.LableActivity;
import lorroza.listenbooks.android.activity.LoginActivity;
import lorroza.listenbooks.android.activity.MessageListActivity;
import lorroza.listenbooks.android.activity.MoneyActivity;
import lorroza.listenbooks.android.activity.MyDownloadListActivity;
import lorroza.listenbooks.android.activity.MyPlayerActivity;
import lorroza.listenbooks.android.activity.NewBookDetailsActivity;
import lorroza.listenbooks.android.activity.NewInviteFriendsActivity;
import lorroza.listenbooks.android.activity.RadioWebViewActivity;
import lorroza.listenbooks.android.activity.RecommendActivity;
import lorroza.listenbooks.android.activity.RecommendActivity2;
import lorroza.listenbooks.android.activity.RecommendSearchActivity;
import lorroza.listenbooks.android.activity.RegisterActivity;
import lorroza.listenbooks.android.activity.SignActivity;
import lorroza.listenbooks.android.activity.SortActivity;
import lorroza.listenbooks.android.activity.WebViewActivity;
import lorroza.listenbooks.android.bean.EditTagBean;
import lorroza.listenbooks.android.bean.SignBean;
import lorroza.listenbooks.android.bean.StationBean;
import lorroza.listenbooks.android.service.PlayService;

/**
 * 界面跳转：每个方法打开一个界面，并放入该界面读取的参数
 */
public class ActivityUtil {

    /**
     * Request codes whose results the opening activity handles in onActivityResult.
     */
    private static final int REQUEST_DOWNLOAD = 100;
    /**
     * Registration uses 0 and both download screens use 100, so a caller's onActivityResult can
     * tell the two flows apart.
     */
    private static final int REQUEST_REGISTER = 0;

    private static void start(Context context, Intent intent) {
        // 非 Activity 的 Context 需要新任务栈
        if (!(context instanceof Activity)) {
            // Without this flag, starting an activity from an application or service context
            // throws AndroidRuntimeException.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void startForResult(Context context, Intent intent, int requestCode) {
        // Only an Activity can receive a result; from a Service context the screen still opens,
        // but onActivityResult never fires.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            start(context, intent);
        }
    }

    public static void toCommonActivity(Context context, Class<?> cls) {
        // Opens any activity class with no extras.
        start(context, new Intent(context, cls));
    }

    /**
     * 书籍详情
     */
    public static void toBookDetailsActivity(Context context, String bookId) {
        // Defaults to the non-chapter tab by sending open_chapter as 0.
        toBookDetailsActivity(context, bookId, false);
    }

    /**
     * @param openChapter true opens the chapter tab
     */
    public static void toBookDetailsActivity(Context context, String bookId, boolean openChapter) {
        Intent intent = new Intent(context, NewBookDetailsActivity.class);
        intent.putExtra("book_id", bookId);
        // Stored as an int extra (1 or 0), not a boolean, so it must be read as an int.
        intent.putExtra("open_chapter", openChapter ? 1 : 0);
        start(context, intent);
    }

    /**
     * 播放页（书籍）
     *
     * @param resetPlay true reloads the book in the service, false joins what is playing
     */
    public static void toPlayerActivity(Context context, int bookId, int chapterId, boolean resetPlay) {
        Intent intent = new Intent(context, MyPlayerActivity.class);
        // 没有 id 时播放页使用当前播放的书
        if (bookId != 0) {
            // Ids travel as strings, so 42 becomes "42"; a zero id adds no extra at all.
            intent.putExtra("book_id", String.valueOf(bookId));
        }
        if (chapterId != 0) {
            intent.putExtra("chapter_id", String.valueOf(chapterId));
        }
        // Here reset_play is the string "1" or "0", while toPlayService sends it as an int under
        // the same key name.
        intent.putExtra("reset_play", resetPlay ? "1" : "0");
        start(context, intent);
    }

    /**
     * 播放页：书籍从 chapterId 的 currentPosition 秒继续；bookName 为 "RadioStation" 时是电台
     * （bookId 为频道 id，chapterId 为分类 id）
     */
    public static void toPlayerActivity(Context context, String bookName, int bookId, int chapterId, int currentPosition) {
        Intent intent = new Intent(context, MyPlayerActivity.class);
        intent.putExtra("book_name", bookName);
        if (bookId != 0) {
            intent.putExtra("book_id", String.valueOf(bookId));
        }
        if (chapterId != 0) {
            intent.putExtra("chapter_id", String.valueOf(chapterId));
        }
        // currentPosition is an int extra, unlike the ids, which are strings.
        intent.putExtra("currentPosition", currentPosition);
        // Calling equals on the literal handles a null bookName without an exception; radio
        // launches get no reset_play extra.
        if (!"RadioStation".equals(bookName)) {
            // A chosen chapter and position replace what the service is playing.
            intent.putExtra("reset_play", "1");
        }
        start(context, intent);
    }

    /**
     * 电台播放页：channelId 频道，typeId 和 type 为频道所在分类
     */
    public static void toPlayerActivity(Context context, String bookName, int channelId, int typeId, String type, int currentPosition) {
        // Unlike the previous overload, this never sets reset_play and also passes the category as
        // the type string.
        Intent intent = new Intent(context, MyPlayerActivity.class);
        intent.putExtra("book_name", bookName);
        if (channelId != 0) {
            intent.putExtra("book_id", String.valueOf(channelId));
        }
        if (typeId != 0) {
            intent.putExtra("chapter_id", String.valueOf(typeId));
        }
        intent.putExtra("type", type);
        intent.putExtra("currentPosition", currentPosition);
        start(context, intent);
    }

    /**
     * 启动播放服务播放书籍（章节列表由调用方先写入 book_detail_content 缓存）
     *
     * @param currentPosition start offset in seconds
     * @param resetPlay       1 reload the book, 0 only when nothing is prepared yet
     */
    public static void toPlayService(Context context, int bookId, int chapterId, int position, int currentPosition, int resetPlay) {
        Intent intent = new Intent(context, PlayService.class);
        // Ids are ints here, not strings as in the activity extras.
        intent.putExtra("book_id", bookId);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("position", position);
        intent.putExtra("currentPosition", currentPosition);
        // Shares its key with the radio overload, which sends 2, so the service tells book reload,
        // book join and radio apart by this value.
        intent.putExtra("reset_play", resetPlay);
        // Uses startService, so no task flag is needed even from a non-Activity context.
        context.startService(intent);
    }

    /**
     * 启动播放服务播放电台列表，从 channelId 的频道开始
     */
    public static void toPlayService(Context context, StationBean stationBean, int channelId) {
        Intent intent = new Intent(context, PlayService.class);
        // Value 2 selects radio playback, and the station list travels whole in player_data.
        intent.putExtra("reset_play", 2);
        intent.putExtra("player_data", stationBean);
        // The channel id goes under chapter_id, the same key that books use for chapters.
        intent.putExtra("chapter_id", channelId);
        context.startService(intent);
    }

    /**
     * 批量下载；返回时（RESULT_OK）书籍详情刷新章节的下载状态
     */
    public static void toDownLoadActivity(Context context, int bookId) {
        Intent intent = new Intent(context, DownLoadActivity.class);
        intent.putExtra("book_id", bookId);
        // From a non-Activity context this opens normally and no result returns.
        startForResult(context, intent, REQUEST_DOWNLOAD);
    }

    /**
     * 下载管理；返回时（RESULT_OK）批量下载页重新读取下载状态
     *
     * @param openDownloading true opens the "下载中" tab
     */
    public static void toMyDownloadActivity(Context context, boolean openDownloading) {
        Intent intent = new Intent(context, MyDownloadListActivity.class);
        intent.putExtra(MyDownloadListActivity.OPEN_DOWNLOADING, openDownloading);
        startForResult(context, intent, REQUEST_DOWNLOAD);
    }

    /**
     * 一本已下载书籍的章节
     */
    public static void toDownLoadDetailActivity(Context context, int bookId) {
        Intent intent = new Intent(context, DownLoadDetailActivity.class);
        intent.putExtra("book_id", bookId);
        start(context, intent);
    }

    public static void toCommentDetailActivity(Context context, int bookId, int commentId) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("comment_id", commentId);
        start(context, intent);
    }

    /**
     * 标签下的书籍列表
     */
    public static void toLabelActivity(Context context, int labelId, String title) {
        Intent intent = new Intent(context, LableActivity.class);
        // The label id and title go under the fragment_type and fragment_title keys.
        intent.putExtra("fragment_type", labelId);
        intent.putExtra("fragment_title", title);
        start(context, intent);
    }

    /**
     * 分类的二级列表，用标签列表页显示该分类的书
     */
    public static void toClassificationSecondActivity(Context context, String title, int id) {
        // Argument order differs: title comes first here and the id first in toLabelActivity.
        toLabelActivity(context, id, title);
    }

    public static void toSortActivity(Context context, EditTagBean editTagBean) {
        Intent intent = new Intent(context, SortActivity.class);
        intent.putExtra("data", editTagBean);
        start(context, intent);
    }

    public static void toSignActivity(Context context, SignBean signBean) {
        Intent intent = new Intent(context, SignActivity.class);
        intent.putExtra("signIn", signBean);
        start(context, intent);
    }

    /**
     * 首页推荐栏目的完整列表，pos 为栏目
     */
    public static void toRecommendActivity(Context context, String title, int pos) {
        Intent intent = new Intent(context, RecommendActivity.class);
        intent.putExtra(RecommendActivity.TITLE, title);
        intent.putExtra(RecommendActivity.POS, pos);
        start(context, intent);
    }

    /**
     * 首页区块（area）的完整列表
     */
    public static void toRecommendActivity2(Context context, String title, int areaId) {
        // show defaults to 0.
        toRecommendActivity2(context, title, areaId, 0);
    }

    public static void toRecommendActivity2(Context context, String title, int areaId, int show) {
        Intent intent = new Intent(context, RecommendActivity2.class);
        intent.putExtra(RecommendActivity2.TITLE, title);
        intent.putExtra(RecommendActivity2.POS, areaId);
        // show is passed through unchanged; the one-argument form always sends 0.
        intent.putExtra(RecommendActivity2.SHOW, show);
        start(context, intent);
    }

    /**
     * 作者（type 1）或主播（type 2）的作品
     */
    public static void toRecommendSearchActivity(Context context, String name, int type) {
        Intent intent = new Intent(context, RecommendSearchActivity.class);
        intent.putExtra(RecommendSearchActivity.TITLE, name);
        // The author-or-anchor type goes under the POS key.
        intent.putExtra(RecommendSearchActivity.POS, type);
        start(context, intent);
    }

    /**
     * @param loginType 0 phone entry, 1 SMS code, 2 password
     */
    public static void toLoginActivity(Context context, int loginType) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("loginType", loginType);
        start(context, intent);
    }

    /**
     * 注册（0）或忘记密码（1）；注册登录成功后（RESULT_OK）登录页关闭
     */
    public static void toRegisterActivity(Context context, int isForget) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(RegisterActivity.ISFORGET, isForget);
        // From a non-Activity context no result returns, so the login screen is not closed by this
        // path.
        startForResult(context, intent, REQUEST_REGISTER);
    }

    public static void toMessageListActivity(Context context) {
        start(context, new Intent(context, MessageListActivity.class));
    }

    public static void toRadioWebViewActivity(Context context, String url) {
        Intent intent = new Intent(context, RadioWebViewActivity.class);
        intent.putExtra(RadioWebViewActivity.URL, url);
        start(context, intent);
    }

    /**
     * 网页
     */
    public static void toWebViewActivity(Context context, String url) {
        // 打包在 assets 里的页面（如注册页的服务协议）不需要网络
        toWebViewActivity(context, url, url != null && url.startsWith("file:///android_asset/"));
    }

    /**
     * @param local true for a page in assets (file:///android_asset/...), shown without network
     */
    public static void toWebViewActivity(Context context, String url, boolean local) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL, url);
        intent.putExtra(WebViewActivity.LOCAL, local);
        start(context, intent);
    }

    public static void toInviteListActivity(Context context) {
        start(context, new Intent(context, InviteListActivity.class));
    }

    public static void toInviteListHalfActivity(Context context) {
        start(context, new Intent(context, InviteListHalfActivity.class));
    }

    /**
     * 邀请好友
     */
    public static void toInviteFriendsActivity(Context context) {
        toInviteFriendsActivity(context, 0);
    }

    /**
     * @param type 0 default theme, 1 white theme
     */
    public static void toInviteFriendsActivity(Context context, int type) {
        Intent intent = new Intent(context, NewInviteFriendsActivity.class);
        // The theme type reuses the fragment_type key.
        intent.putExtra("fragment_type", type);
        start(context, intent);
    }

    /**
     * 收藏（type 0）
     */
    public static void toHistoryActivity(Context context) {
        // Defaults to collections.
        toHistoryActivity(context, 0);
    }

    /**
     * @param type 0 collections, 1 listening history (books and radio tabs each)
     */
    public static void toHistoryActivity(Context context, int type) {
        Intent intent = new Intent(context, HistoryActivity.class);
        intent.putExtra(HistoryActivity.TYPE, type);
        start(context, intent);
    }

    /**
     * 开通会员：充值页的会员标签
     */
    public static void toVipActivity(Context context) {
        Intent intent = new Intent(context, MoneyActivity.class);
        // typeId 0 picks the membership tab and 1 the coin tab of the same MoneyActivity; vip_act
        // is copied from the stored preference, or 0 when it is unset.
        intent.putExtra("typeId", 0);
        intent.putExtra("vip_act", PreferenceHelper.getInt("vip_act", 0));
        start(context, intent);
    }

    /**
     * 充值听币：充值页的听币标签
     */
    public static void toRechargeActivity(Context context) {
        toRechargeActivity(context, false);
    }

    /**
     * @param isPlayActivity true when opened from the player (buying a chapter)
     */
    public static void toRechargeActivity(Context context, boolean isPlayActivity) {
        Intent intent = new Intent(context, MoneyActivity.class);
        intent.putExtra("typeId", 1);
        intent.putExtra("vip_act", PreferenceHelper.getInt("vip_act", 0));
        // Only the recharge path sends this flag; toVipActivity leaves it out.
        intent.putExtra("is_playActivity", isPlayActivity);
        start(context, intent);
    }

    public static void toAboutActivity(Context context) {
        start(context, new Intent(context, AboutActivity.class));
    }

    /**
     * 绑定手机号
     *
     * @param type 1 after a WeChat/QQ login (token kept in token2)
     */
    public static void toBindPhoneActivity(Context context, int type) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        // The type is passed unchanged under the key BindPhoneActivity defines.
        intent.putExtra(BindPhoneActivity.TYPE, type);
        start(context, intent);
    }
}
