/*
 * Robolectric tests of the invite screen, which is opened from the me tab after setUp logs in.
 * Each test waits until the invited friend 小鹿 shows on the screen. The first test shares the card,
 * which fails because WeChat is not installed, then saves it as an image and checks the file and
 * the media scan broadcast. The second test pages through the full friend list and opens the
 * half-screen list from the strip.
 */
package lorroza.listenbooks.android.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.InviteListActivity;
import lorroza.listenbooks.android.activity.InviteListHalfActivity;
import lorroza.listenbooks.server.Server;

/** The invite card (share, save) and the invited friends list. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * The server that AppHost hands out; its request log shows the invite calls the screen made.
     */
    private Server server;

    @Before
    public void setUp() {
        server = AppHost.server();
        // Every test needs a logged-in user, because the invite card and friend list belong to
        // that account.
        AppHost.login("13800000000", "123456");
    }

    /**
     * Opens the invite entry invite1 on the me screen and polls for up to 5000 ms until 小鹿
     * appears. The 500 ms pass then lets the remaining replies settle.
     */
    private Activity inviteScreen() {
        Activity invite = MeScreen.open().open(R.id.invite1);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(invite.getWindow().getDecorView()).contains("小鹿"), 5000));
        AppHost.pass(500);
        return invite;
    }

    @Test
    public void inviteCardIsSharedAndSaved() {
        Activity invite = inviteScreen();
        // The card text carries the invite code QT8000 for user 8000.
        assertTrue(AppHost.texts(invite.getWindow().getDecorView()).contains("听友8000邀请你一起听书，邀请码 QT8000"));
        assertTrue(server.requests().contains("voiceduser_inviteQRcode"));

        invite.findViewById(R.id.inviteBtn).performClick();
        // The permission result is handed straight to the activity, as if both storage permissions
        // had been granted for request code 0, and the share dialog then opens.
        invite.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppHost.pass(100);
        assertNotNull(AppHost.dialog());
        AppHost.dialog().findViewById(R.id.wechat).performClick();
        AppHost.pass(100);
        // No WeChat client is installed under Robolectric, so the share option only shows this
        // toast.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        invite.findViewById(R.id.shareLayout).performLongClick();
        AppHost.pass(100);
        // The toast reads 保存图片成功 followed by the saved file's path. Stripping that prefix gives
        // the path, and the file must not be empty.
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("保存图片成功"));
        assertTrue(new File(toast.substring("保存图片成功".length())).length() > 0);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast asks the media scanner to pick up the saved image.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void invitedFriendsAreListedPageByPage() {
        Activity invite = inviteScreen();
        invite.findViewById(R.id.inviteDetails).performClick();
        Activity list = AppHost.follow(invite);
        assertEquals(InviteListActivity.class, list.getClass());
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(list.getWindow().getDecorView()).contains("小鹿"), 5000));
        assertTrue(server.requests().contains("voiceduser_inviteList?page=1"));
        ((InviteListActivity) list).onLoadMore();
        assertTrue(AppHost.idleUntil(() -> server.requests().contains("voiceduser_inviteList?page=2"), 5000));
        AppHost.pass(300);
        // The adapter holds a single item after page 2.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.uRecyclerView)).getAdapter().getItemCount());

        RecyclerView strip = invite.findViewById(R.id.uRecyclerView);
        // The strip is measured and laid out by hand at 1000 by 300 so that the holder for
        // position 0 exists and can be clicked.
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 300);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(InviteListHalfActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }
}
