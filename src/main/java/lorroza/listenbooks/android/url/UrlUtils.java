/*
 * Holds the server base addresses and endpoint names as static string constants grouped by
 * feature, with values only and no behaviour. Most endpoint values are bare paths with no leading
 * slash, while REQUEST_INTERFACE ends in a slash, so joining the two forms a full address. Fields
 * without final can be reassigned at runtime, so where they are read their value depends on any
 * earlier assignment; the final ones cannot change.
 */
package lorroza.listenbooks.android.url;

public class UrlUtils {
    /**
     * As static final booleans these are compile-time constants, so any branch on them is fixed
     * when the app is built, not at runtime.
     */
    public static final boolean IS_DEV = true;
    public static final boolean OFF_LINE = false;


    /**
     * A full base with scheme and trailing slash; the two fields below are bare host names with
     * neither, so an endpoint cannot be appended to them the same way.
     */
    public static String REQUEST_INTERFACE = "https://service.example/";
    public static String REQUEST_INTERFACE_CENTER = "service.example";
    public static String REQUEST_INTERFACE_TWO = "static.example";


    /**
     * Ends in "type=", so a value has to be appended before the request is complete.
     */
    public static String APP_CHECK_UPDATE_URL = "server_version?type=";
    public static final String SERVER_APPEXTINFO = "server_appextinfo";
    public static final String SERVER_CHECK = "server_check"; //检测版本
    public static final String TRACK_ERROR = "track_error"; //上传错误日志
    public static final String MISSION_INTEGRAL = "voicedintegral_index"; //任务中心界面
    /**
     * Reassignable, unlike SERVER_CHECK and the other final names just above.
     */
    public static String VOICED_INDEX = "voiced_index";//主页
    public static String VOICED_GETHOTWORDS = "voiced_getHotWords";// 热词
    public static String VOICED_SEARCH = "voiced_search";//搜索接口
    public static final String VOICED_LISTS = "voiced_lists";//小说详情
    public static final String VOICED_RADIOLIST = "voiced_radioListv1";//主播列表
    public static final String VOICED_RADIOINDEX = "voiced_radioIndexV1";//主播详情
    public static final String VOICEDRADIO_GETHISTORYLIST = "voicedradio_getHistoryList";//主播播放历史
    public static final String VOICEDUSER_EDITTAG = "voiceduser_editTag";//保存标签
    public static final String VOICEDRADIO_DELHISTORY = "voicedradio_delHistory";//清除主播播放历史

    public static String VOICED_ADDHISTORY = "voiced_addHistory";//添加历史播放

    /**
     * These constant names are short codes that do not match their paths, so go by the value when
     * matching a server endpoint.
     */
    public static String INDEX_TIM = "voiced_recentUpdate";//最新更新
    public static String INDEX_LZ = "voiced_newestSerialize";//新晋连载
    public static String INDEX_YS = "voiced_hothotNovel";// 热门精品
    public static String INDEX_PS = "voiced_hotStorytelling";//热门口播



    public static final String VOICEDCOMMENT_GETLIST = "voicedcomment_getList";//评论列表
    public static final String VOICED_RANK = "voiced_rank";//排行
    public static final String VOICEDCOMMENT_DETAIL = "voicedcomment_detail";//评论详情
    public static final String VOICEDCOMMENT_ADD = "voicedcomment_add";//添加评论
    public static String VOICED_RECOMMEND = "voiced_recommend";//猜你喜欢图文详情
    public static String VOICED_ADDSEARCHHISTORY = "voiced_addSearchHistory";//添加搜索历史

    public static String VOICED_GETHISTORY = "voiced_getHistory";//我的历史记录

    public static String VOICED_DELSEARCHHISTORY = "voiced_delSearchHistory";//清除搜索历史记录

    /**
     * A complete address rather than a relative path; it holds the same value as weixin_login
     * below.
     */
    public static String huaxi = "https://web.example/";
    public static String weixin_login = "https://web.example/";//微信
    public static String UP_File = "upload_upfile";//上传书籍文件
    public static String UPIMG = "upload";
    public static String PAY_PRODUCT = "pay_product";//充值接口


    public static String VOICEDAREAITEM_GETLIST = "voicedareaitem_getList";
    public static String NOVEL_CATALOGUE = "voiced_content";//小说目录
    public static String LIST = "voicedcategory_lists";//所有
    public static String LIST_OVER = "voicedcategory_finish"; //完结
    public static String LIST_NEW = "voicedcategory_newest"; //最新
    public static String LIST_SERIALIZATION = "voicedcategory_serialize";//连载
    public static String LIST_HOT = "voicedcategory_hot";//热门
    /**
     * From here to the end of the class every constant is final; all the reassignable ones come
     * before this line.
     */
    public static final String VOICEDUSER_INDEX = "voiceduser_index";//获取积分,读书币，记录

    public static final String VOICEDUSER_INVITEQRCODE = "voiceduser_inviteQRcode"; //邀请二维码


    //-----------------------------------------支付模块
    public static final String PAY_ORDERQUERY = "pay_orderquery";//订单查询
    public static final String PAYV2_APPWECHAT = "payv2_appwechat";//微信支付
    public static final String PAYV2_APPALIPAY = "payv2_appalipay";//支付宝支付

    //-----------------------------------------用户模块/
    public static final String USER_AVATAR = "user_avatar";//修改头像
    public static final String USER_MOBILE = "user_mobile";//绑定修改手机号
    /**
     * Already carries a query with "?format=html", so any further parameter must be joined with
     * "&", not "?".
     */
    public static final String USER_UNREGISTER = "user_unregister?format=html";//注销
    public static final String USER_INFO = "user_info";//获取用户信息


