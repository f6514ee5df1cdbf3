/*
 * Tests work through the settings screen and the web pages that carry signed headers. settings()
 * opens settings from the Me screen, and tap() clicks a view and returns the next Intent it
 * started. fetch() replays a page request with given headers against the local server, so the page
 * content can be checked even though the web view does no real loading. The first test covers the
 * switches, cache clearing, store link, copy, legal pages online and offline, about and profile;
 * the second covers the points-rules dialog and the score-log page.
 */
package lorroza.listenbooks.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.AboutActivity;
import lorroza.listenbooks.android.activity.EditProfileActivity;
import lorroza.listenbooks.android.activity.WebViewActivity;
import lorroza.listenbooks.android.me.MeScreen;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.server.Server;

/** Settings (switches, cache, rate, copy, legal documents, about, profile) and the web pages with signed headers. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private Server server;
    private String token;
    private Application app;
    private MeScreen screen;

    @Before
    public void setUp() {
        server = AppHost.server();
        token = AppHost.login("13800000000", "123456");
        app = RuntimeEnvironment.getApplication();
    }

    private Activity settings() {
        screen = MeScreen.open();
        return screen.open(R.id.meSetting);
    }

    private static Intent tap(Activity a, int id) {
        // tap() returns null when the click starts nothing, because getNextStartedActivity returns
        // null on an empty queue.
        a.findViewById(id).performClick();
        AppHost.pass(100);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Fetches a page from the stand-in with the headers the web view was given. */
    private static String fetch(String url, Map<String, String> headers) throws Exception {
        // Headers are copied as request properties so the server sees the same token and sign the
        // web view was given.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> h : headers.entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        // The \A delimiter makes next() return the whole body as one token; an empty body makes it
        // throw instead.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    @Test
    public void settingsKeepTheSwitchesClearTheCacheAndOpenEachPage() throws Exception {
        File junk = new File(app.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // 4096 zero bytes in the cache directory give the clear step a file to delete and
            // change the size label.
            out.write(new byte[4096]);
        }
        Activity setting = settings();

        CheckBox lock = setting.findViewById(R.id.open_lockScreen);
        assertTrue(lock.isChecked());
        lock.setChecked(false);
        // The default passed is true, so reading false proves that unchecking stored the value
        // straight away.
        assertFalse(PreferenceHelper.getBoolean("open_lock_screen", true));
        CheckBox subscribe = setting.findViewById(R.id.open_subscribe);
        subscribe.setChecked(false);
        // Unchecking subscribe opens a confirmation dialog; cancel puts the check back and the
        // stored value stays true.
        AppHost.dialog().findViewById(R.id.cancle).performClick();
        assertTrue(subscribe.isChecked());
        assertTrue(PreferenceHelper.getBoolean("is_subscribe", false));
        subscribe.setChecked(false);
        // Confirming with the subscribe button keeps the box unchecked and stores false; each
        // default read here is the opposite of the expected value.
        AppHost.dialog().findViewById(R.id.subscribe).performClick();
        assertFalse(subscribe.isChecked());
        assertFalse(PreferenceHelper.getBoolean("is_subscribe", true));

        TextView cache = setting.findViewById(R.id.cache);
        String before = cache.getText().toString();
        setting.findViewById(R.id.clearCache).performClick();
        assertFalse(junk.exists());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        // Only a change in the label is checked, not the text it shows.
        assertNotEquals(before, cache.getText().toString());

        assertEquals("market://details?id=lorroza.listenbooks.android", tap(setting, R.id.commentLayout).getDataString());
        setting.findViewById(R.id.weChat).performClick();
        // The weChat row copies an account name to the clipboard and shows a toast.
        assertEquals("lorroza_listenbooks", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals(AboutActivity.class.getName(), tap(setting, R.id.aboutLayout).getComponent().getClassName());
        assertEquals(EditProfileActivity.class.getName(), tap(setting, R.id.userInfo).getComponent().getClassName());
        assertTrue(((TextView) setting.findViewById(R.id.version)).getText().toString().equals("当前版本V1.0.0"));

        String online = tap(setting, R.id.privacyLayout).getStringExtra(WebViewActivity.URL);
        assertTrue(online, online.endsWith("privacy_policy?package=lorroza.listenbooks.android"));
        // The privacy page is fetched with no headers, so it must not need a signature.
        assertTrue(fetch(server.baseUrl() + "privacy_policy?package=lorroza.listenbooks.android", java.util.Collections.emptyMap()).contains("隐私政策"));
        // Clearing the active network makes the device look offline, and the service agreement
        // then opens from the bundled asset instead of the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent offline = tap(setting, R.id.serviceLayout);
        assertEquals("file:///android_asset/service_agreement.html", offline.getStringExtra(WebViewActivity.URL));
        Activity page = AppHost.start(offline);
        // The web view loaded the asset URL it was given.
        assertEquals("file:///android_asset/service_agreement.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void webPagesLoadFromTheStandInWithTheSignedHeaders() throws Exception {
        screen = MeScreen.open();
        // Tapping the points shows a dialog whose web view loads a server page with token and sign
        // headers added.
        screen.main.findViewById(R.id.userIntegral).performClick();
        AppHost.pass(100);
        WebView rules = AppHost.dialog().findViewById(R.id.webView);
        assertEquals(server.baseUrl() + "voiced_inviteuse", shadowOf(rules).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(rules).getLastAdditionalHttpHeaders();
        assertEquals(token, headers.get("token"));
        assertTrue(headers.containsKey("sign"));
        // Replaying the request with those headers must return the rules page.
        assertTrue(fetch(shadowOf(rules).getLastLoadedUrl(), headers).contains("积分规则"));
        AppHost.dialog().dismiss();

        Activity missions = screen.open(R.id.taskLayout);
        // The task screen's title right text opens the score log in a new web page.
        Activity log = AppHost.start(tap(missions, R.id.title_rightText));
        WebView page = log.findViewById(R.id.webView);
        assertEquals(server.baseUrl() + "voiceduser_scorelog", shadowOf(page).getLastLoadedUrl());
        headers = shadowOf(page).getLastAdditionalHttpHeaders();
        assertEquals(token, headers.get("token"));
        String html = fetch(shadowOf(page).getLastLoadedUrl(), headers);
        // The score log comes back signed for this account, with its current score.
        assertTrue(html, html.contains("积分记录") && html.contains("当前积分：200"));
    }
}
