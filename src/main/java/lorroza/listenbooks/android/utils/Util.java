/*
 * Static helpers used across the app: dp/px conversion, a click throttle, analytics events, app
 * and device identifiers, number, size and version formatting, keyword highlighting, clickable
 * protocol text, a full-screen image preview, routing of links from pages and banners, comment
 * likes, and handling of an update-check reply. The span helpers all go through one private
 * builder, and protocol text opens pages through openProtocol. chechForUpdata compares the reply's
 * version with getVersionName through compareVersion and toInt. The only mutable state is
 * lastClickTime, which every caller of isFastClick shares.
 */
package lorroza.listenbooks.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.activity.SettingActivity;
import lorroza.listenbooks.android.activity.SignActivity;
import lorroza.listenbooks.android.bean.BackHomeBean;
import lorroza.listenbooks.android.bean.CommentItem;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.callback.CallBack;
import lorroza.listenbooks.android.enumeration.HaveNewVersionEnum;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.service.UpdateAPKService;
import lorroza.listenbooks.android.url.UrlUtils;

/**
 * 通用工具
 */
public class Util {
    /**
     * 上次放行的点击时间，isFastClick 使用
     */
    private static long lastClickTime;

    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 10 dp at density
        // 2.75 is 27.5 and becomes 28.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        // Rounds the same way: 100 px at density 3 is 33.33 and becomes 33.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * 距上次放行的点击已超过 delay 毫秒时返回 true（放行），否则返回 false
     */
    public static boolean isFastClick(int delay) {
        long now = System.currentTimeMillis();
        // The window is app-wide and starts at the last click that passed; a rejected click does
        // not restart it. With delay 500, clicks at 0, 300 and 600 ms pass, fail and pass.
        if (now - lastClickTime >= delay) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /**
     * 友盟自定义事件
     */
    public static void eventMethod(Context context, String eventId) {
        try {
            // Failures inside the analytics SDK are caught and printed so the caller's flow
            // carries on.
            MobclickAgent.onEvent(context, eventId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void eventMethod(Context context, String eventId, String label) {
        try {
            MobclickAgent.onEvent(context, eventId, label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 渠道名（manifest 中的 UMENG_CHANNEL）
     */
    public static String getAppMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns "" when the meta-data block or the key is missing or the lookup fails;
            // toString also covers values the manifest stores as numbers.
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersionName() {
        try {
            Context context = MyApplication.getInstance();
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Returns "" rather than null, so compareVersion can split it without a null check.
            return name == null ? "" : name;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 设备标识（请求头 sn）：首次生成后保存在偏好设置中，之后不变
     */
    public static UUID getUUid() {
        // The same key is read here and written below, so after the first call every call returns
        // the same UUID. A stored value that fails to parse is replaced by a fresh one.
        String value = PreferenceHelper.getString("device_uuid", "");
        if (!TextUtils.isEmpty(value)) {
            try {
                return UUID.fromString(value);
            } catch (Exception e) {
                // 重新生成
            }
        }
        UUID uuid = UUID.randomUUID();
        PreferenceHelper.putString("device_uuid", uuid.toString());
        return uuid;
    }

    /**
     * 设备号（请求头 imei）：新系统无法读取 IMEI，用 ANDROID_ID 代替
     */
    public static String getid() {
        try {
            String id = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null setting becomes "", and any exception also yields "", so callers always get a
            // string.
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * wlan0 的 MAC 地址，读不到时返回 "02:00:00:00:00:00"
     */
    public static String getMacAddr() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the wlan0 interface is considered. If it has no hardware address, the loop
                // stops and the fallback below is returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // %02X on a byte prints its unsigned value, so -1 becomes FF. Each byte gets a
                    // trailing colon and the last colon is removed below, so a 6-byte address
                    // gives six colon-separated pairs.
                    sb.append(String.format("%02X:", b));
                }
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            }
        } catch (Exception e) {
            // ignore
        }
        return "02:00:00:00:00:00";
    }

    /**
     * 32 位小写十六进制 MD5
     */
    public static String Md5(String text) {
        try {
            // The text is encoded as UTF-8 before hashing; a null text throws inside the try and
            // yields "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each byte in 0..255 and %02x pads it to two digits, so
                // the 16-byte digest always gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean getNetConnectState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reports false when the service, the active network or the connection is missing, or
            // when the lookup throws.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 播放次数：不足一万显示原数，否则如 "1.2万"、"3.5亿"
     */
    public static String getFloat(long num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        // "0.#" keeps at most one decimal and drops a trailing zero, and DOWN truncates instead of
        // rounding: 12,999 gives "1.2万", 10,000 gives "1万" and 99,999,999 gives "9999.9万".
        DecimalFormat format = new DecimalFormat("0.#");
        format.setRoundingMode(RoundingMode.DOWN);
        if (num < 100000000L) {
            return format.format(num / 10000.0) + "万";
        }
        return format.format(num / 100000000.0) + "亿";
    }

    /**
     * 已播百分比的数值部分，如 25.7 -> "25"
     */
    public static String myPercentDecimal(double percent) {
        // new BigDecimal(double) throws on NaN or infinity, so those return "0" first. Any other
        // value is truncated toward zero, so -3.7 gives "-3".
        if (Double.isNaN(percent) || Double.isInfinite(percent)) {
            return "0";
        }
        return new BigDecimal(percent).setScale(0, RoundingMode.DOWN).toPlainString();
    }

    /**
     * 字节数转可读大小，如 "512B"、"1.20MB"
     */
    public static String getFormatSize(double size) {
        if (size < 1024) {
            // Sizes below 1024 are shown as whole bytes, and negative sizes are shown as "0B".
            return (long) Math.max(0, size) + "B";
        }
        // Uses two decimals with DecimalFormat's default half-even rounding: 1,258,291 bytes is
        // 1228.8 KB, which is 1.1999 MB and prints "1.20MB".
        DecimalFormat format = new DecimalFormat("0.00");
        double kb = size / 1024;
        if (kb < 1024) {
            return format.format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return format.format(mb) + "MB";
        }
        return format.format(mb / 1024) + "GB";
    }

    /**
     * 手机内部存储（data 分区）的可用空间
     */
    public static String getAvailableInternalMemorySize(Context context) {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Any failure is shown as "0B" instead of throwing.
            return getFormatSize(stat.getAvailableBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return getFormatSize(0);
        }
    }

    /**
     * 文件的扩展名，如 "/a/b/1.jpg" -> "jpg"；没有扩展名时返回原字符串
     */
    public static String getExtensionName(String filename) {
        if (filename != null) {
            int dot = filename.lastIndexOf('.');
            // There must be a dot and it must not be the last character: "a/b/1.jpg" gives "jpg"
            // and "archive.tar.gz" gives "gz", while "name." or a null name is returned unchanged.
            if (dot > -1 && dot < filename.length() - 1) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * 读取 assets 中的文件（如 city.json）为字符串，失败返回 ""
     */
    public static String getLocalJson(String fileName, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // Reads the asset in 4 KB chunks into memory and decodes everything as UTF-8 at the
            // end, so a multi-byte character split across two chunks stays intact.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed on both success and failure; errors while closing are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 中国大陆手机号：1 开头的 11 位数字，第二位 3-9
     */
    public static boolean isMobileNO(String phone) {
        // matches() needs the whole string to fit the pattern, so spaces around the number or a
        // twelfth digit make it fail.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 是否全是数字
     */
    public static boolean isNumeric(String str) {
        // Requires at least one ASCII digit and nothing else, so "" and "-5" both give false.
        // getJumpUrl calls it before parsing ids.
        return str != null && str.matches("\\d+");
    }

    /**
     * 本应用中类名为 serviceName 的服务是否在运行
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Asks for as many running services as the manager will return.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            String className = info.service.getClassName();
            // Matches either the full class name or a simple name preceded by a dot, so
            // "UpdateAPKService" finds a service class of that name in any package.
            if (className.equals(serviceName) || className.endsWith("." + serviceName)) {
                return true;
            }
        }
        return false;
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when the view is null, because the view's window token is needed to
        // close the keyboard.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 把 text 中每个关键字（每处出现）设为 colorRes 颜色
     */
    public static CharSequence setTextColor(Context context, String text, int colorRes, String... keys) {
        // Applies colour only; setTextColorBold and setTextBold use the same private builder with
        // bold turned on.
        return span(context, text, colorRes, false, keys);
    }

    /**
     * 同上，关键字为列表（如搜索词拆成的单字）
     */
    public static CharSequence setTextColor(Context context, String text, int colorRes, List<String> keys) {
        // A null list is passed on as a null array, which returns the text without styling.
        return span(context, text, colorRes, false, keys == null ? null : keys.toArray(new String[0]));
    }

    /**
     * 把 text 中每个关键字设为 colorRes 颜色并加粗
     */
    public static CharSequence setTextColorBold(Context context, String text, int colorRes, String... keys) {
        return span(context, text, colorRes, true, keys);
    }

    /**
     * 把 text 中每个关键字加粗
     */
    public static CharSequence setTextBold(Context context, String text, String... keys) {
        // A colour resource of 0 tells span to skip the colour span and apply bold only.
        return span(context, text, 0, true, keys);
    }

    private static CharSequence span(Context context, String text, int colorRes, boolean bold, String... keys) {
        // Null text gives "", and null keys give the text with no spans.
        if (text == null) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (keys == null) {
            return builder;
        }
        for (String key : keys) {
            // Empty keys are skipped because indexOf("") matches at the current position every
            // time, so the search loop below would never advance.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            int start = text.indexOf(key);
            while (start >= 0) {
                int end = start + key.length();
                if (colorRes != 0) {
                    // The colour is looked up for each match. The spans are exclusive, so text
                    // inserted at a match's edges does not take the style.
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (bold) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The search resumes after the previous match, so matches never overlap: key "aa"
                // marks 0–2 and 2–4 in "aaaa", but only 0–2 in "aaa".
                start = text.indexOf(key, end);
            }
        }
        return builder;
    }

    /**
     * 给 textView 中的关键字上色
     */
    public static void getSpannableTextColor(Activity context, TextView textView, String text, String key, int colorRes) {
        // Handles a single key and applies styling only, with no click handling.
        textView.setText(setTextColor(context, text, colorRes, key));
    }

    /**
     * 协议文字：两个关键字上色并可点击，点击打开 name 对应的协议页面
     */
    public static void getSpannableTextColor(Activity context, TextView textView, String text, String key1, String key2,
                                             String name1, String name2, int colorRes) {
        // key1 pairs with name1 and key2 with name2, and each name chooses which protocol page its
        // key opens.
        setProtocolText(context, textView, text, colorRes, new String[]{key1, key2}, new String[]{name1, name2});
    }

    /**
     * 同上，三个关键字
     */
    public static void getSpannableTextColor(Activity context, TextView textView, String text, String key1, String key2, String key3,
                                             String name1, String name2, String name3, int colorRes) {
        setProtocolText(context, textView, text, colorRes, new String[]{key1, key2, key3}, new String[]{name1, name2, name3});
    }

    private static void setProtocolText(final Activity context, TextView textView, String text, int colorRes, String[] keys, String[] names) {
        if (text == null) {
            return;
        }
        final int color = ContextCompat.getColor(context, colorRes);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // keys and names are read at the same index, so names must be at least as long as keys.
        for (int i = 0; i < keys.length; i++) {
            if (TextUtils.isEmpty(keys[i])) {
                continue;
            }
            // Unlike span, only the first occurrence of each key becomes clickable, and a key that
            // is not in the text is skipped.
            int start = text.indexOf(keys[i]);
            if (start < 0) {
                continue;
            }
            final String name = names[i];
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openProtocol(context, name);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Draws the link in the given colour without the default underline.
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, start + keys[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // hides the background shown on a tap.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * 按协议名打开页面：有网络打开在线页面，否则打开 assets 中的本地页面（同设置页）
     */
    private static void openProtocol(Activity context, String name) {
        String online;
        String local;
        // A name containing "隐私" opens the privacy policy and one containing "权限" opens the
        // permission notes. Any other name, including null, opens the service agreement.
        if (name != null && name.contains("隐私")) {
            online = Constants.PRIVACY_POLICY;
            local = Constants.PRIVACY_POLICY_LOCAL;
        } else if (name != null && name.contains("权限")) {
            online = Constants.PERMISSTION_SPECIFIATION;
            local = Constants.PERMISSTION_SPECIFIATION_LOCAL;
        } else {
            online = Constants.SERVICE_AGREEMENT;
            local = Constants.SERVICE_AGREEMENT_LOCAL;
        }
        if (getNetConnectState(context)) {
            // The online address is a format pattern filled with the package name. Without a
            // network, the local page is opened with the extra true flag.
            ActivityUtil.toWebViewActivity(context, String.format(online, context.getPackageName()));
        } else {
            ActivityUtil.toWebViewActivity(context, local, true);
        }
    }

    /**
     * 点击图片全屏查看；urls 不为空时显示其中第 position 张，否则显示 url
     */
    public static void ImageClick(ImageView imageView, final String url, final List<String> urls, final int position, final Activity context) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is chosen at click time: a position outside the list falls back to
                // url, and a later change to the list is seen by the next click.
                String show = url;
                if (urls != null && position >= 0 && position < urls.size()) {
                    show = urls.get(position);
                }
                // Nothing opens for an empty address or for an activity that is already finishing.
                if (TextUtils.isEmpty(show) || context.isFinishing()) {
                    return;
                }
                // A full-screen black dialog holds a single image view, and tapping the image
                // closes the dialog.
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ImageView big = new ImageView(context);
                big.setScaleType(ImageView.ScaleType.FIT_CENTER);
                big.setBackgroundColor(Color.BLACK);
                big.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(big, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                }
                GlideUtil.loadImage(big, show);
                dialog.show();
            }
        });
    }

    /**
     * 处理页面或轮播图里的链接，返回 true 表示已处理（WebView 不再自己加载）。
     * http(s) 链接：有 webView 时交给它加载，否则在 WebViewActivity 中打开；
     * quting://?action=... 链接按 action 跳到应用内页面；其他链接不处理。
     */
    public static boolean getJumpUrl(Activity context, WebView webView, String url) {
        MLog.d("getJumpUrl", "url=" + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // When a WebView is given, plain web links are left for it to load; without one, they
            // open in WebViewActivity.
            if (webView != null) {
                return false;
            }
            ActivityUtil.toWebViewActivity(context, url);
            return true;
        }
        // The custom scheme is compared case-sensitively, unlike http and https, and any other
        // scheme returns false.
        if (!"quting".equals(scheme)) {
            return false;
        }
        String action = uri.getQueryParameter("action");
        // A quting link with no action, or with an action not listed below, is still reported as
        // handled.
        if (TextUtils.isEmpty(action)) {
            return true;
        }
        String bookId = uri.getQueryParameter("book_id");
        switch (action) {
            case "openpage":
                String page = uri.getQueryParameter("url");
                // Only targets that start with "http" are opened; anything else breaks out and
                // still returns true.
                if (TextUtils.isEmpty(page) || !page.startsWith("http")) {
                    break;
                }
                if (webView == null) {
                    ActivityUtil.toWebViewActivity(context, page);
                } else if (page.startsWith(UrlUtils.REQUEST_INTERFACE) || page.startsWith(UrlUtils.huaxi)) {
                    // 只有自己的页面才带上请求头（含 token）
                    webView.loadUrl(page, OKhttpRequest.headParmas(""));
                } else {
                    webView.loadUrl(page);
                }
                break;
            case "book_detail":
                // book_id must be all digits before it is parsed; otherwise nothing opens.
                if (isNumeric(bookId)) {
                    ActivityUtil.toBookDetailsActivity(context, bookId);
                }
                break;
            case "book_play":
                if (isNumeric(bookId)) {
                    String chapterId = uri.getQueryParameter("chapter_id");
                    // A chapter_id that is missing or not numeric becomes 0.
                    ActivityUtil.toPlayerActivity(context, "", Integer.parseInt(bookId),
                            isNumeric(chapterId) ? Integer.parseInt(chapterId) : 0, 0);
                }
                break;
            case "recharge":
                // The recharge, VIP and sign-in pages open only when AppUtils.isLogin allows it;
                // otherwise the link does nothing more.
                if (AppUtils.isLogin(context)) {
                    ActivityUtil.toRechargeActivity(context);
                }
                break;
            case "recharge_vip":
                if (AppUtils.isLogin(context)) {
                    ActivityUtil.toVipActivity(context);
                }
                break;
            case "signIn":
                if (AppUtils.isLogin(context)) {
                    ActivityUtil.toCommonActivity(context, SignActivity.class);
                }
                break;
            case "invite":
                ActivityUtil.toInviteFriendsActivity(context);
                break;
            case "setting":
                ActivityUtil.toCommonActivity(context, SettingActivity.class);
                break;
            case "index":
            case "collect":
            case "ranking":
            case "me":
                // 切换首页的标签：0 首页，1 收藏，2 发现，3 我的
                BackHomeBean backHomeBean = new BackHomeBean();
                // The nested choice falls through to 3, and at this point only "me" can reach it.
                backHomeBean.setSelectPos("index".equals(action) ? 0 : "collect".equals(action) ? 1 : "ranking".equals(action) ? 2 : 3);
                EventBus.getDefault().post(backHomeBean);
                break;
        }
        return true;
    }

    /**
     * 评论点赞/取消点赞（voicedcomment_support / voicedcomment_cancelSupport，参数 comment_id），
     * 成功后更新评论的点赞状态、点赞数和 supportView
     */
    public static void supportHttp(final TextView supportView, Object comment) {
        // Any object other than a CommentItem is ignored.
        if (!(comment instanceof CommentItem)) {
            return;
        }
        final CommentItem item = (CommentItem) comment;
        // The new state is the opposite of the current one. For example, with 5 likes and not yet
        // liked, success sets is_support to 1, the count to 6 and the text to "6", and selects the
        // view.
        final boolean support = !item.getIs_support();
        String url = support ? UrlUtils.voicedcomment_support : UrlUtils.voicedcomment_cancelSupport;
        Map<String, String> params = new HashMap<>();
        params.put("comment_id", "" + item.getId());
        // The view stays disabled until the reply arrives, so a second tap cannot send an
        // overlapping request; both callbacks enable it again.
        supportView.setEnabled(false);
        new OKhttpRequest().get(BaseResponse.class, url, url, params, new CallBack() {
            @Override
            public void success(String methodName, Object o) {
                supportView.setEnabled(true);
                // The count never drops below 0 when a like is removed.
                int num = Math.max(0, item.getSupport_num() + (support ? 1 : -1));
                item.setIs_support(support ? 1 : 0);
                item.setSupport_num(num);
                supportView.setText(num + "");
                supportView.setSelected(support);
            }

            @Override
            public void fail(String methodName, Object o) {
                // On failure the item is left unchanged, and the server message is shown only if
                // it is non-empty.
                supportView.setEnabled(true);
                if (o instanceof BaseResponse && !TextUtils.isEmpty(((BaseResponse) o).getMessage())) {
                    ToastUtil.showShort(((BaseResponse) o).getMessage());
                }
            }
        });
    }

    /**
     * 处理检查更新（server_version）的结果。回复：{code, data:{version_code, version_name, url, content}}，
     * version_name 为最新版本名，url 为安装包地址，content 为更新说明。
     * 有新版本时记到 UserInfo、发 HaveNewVersionEnum.HAVE 并弹框询问是否下载；
     * 否则发 NOT_HAVE，showLatest 为 true（设置页手动检查）时提示已是最新版本。
     */
    public static void chechForUpdata(String action, Object result, final Activity activity, boolean showLatest) {
        try {
            // The reply is parsed from its string form. When it has no "data" object, the same
            // fields are read from the top level.
            JSONObject json = new JSONObject(String.valueOf(result));
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                data = json;
            }
            String version = data.optString("version_name");
            final String url = data.optString("url");
            // An update needs a non-empty url and a strictly higher version name; an empty
            // version_name counts as older, so it never triggers an update.
            if (!TextUtils.isEmpty(url) && compareVersion(version, getVersionName()) > 0) {
                UserInfo.getInstance().setHaveVersion(true);
                EventBus.getDefault().post(HaveNewVersionEnum.HAVE);
                // The flag and the event are sent even when there is no live activity to show the
                // dialog on.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                String content = data.optString("content");
                new AlertDialog.Builder(activity)
                        .setTitle("发现新版本V" + version)
                        .setMessage(TextUtils.isEmpty(content) ? "是否立即更新？" : content)
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The download runs in UpdateAPKService, which receives the
                                // package address as the "url" extra.
                                Intent intent = new Intent(activity, UpdateAPKService.class);
                                intent.putExtra("url", url);
                                activity.startService(intent);
                                ToastUtil.showShort("正在后台下载新版本");
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("以后再说", null)
                        .create().show();
            } else {
                UserInfo.getInstance().setHaveVersion(false);
                EventBus.getDefault().post(HaveNewVersionEnum.NOT_HAVE);
                if (showLatest) {
                    ToastUtil.showShort("已是最新版本");
                }
            }
        } catch (Exception e) {
            // Malformed JSON ends here, without setting the flag or posting any event.
            e.printStackTrace();
        }
    }

    /**
     * 按 "." 分段逐段比较版本名的数字，a 新返回正数，相同返回 0
     */
    private static int compareVersion(String a, String b) {
        // An empty candidate version always counts as older.
        if (TextUtils.isEmpty(a)) {
            return -1;
        }
        String[] pa = a.split("\\.");
        String[] pb = (b == null ? "" : b).split("\\.");
        // A segment missing on one side counts as 0, so "2.0" equals "2". Comparing "1.10.0" with
        // "1.9" compares 10 with 9 and returns 1.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? toInt(pa[i]) : 0;
            int vb = i < pb.length ? toInt(pb[i]) : 0;
            if (va != vb) {
                return va - vb;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        // Non-digits are stripped before parsing, so "3-beta" counts as 3. A segment with no
        // digits counts as 0, and so does a number too large for an int.
        String digits = s.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
