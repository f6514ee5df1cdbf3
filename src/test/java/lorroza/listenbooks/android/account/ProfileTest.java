/*
 * Drives the profile screen under Robolectric: each test logs in, opens the Me tab through
 * Screens, waits for the account's nickname, then taps the avatar to follow into the profile
 * activity. From there it works the edit dialogs and checks two things: the requests the Server
 * recorded and the text the screen shows afterwards. Screens.reply follows each confirming tap, so
 * the request for that action is logged and its reply applied before anything is asserted.
 * tearDown destroys every screen Screens started, so no activity outlives its test.
 */
package lorroza.listenbooks.android.account;

import static lorroza.listenbooks.android.account.Screens.dialog;
import static lorroza.listenbooks.android.account.Screens.me;
import static lorroza.listenbooks.android.account.Screens.tap;
import static lorroza.listenbooks.android.account.Screens.text;
import static lorroza.listenbooks.android.account.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.SelectCityActivity;
import lorroza.listenbooks.server.Server;

/** Editing the profile, changing the phone, choosing a city. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Shared with Screens, whose reply waits on this same request log; the tests then read that
     * log to check what was sent.
     */
    private Server server;
    private Screens screens;
    /**
     * Set by profile() and kept so a test can bring the stopped main screen back with screens.back
     * once the profile closes.
     */
    private Activity main;

    @Before
    public void setUp() {
        // The Screens constructor clears UserInfo.userInfo and sets the privacy preference, so it
        // must run before the login below or it would undo the logged-in state.
        server = AppHost.server();
        screens = new Screens(server);
        AppHost.login("13800000000", "123456");
    }

    @After
    public void tearDown() {
        // Destroys the started screens newest first, skipping any already destroyed.
        screens.destroyAll();
    }

    /** The profile page, opened from the Me tab's avatar. */
    private Activity profile() {
        main = screens.meTab();
        // Waits up to 5000 ms until the Me tab shows the logged-in account's nickname, so the
        // avatar tap acts on a loaded tab.
        AppHost.idleUntil(() -> "听友8000".equals(text(me(main), R.id.userName)), 5000);
        tap(me(main), R.id.userHead);
        // follow stops main and starts the activity the tap asked for; it returns null when
        // nothing was asked for, and the first lookup on that result then fails.
        return screens.follow(main);
    }

    /** Types into the dialog's field and taps its confirm button. */
    private void edit(String value, String action) {
        ((EditText) dialog().findViewById(R.id.editText)).setText(value);
        // The view with id editName is the dialog's confirm button; reply then waits for the given
        // action's request and its response.
        dialog().findViewById(R.id.editName).performClick();
        screens.reply(action);
    }

    @Test
    public void fieldsAreSavedAndShownAgain() {
        Activity edit = profile();
        // Before any edit the profile shows the account's stored gender and city.
        assertEquals("男", text(edit, R.id.userSexText));
        assertEquals("浙江省 杭州市", text(edit, R.id.userCityText));
        tap(edit, R.id.userName);
        edit("夜读人", "voiceduser_edit");
        tap(edit, R.id.userSex);
        dialog().findViewById(R.id.woman).performClick();
        screens.reply("voiceduser_edit");
        tap(edit, R.id.userBirth);
        // The date picker opens on the stored birth year, 1990.
        assertEquals(1990, ((DatePicker) dialog().findViewById(R.id.datePicket)).getYear());
        ((DatePicker) dialog().findViewById(R.id.datePicket)).updateDate(2000, 1, 29);
        // updateDate takes a zero-based month, so (2000, 1, 29) is 29 February 2000, which the
        // request and the label write as 2000-2-29.
        dialog().findViewById(R.id.editBirthday).performClick();
        screens.reply("voiceduser_edit");
        tap(edit, R.id.userQQ);
        edit("12345678", "voiceduser_edit");
        tap(edit, R.id.userWeChat);
        edit("wx_reader", "voiceduser_edit");
        // containsAll ignores order and other entries, so each edit only has to appear somewhere
        // in the log; tapping woman sends gender=2.
        assertTrue(server.requests().containsAll(Arrays.asList("voiceduser_edit?nick_name=夜读人", "voiceduser_edit?gender=2",
                "voiceduser_edit?birthday=2000-2-29", "voiceduser_edit?qq=12345678", "voiceduser_edit?wechat=wx_reader")));
        assertEquals("夜读人", text(edit, R.id.userNameText));
        assertEquals("女", text(edit, R.id.userSexText));
        assertEquals("2000-2-29", text(edit, R.id.userBirthText));
        assertEquals("12345678", text(edit, R.id.userQQText));
        assertEquals("wx_reader", text(edit, R.id.userWeChatText));
        // Leaving the profile alone does not resume main, which follow had stopped; back restarts
        // and resumes it, and the Me tab is then expected to show the new nickname.
        edit.findViewById(R.id.title_leftIco).performClick();
        screens.back(main);
        AppHost.idleUntil(() -> "夜读人".equals(text(me(main), R.id.userName)), 5000);
        assertEquals("夜读人", text(me(main), R.id.userName));
    }

    @Test
    public void aTooLongNicknameShowsTheServersMessage() {
        Activity edit = profile();
        tap(edit, R.id.userName);
        // Kept so the same dialog can still be checked after the typing, the toast and the reply.
        Dialog nickname = AppHost.dialog();
        // The confirm button is disabled before anything has been typed.
        assertFalse(dialog().findViewById(R.id.editName).isEnabled());
        // Seventeen characters, one over the 1-16 range the server's message gives; the server's
        // reply, not the dialog, rejects it.
        edit("一二三四五六七八九十一二三四五六七", "voiceduser_edit");
        assertEquals("昵称长度需为1-16个字", toast());
        // After the rejection the dialog stays open and the profile keeps the old nickname.
        assertTrue(nickname.isShowing());
        assertEquals("听友8000", text(edit, R.id.userNameText));
    }

    @Test
    public void avatarFromThePickerIsUploaded() throws Exception {
        Activity edit = profile();
        tap(edit, R.id.userHead);
        Dialog choose = AppHost.dialog();
        // The photo option starts the picture selector for a result; the test reads that start
        // instead of running the selector.
        choose.findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        // The request code the profile used; receiveResult below answers that same intent so the
        // profile's result handler takes it.
        assertEquals(188, picker.requestCode);
        // An eight-byte file in the cache directory; its size is what the upload request later
        // reports.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        LocalMedia media = new LocalMedia();
        media.setPath(image.getPath());
        // The compress path names the same file, so whichever path the profile reads, the uploaded
        // bytes are these eight.
        media.setCompressed(true);
        media.setCompressPath(image.getPath());
        // PictureSelector.putIntentResult packs the media list into a result intent as the
        // selector itself returns it.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        screens.reply("user_avatar");
        // The upload is logged under the name 1.jpg, not the picked file's name.
        assertTrue(server.requests().contains("user_avatar?app=1&imgfile=<file 1.jpg, 8 bytes>&name=1.jpg"));
        assertEquals("修改成功", toast());
        assertFalse(choose.isShowing());
    }

    @Test
    public void phoneIsChangedWithACode() {
        Activity edit = profile();
        tap(edit, R.id.userPhone);
        Dialog dialog = AppHost.dialog();
        EditText number = (EditText) dialog.findViewById(R.id.editText);
        // Appends one character at a time, as a keyboard would, so the field's 3-4-4 grouping runs
        // after each step: 13700000004 is shown as 137 0000 0004.
        for (char c : "13700000004".toCharArray()) {
            number.append(String.valueOf(c));
        }
        assertEquals("137 0000 0004", number.getText().toString());
        dialog.findViewById(R.id.editName).performClick();
        screens.reply("user_mobile");
        // The request carries the digits without spaces and an empty captcha, with
        // u_action=captcha asking for a code to be sent.
        assertTrue(server.requests().contains("user_mobile?captcha=&mobile=13700000004&u_action=captcha"));
        // Once the code request is answered, the code row becomes visible in the same dialog.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.codeLayout).getVisibility());
        EditText code = (EditText) dialog.findViewById(R.id.editCode);
        // Picks a code sure to differ from the last one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        code.setText("000000".equals(server.lastSmsCode("13700000004")) ? "111111" : "000000");
        screens.reply("voiceduser_edit");
        assertEquals("验证码错误或已过期", toast());
        // The real code is accepted; the dialog closes and the profile shows the number without
        // spaces.
        code.setText(server.lastSmsCode("13700000004"));
        screens.reply("voiceduser_edit");
        assertFalse(dialog.isShowing());
        assertEquals("13700000004", text(edit, R.id.userPhoneText));
    }

    @Test
    public void cityIsChosenProvinceThenCity() {
        Activity edit = profile();
        tap(edit, R.id.userCity);
        Activity cities = screens.follow(edit);
        assertTrue(cities instanceof SelectCityActivity);
        // Gives the province list 300 ms to load before tapping a province by its text.
        AppHost.pass(300);
        tap(cities.getWindow().getDecorView(), "广东省");
        AppHost.pass(300);
        // The cities of the chosen province are offered in a dialog over the city screen.
        tap(dialog(), "广州市");
        screens.reply("voiceduser_edit");
        // Both names are sent as the city and province ids.
        assertTrue(server.requests().contains("voiceduser_edit?city_id=广州市&province_id=广东省"));
        assertTrue(cities.isFinishing());
        assertEquals("广东省 广州市", text(edit, R.id.userCityText));
    }
}
