package lorroza.listenbooks.android.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.Predicate;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.MainActivity;
import lorroza.listenbooks.android.fragment.mainfragment.NewHomePageFragment;
import lorroza.listenbooks.android.fragment.mainfragment.SelectedFragment;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;

/** The main screen on its home tab, and what the home and discover tests look at and tap. */
final class Home {

    private Home() {
    }

    /** Starts MainActivity as the launcher would after consent and waits until 精选 lists its last section. */
    static MainActivity open() {
        PreferenceHelper.putBoolean("agreePrivacyProtocol", true);
        try {
            // the bus is static: screens started earlier would still hear (and change) the new screen's events
            java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // Nulling the static instance makes the next EventBus.getDefault build a new bus
            // without the old subscribers.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MainActivity main = (MainActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // 最近更新 is the last section of 精选, so once it shows, the whole list has loaded. The timeout
        // is 10 s, then 300 ms more.
        assertTrue(AppHost.idleUntil(() -> featured(main) != null && names(featured(main), R.id.title).contains("最近更新"), 10000));
        AppHost.pass(300);
        // Drains every queued start, not only the permission request, so a later opened() sees
        // only what a tap started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the permission request of MainActivity.initData
        }
        return main;
    }

    /** The list of the 精选 tab. */
    static RecyclerView featured(Activity main) {
        Fragment f = fragment(main, SelectedFragment.class, null);
        return f == null ? null : f.getView().findViewById(R.id.uRecyclerView);
    }

    /** The home tab titles, in order. */
    static List<String> tabs(Activity main) {
        SlidingTabLayout tabs = fragment(main, NewHomePageFragment.class, null).getView().findViewById(R.id.tabLayout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(tabs.getTitleView(i).getText().toString());
        }
        return out;
    }

    /** The first fragment of this class with a view (and the given argument fragment_type, if not null), at any depth. */
    static <T extends Fragment> T fragment(Activity a, Class<T> type, Integer fragmentType) {
        return find(((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager(), type, fragmentType);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type, Integer fragmentType) {
        for (Fragment f : fm.getFragments()) {
            // Fragments without a view are skipped, so callers can call getView() on the result
            // directly.
            if (type.isInstance(f) && f.getView() != null
                    && (fragmentType == null || f.getArguments().getInt("fragment_type") == fragmentType)) {
                return type.cast(f);
            }
            // The search is depth first: a fragment's children are searched before its later
            // siblings, and only added fragments are entered.
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type, fragmentType) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The texts of the shown text views with this id, in screen order. */
    static List<String> names(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View v : views(root, x -> x.getId() == id && x instanceof TextView)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** The first shown text view with this text. */
    static TextView find(View root, String text) {
        // contentEquals lets a styled CharSequence match the plain string.
        List<View> found = views(root, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()));
        assertTrue(text, found.size() > 0);
        return (TextView) found.get(0);
    }

    private static List<View> views(View root, Predicate<View> which) {
        List<View> out = new ArrayList<>();
        collect(root, which, out);
        return out;
    }

    private static void collect(View view, Predicate<View> which, List<View> out) {
        // An invisible or gone view hides its whole subtree, so texts on hidden tabs and pages are
        // never found or counted.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (which.test(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), which, out);
            }
        }
    }

    /** The row of a list that shows this text. */
    static View row(RecyclerView list, String text) {
        View v = find(list, text);
        // Climbs until the parent is the list itself, so the view returned is the whole row.
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the text, as a finger on it would: the nearest view that takes the click. */
    static void tap(View root, String text) {
        View v = find(root, text);
        // Climbs to the first view with a click listener, the way a touch on a label reaches its
        // row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppHost.pass(200);
    }

    /** What the tap asked to open; fails when nothing was asked for. */
    static Intent opened(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        return next;
    }

    /** Scrolls the list to its last row and lets it come to rest there, as a fling to the end does. */
    static void toEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.pass(200);
        // Jumping with scrollToPosition from rest reports no scroll-state change, so the idle
        // state that ends a fling is reported by hand.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        AppHost.pass(200);
    }

    /** How many requests the stand-in got that start with this text. */
    static int count(List<String> requests, String start) {
        int n = 0;
        for (String r : requests) {
            if (r.startsWith(start)) {
                n++;
            }
        }
        return n;
    }

    /** A GET to the stand-in as another device would send it (token may be null). */
    static JSONObject api(String token, String action) throws Exception {
        // Uses a plain HttpURLConnection rather than the app's client, so the request carries only
        // the token given here.
        HttpURLConnection c = (HttpURLConnection) new URL(UrlUtils.REQUEST_INTERFACE + action).openConnection();
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /** The titles of a reply's list. */
    static List<String> titles(JSONObject reply, String key, String field) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < reply.getJSONArray(key).length(); i++) {
            out.add(reply.getJSONArray(key).getJSONObject(i).getString(field));
        }
        return out;
    }
}
