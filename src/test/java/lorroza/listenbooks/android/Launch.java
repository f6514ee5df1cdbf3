/*
 * Runs the app under Robolectric as the start command. It points the app at the server, starts the
 * launcher activity from the manifest, then passes time in 100 ms steps for the chosen number of
 * seconds. On each step it may tap 同意 once on a showing dialog when -Dagree is set, and it
 * switches to any activity the foreground one started. At the end it prints the foreground class,
 * its visible texts and those of any dialog, and saves PNG screenshots.
 */
package lorroza.listenbooks.android;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -B test -Dtest=Launch): launches the manifest's launcher activity against
 * the backend stand-in, lets time pass and prints what the user sees, with a screenshot under target/.
 * -Dagree=true taps 同意 on the first-run privacy dialog, as a user would; -Dseconds=N sets how long it
 * runs (default 8).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        AppHost.server();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = AppHost.start(launcher);
        // Long.getLong reads the -Dseconds system property, defaulting to 8; each loop turn passes
        // 100 ms, so 8 seconds means 80 turns.
        long seconds = Long.getLong("seconds", 8);
        boolean agreed = false;
        for (long t = 0; t < seconds * 10; t++) {
            AppHost.pass(100);
            Dialog dialog = AppHost.dialog();
            // The agreed flag limits the tap to once, even if another dialog shows later.
            if (!agreed && dialog != null && Boolean.getBoolean("agree")) {
                View agree = find(dialog.getWindow().getDecorView(), "同意");
                if (agree != null) {
                    agree.performClick();
                    agreed = true;
                }
            }
            // Checked on every turn, so a chain of started activities is followed one hop per
            // turn.
            activity = AppHost.follow(activity);
        }
        System.out.println("== foreground: " + activity.getClass().getName());
        System.out.println("== screen: " + AppHost.texts(activity.getWindow().getDecorView()));
        Dialog dialog = AppHost.dialog();
        if (dialog != null) {
            System.out.println("== dialog: " + AppHost.texts(dialog.getWindow().getDecorView()));
        }
        File png = new File("target/launch.png");
        save(activity.getWindow().getDecorView(), png);
        System.out.println("== screenshot: " + png.getAbsolutePath());
        if (dialog != null) {
            png = new File("target/launch-dialog.png");
            save(dialog.getWindow().getDecorView(), png);
            System.out.println("== dialog screenshot: " + png.getAbsolutePath());
        }
    }

    private static View find(View root, String text) {
        // Only touchable views are searched, and their text must match exactly.
        for (View v : root.getTouchables()) {
            if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }

    static void save(View view, File file) throws Exception {
        // A view not yet laid out has width or height 0; the max keeps the bitmap at least 1x1,
        // because createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates target/ when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
