package lorroza.listenbooks.android.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MainActivity;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.fragment.mainfragment.NewMeFragment;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.server.Server;

/**
 * The account tests' screens: activities started as AppHost starts them, but with their controllers
 * kept, so the one underneath is paused and resumed as the system would, and every screen is
 * destroyed after the test (their EventBus registrations would outlive it).
 */
final class Screens {

    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
    private final Server server;

    Screens(Server server) {
        this.server = server;
        // Every test starts with the privacy flag set and no user left from an earlier test.
        PreferenceHelper.putBoolean("agreePrivacyProtocol", true);
        UserInfo.userInfo = null;
    }

    /** Lets the next request of that action reach the stand-in and its reply land. */
    void reply(String action) {
        // Only requests made after this call count, so an earlier one for the same action cannot
        // end the wait. A request that never comes costs the full 5 s. The extra 500 ms lets its
        // reply be handled.
        int before = server.requests().size();
        AppHost.idleUntil(() -> server.requests().subList(before, server.requests().size()).stream().anyMatch(q -> q.startsWith(action)), 5000);
        AppHost.pass(500);
    }

    Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity to resumed. The controller is kept so follow, back and
            // destroyAll can drive it later.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            open.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    Activity start(Class<? extends Activity> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The main screen on its Me tab. */
    Activity meTab() {
        Activity main = start(MainActivity.class);
        main.findViewById(R.id.my_layout).performClick();
        AppHost.pass(500);
        return main;
    }

    /** The Me tab's own views (other tabs reuse some of its ids). */
    static View me(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof NewMeFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    /** Starts what the activity asked for, stopping it meanwhile; null when it asked for nothing. */
    Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // An intent without a component names no class to build.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        // The current screen is paused and stopped before the next one is set up.
        controller(from).pause().stop();
        return start(next);
    }

    /** Brings a stopped screen back to the front, as when the ones above it have closed. */
    void back(Activity to) {
        // The screen was stopped by follow, hence restart before resume.
        controller(to).restart().resume();
        AppHost.pass(500);
    }

    void destroyAll() {
        // Screens are destroyed topmost first, the reverse of starting order.
        for (int i = open.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = open.get(i);
            if (c.get().isDestroyed()) {
                continue;
            }
            // pause and stop throw when the activity is not in a state for them. Destroy still
            // runs either way.
            try {
                c.pause();
            } catch (RuntimeException e) {
                // not resumed
            }
            try {
                c.stop();
            } catch (RuntimeException e) {
                // not started
            }
            c.destroy();
        }
        open.clear();
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : open) {
            // Matches by identity. Activities not started through start() throw.
            if (c.get() == a) {
                return c;
            }
        }
        throw new IllegalArgumentException("not started here: " + a);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        tap(a.getWindow().getDecorView(), id);
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Taps the clickable view showing that text. */
    static void tap(View root, String text) {
        // Only touchable views are searched, and the first match wins. contentEquals also compares
        // styled text.
        for (View v : root.getTouchables()) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + AppHost.texts(root));
    }

    /** The views of the dialog on top. */
    static View dialog() {
        // With no dialog showing, AppHost.dialog() is null and this throws.
        return AppHost.dialog().getWindow().getDecorView();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
