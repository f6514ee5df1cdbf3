/*
 * Tests cover the update check on server_version, using Robolectric's package info to set the
 * installed version name. If the installed version is older than the server's, opening the Me
 * screen offers an update, sets UserInfo's version flag and shows new-version dots. Accepting
 * starts UpdateAPKService with the download URL, and the test then runs the service itself. It
 * checks the progress notification, the installer Intent and that the saved file matches the
 * served bytes. With the same version installed, the check only reports that the app is up to
 * date.
 */
package lorroza.listenbooks.android.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.SettingActivity;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.me.MeScreen;
import lorroza.listenbooks.android.service.UpdateAPKService;
import lorroza.listenbooks.server.Server;

/** The update check: server_version, the new-version dots, the download with progress and the hand-over to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private Server server;
    private Application app;

    @Before
    public void setUp() {
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
        // The UserInfo singleton's flag is reset before each test, because the second test asserts
        // that it stays false.
        UserInfo.getInstance().setHaveVersion(false);
    }

    private void installed(String versionName) {
        // Overwrites versionName in the package info Robolectric keeps, which the app compares
        // with the server's version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        installed("0.9.0");
        MeScreen screen = MeScreen.open();
        // Opening the Me screen checks for updates on its own, without a tap.
        assertTrue(server.requests().contains("server_version?type=official"));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertEquals("发现新版本V1.0.0", shadowOf(offer).getTitle().toString());
        assertEquals("修复已知问题", shadowOf(offer).getMessage().toString());
        assertTrue(UserInfo.getInstance().isHaveVersion());
        // The negative button dismisses the offer without downloading, while the version flag
        // stays set.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Activity setting = screen.open(R.id.meSetting);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.version1).getVisibility());
        setting.findViewById(R.id.testVersion).performClick();
        // A manual check must show a new dialog, different from the dismissed one.
        assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer, 5000));
        assertEquals(View.VISIBLE, screen.main.findViewById(R.id.red).getVisibility());
        // Services that the main screen started are drained, so the next one read is the update
        // service.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the main screen started
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pass(100);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateAPKService.class.getName(), start.getComponent().getClassName());
        String url = start.getStringExtra("url");
        // The download URL points at the 1.0.0 package on the local server.
        assertEquals(server.baseUrl() + "app/listenbooks-1.0.0.apk", url);
        assertEquals("正在后台下载新版本", ShadowToast.getTextOfLatestToast());

        // startCommand runs with flags 0 and start id 1, as a single first start.
        Robolectric.buildService(UpdateAPKService.class, start).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 uses a custom content view to show download progress.
        assertNotNull(shadowOf(notifications).getNotification(0).contentView);
        assertTrue(AppHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is shared through a content URI with a read grant, and it is named after the
        // installed version, 0.9.0.apk.
        assertEquals("lorroza.listenbooks.android.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(install.getData().getPath().endsWith("/0.9.0.apk"));
        // Splitting with limit 3 turns "/files/a/0.9.0.apk" into "", "files" and "a/0.9.0.apk";
        // the second part chooses the base directory and the third is the path under it.
        String[] path = install.getData().getPath().split("/", 3);
        File root = "files".equals(path[1]) ? app.getFilesDir()
                : "external_files".equals(path[1]) ? app.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
        byte[] served;
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(served.length > 0);
        // The saved file must match, byte for byte, what the server serves at the same URL.
        assertArrayEquals(served, Files.readAllBytes(new File(root, path[2]).toPath()));
        // The progress notification is removed once the download has finished.
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void theInstalledVersionGetsNoOffer() {
        Activity setting = AppHost.start(new Intent(app, SettingActivity.class));
        installed("1.0.0");
        // The version is set after the screen opens but before the tap, so the manual check
        // compares 1.0.0 with the server's 1.0.0.
        setting.findViewById(R.id.testVersion).performClick();
        assertTrue(AppHost.idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(UserInfo.getInstance().isHaveVersion());
        assertEquals(View.GONE, setting.findViewById(R.id.version1).getVisibility());
    }
}
