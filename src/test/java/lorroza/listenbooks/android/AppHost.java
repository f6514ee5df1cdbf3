package lorroza.listenbooks.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import lorroza.listenbooks.android.Receiver.MyNotifyBroadcast;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.server.Server;

/**
 * The host's part for the tests and the start command: the backend stand-in on this machine, the app
 * pointed at it through UrlUtils, activities started as Android would start them, and the looper run
 * while time passes.
 */
public final class AppHost {

    private static Server server;

    private AppHost() {
    }

    /** Starts a fresh stand-in (or uses -Dlistenbooks.server) and points the app at it. */
    public static synchronized Server server() {
        String given = System.getProperty("listenbooks.server");
        if (given == null) {
            // the same port each time, so that URLs the app keeps in statics stay valid
            int port = 0;
            // A restart stops the old server first, so its port can be bound again.
            if (server != null) {
                port = server.port();
                server.stop();
            }
            server = Server.start(port);
        }
        String base = given != null ? given : server.baseUrl();
        UrlUtils.REQUEST_INTERFACE = base;
        UrlUtils.huaxi = base;
        return server;
    }

    /** Logs in through the stand-in's login_account and keeps the token where the app keeps it. */
    public static String login(String phone, String password) {
        try {
            URL url = new URL(UrlUtils.REQUEST_INTERFACE + "login_account?account=" + phone + "&password=" + password);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The \A delimiter reads the whole reply as one token.
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                String token = new JSONObject(in.next()).getString("token");
                PreferenceHelper.putString("token", token);
                return token;
            }
        } catch (Exception e) {
            // Any failure, including a reply without a token, fails the caller with the cause
            // attached.
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper run, with the clock moving, until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Each round moves the looper clock 50 ms, checks, then sleeps 20 ms of real time so
            // network threads can post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The timeout is wall-clock time, and the condition is checked at least once even with
            // a zero timeout.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the looper for the given time of the app's clock, letting replies land meanwhile. */
    public static void pass(long ms) {
        // API replies already on their way land first, however busy the machine
        if (OkHttpUtils.getClient().getDispatcher().getRunningCallCount() > 0) {
            // Waits at most 10 s of real time; on timeout it carries on regardless.
            idleUntil(() -> OkHttpUtils.getClient().getDispatcher().getRunningCallCount() == 0, 10000);
        }
        // Steps of 100 ms: pass(250) runs three steps, pass(0) none.
        for (long t = 0; t < ms; t += 100) {
            // A short looper turn with a real-time pause, so replies from other threads can be
            // posted between steps.
            idleUntil(() -> false, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Starts an activity from an intent, as the system would, and brings it to the foreground. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent must name its component class; setup() takes the activity through create,
            // start and resume until visible.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the given one asked for, if any; else returns it unchanged. */
    public static Activity follow(Activity from) {
        // Reading the next started intent consumes it, so each request is followed once.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null || next.getComponent() == null ? from : start(next);
    }

    /** Every text shown in a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Invisible or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The dialog on top, if one is showing. */
    public static Dialog dialog() {
        // Only the latest dialog counts; an older one still showing under it is not reported.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Sends a button's intent of the playback notification, as the system does on a tap, once the notification shows it. */
    public static void tapNotification(String action, int code) {
        Context app = RuntimeEnvironment.getApplication();
        PendingIntent[] button = new PendingIntent[1];
        // FLAG_NO_CREATE returns null until the app has made a matching broadcast with this action
        // and request code, so a result means the button exists.
        BooleanSupplier shown = () -> (button[0] = PendingIntent.getBroadcast(app, code, new Intent(app, MyNotifyBroadcast.class).setAction(action),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE)) != null;
        // Checked once before idling, so a button already there is sent without moving the clock.
        if (!shown.getAsBoolean() && !idleUntil(shown, 10000)) {
            throw new AssertionError("no notification button " + action);
        }
        try {
            button[0].send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
    }
}
