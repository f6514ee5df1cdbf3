package lorroza.listenbooks.android.me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MainActivity;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.fragment.mainfragment.NewMeFragment;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;

/** The main screen opened on its 我的 tab, where the Me, mission, invite, message and settings jobs start. */
public final class MeScreen {

    public final Activity main;
    public final NewMeFragment me;

    private MeScreen(Activity main, NewMeFragment me) {
        this.main = main;
        this.me = me;
    }

    /** Starts MainActivity and taps 我的; with a stored token, waits until voiceduser_index has filled UserInfo. */
    public static MeScreen open() {
        // Set before the start, so MainActivity starts with the privacy agreement already given.
        PreferenceHelper.putBoolean("agreePrivacyProtocol", true);
        // Clears the shared UserInfo, so a user_id left by an earlier open cannot pass the wait
        // below.
        UserInfo.getInstance().exit();
        Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppHost.pass(500);
        main.findViewById(R.id.my_layout).performClick();
        // The wait applies only with a stored token; logged out, user_id stays 0 and the wait
        // would time out.
        if (PreferenceHelper.getString("token", "").length() > 0) {
            assertTrue(AppHost.idleUntil(() -> UserInfo.getInstance().getUser_id() != 0, 8000));
        }
        AppHost.pass(300);
        // Empties the queue of started intents, so tap() sees only what its own tap opened.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the permission request of MainActivity.initData
        }
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof NewMeFragment) {
                return new MeScreen(main, (NewMeFragment) f);
            }
        }
        // Thrown when the 我的 tab's fragment never attached.
        throw new AssertionError("no Me tab");
    }

    /** Taps the view with this id and returns what it asked to open, if anything. */
    public Intent tap(int id) {
        main.findViewById(id).performClick();
        AppHost.pass(200);
        // Null when the tap opened nothing, as the coupon entry does.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps and starts the screen the tap opens. */
    public Activity open(int id) {
        return AppHost.start(tap(id));
    }

    /** A GET to the stand-in as another device of the user with this token would send it. */
    public static String call(String token, String action) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(UrlUtils.REQUEST_INTERFACE + action).openConnection();
        c.setRequestProperty("token", token);
        // The "\\A" delimiter makes the whole body one token; an empty body makes next() throw
        // NoSuchElementException.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }
}