    //-----------------------------------------资源上传模块
    public static final String UPLOAD_ICON = "upload_icon";//上传图片
    public static final String UPLOADFILE_CREATE = "uploadfile_create";//上传各种文件

    /**
     * Same "?format=html" suffix as USER_UNREGISTER, with the same rule for adding parameters.
     */
    public static final String VOICEDUSER_GETCHARGELOGLIST = "voiceduser_getChargeLogList?format=html";//充值记录界面



    public static final String PUSH_GET = "push_token";//推送token


    //登录模块
    public static final String LOGIN_QQ = "login_qq";//QQ登录
    public static final String LOGIN_WECHAT = "login_wechat";//微信登录
    public static final String LOGIN_ACCOUNT = "login_account";//账号登录
    public static final String LOGIN_LOGOUT = "login_logout";//退出登录
    public static final String LOGIN_MOBILE = "login_mobile";//手机登录
    public static final String LOGIN_REGISTER = "login_register";//注册
    public static final String LOGIN_FORGOTPASSWORD = "login_forgotpassword";//忘记密码

    //个人中心
    public static final String VOICEDUSER_PAYLIST = "voiceduser_payList";//充值套餐
    public static final String VOICEDUSER_PAY = "voiceduser_pay";//充值
    public static final String VOICEDUSER_TRADE = "voiceduser_trade";
    /**
     * The constant's prefix is VOICED_ but its value starts with "voiceduser_", so search by
     * value.
     */
    public static final String VOICED_COMPLETECOMMENTTASK = "voiceduser_completeCommentTask";
    public static final String VOICED_ADDCOLLECT = "voiced_addCollect"; //加入收藏
    public static final String VOICED_DELCOLLECT = "voiced_delCollect"; //取消收藏
    public static final String VOICED_GETCOLLECT = "voiced_getCollect"; //获取收藏
    public static final String VOICED_SUBSCRIBEDYNAMIC = "voiced_subscribeDynamic";//我的订阅
    public static final String VOICED_SETTOPCOLLECT = "voiced_setTopCollect"; //置顶收藏

    /**
     * Lower-case names identical to their values, unlike the upper-case convention used elsewhere.
     */
    public static final String voicedcomment_support = "voicedcomment_support"; //点赞
    public static final String voicedcomment_cancelSupport = "voicedcomment_cancelSupport"; //取消点赞

    public static final String VOICEDUSER_SIGNIN = "voiceduser_signIn"; //签到
    public static final String VOICEDUSER_SIGNINRULE = "voiceduser_signinrule"; //签到规则
    public static final String VOICEDINTEGRAL_GETLISTENINTEGRAL = "voicedintegral_getListenIntegral"; //获取听书赚币任务列表
    public static final String VOICEDINTEGRAL_GETTASKINTEGRAL = "voicedintegral_getTaskIntegral";//获取普通任务列表
    public static final String VOICEDINTEGRAL_EXCHANGEVIP = "voicedintegral_exchangeVip";//积分兑换vip

    /**
     * A separate path from VOICED_SETTOPCOLLECT; the two values differ only in their
     * "voicedradio_" and "voiced_" prefixes.
     */
    public static final String VOICEDRADIO_SETTOPCOLLECT = "voicedradio_setTopCollect"; //置顶收藏
    public static final String VOICEDRADIO_CHECKCHANNELCOLLECT = "voicedradio_checkChannelCollect";//查看收藏
    public static final String VOICEDUSER_INVITELIST = "voiceduser_inviteList";//获取已邀请用户接口
    public static final String VOICED_INVITEUSE = "voiced_inviteuse"; //领取邀请奖励接口
    public static final String VOICED_INVITE = "voiced_invite";//邀请码验证接口

    public static final String VOICEDUSER_POINTS = "voiceduser_points";//积分
    public static final String VOICEDBOOK_SUBSCRIBE = "voicedbook_subscribe"; //书籍订阅接口
    /**
     * Ends in "&book_id=" after an existing "?format=html", so the book id is appended directly.
     */
    public static final String VOICEDBOOK_SHARE = "voicedbook_share?format=html&book_id=";//书籍分享
    public static final String VOICEDUSER_OPINION = "voiceduser_opinion"; //查看意见
    public static final String VOICED_DELHISTORY = "voiced_delHistory";//删除历史播放记录
    public static final String VOICEDUSER_ADDOPINION = "voiceduser_addopinion";//添加意见
    public static final String VOICEDRADIO_GETCOLLECTLIST = "voicedradio_getCollectList";//主播收藏列表


    public static final String VOICEDUSER_EDIT = "voiceduser_edit";//修改昵称,邮箱,生日,简介
    public static final String VOICEDDRIFTBOTTL_GETRANDOMCONTENT = "voiceddriftbottl_getRandomContent";//投放/捡到漂流瓶
    public static final String VOICEDMSG_DETAIL = "voicedmsg_detail"; //消息详情

    public static final String VOICEDRADIO_ADDCOLLECT = "voicedradio_addCollect"; //主播加入收藏
    public static final String VOICEDRADIO_DELCOLLECT = "voicedradio_delCollect"; //主播取消收藏

    public static final String VOICEDMSG_READALL = "voicedmsg_readAll";//查看全部消息

    /**
     * One of three paths here sharing the "voicedmsg_" prefix, with VOICEDMSG_DETAIL and
     * VOICEDMSG_READALL.
     */
    public static final String VOICEDMSG_GETLIST = "voicedmsg_getList";//获取消息

    public static final String VOICEDUSER_SCORELOG = "voiceduser_scorelog";//积分记录

}
