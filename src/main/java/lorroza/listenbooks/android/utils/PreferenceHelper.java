/*
 * Wraps the application's default SharedPreferences in static typed getters and setters, plus the
 * key constants that callers share. The player utilities, for instance, read the current book id
 * and play state from here. Each call fetches the preferences through the application instance, so
 * MyApplication must exist before any read or write. Writes use commit(), which blocks the calling
 * thread until the value reaches disk. Change listeners can be attached to observe the same store.
 */
package lorroza.listenbooks.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import lorroza.listenbooks.android.MyApplication;

public class PreferenceHelper {
    /**
     * These strings are the stored key names, so changing one leaves any value saved under the old
     * string unreachable.
     */
    public static final String AAID = "AAID";
    public static final String VAID = "VAID";
    public static final String OAID = "OAID";
    public static final String UDID = "UDID";
    public static final String CHANNELTYPE = "channel_type";
    public static final String OPEN_LOCK_SCREEN = "open_lock_screen";
    public static final String THREE_NO_AD = "three_no_ad";
    public static final String GOOD_COMMENT_IMAGE = "good_comment_image";
    public static final String START_ALARM = "start_alarm";
    public static final String PLAYCOVER = "playCover";
    public static final String SELECT_SPEED = "select_speed";
    public static final String PHONE = "phone";
    public static final String IS_SUBSCRIBE = "is_subscribe";
    /**
     * The player utilities read this as the current book or channel id and default it to 0.
     */
    public static final String NOW_BOOID = "now_book_id";
    public static final String NOW_CHAPTER_ID = "now_chapter_id";
    public static final String NOW_POSITION = "now_position";
    public static final String NOW_PROGRESS = "now_progress";
    public static final String IS_PLAY = "is_play";
    public static final String IS_RADIO_STATION = "is_radio_station";
    public static final String NETWORK_HINT = "network_hint";
    public static final String NOW_START_THREAD = "now_start_thread";
    public static final String PLAY_NETWORK_HINT = "play_network_hint";
    public static final String SELECT_CHAPTER_POS = "select_chapter_pos";

    /**
     * Returns defaultValue when the key is absent; a key stored with another type makes the typed
     * getter throw ClassCastException.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).edit();
        edit.putBoolean(key, value);
        // commit() writes to disk before returning, and its boolean result is dropped.
        edit.commit();
    }

    public static int getInt(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static long getLong(String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static String getString(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getString(key, defaultValue);
    }

    /**
     * Storing null here removes the key, as SharedPreferences treats a null string that way.
     */
    public static void putString(String key, String value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static void remove(String key) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).edit();
        edit.remove(key);
        edit.commit();
    }

    public static boolean getIsPlay() {
        // Stays false until something stores IS_PLAY, so a fresh install reports nothing playing.
        return getBoolean(IS_PLAY, false);
    }
    public static boolean getIs_radio_station() {
        return getBoolean(IS_RADIO_STATION, false);
    }

    public static int getNowProgress() {
        // Returns 0 when no progress has been stored.
        return getInt(NOW_PROGRESS, 0);
    }

    /**
     * 注册监听器，可监听值是否改变
     * @param listener
     */
    public static void registerOnPrefChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The preferences hold listeners only weakly, so the caller must keep its own reference or
        // callbacks stop; any exception here is swallowed.
        try {
            PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).registerOnSharedPreferenceChangeListener(listener);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * 取消监听器
     * @param listener
     */
    public static void unregisterOnPrefChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Unregistering a listener that was never registered does nothing, and exceptions are
        // swallowed as in registration.
        try {
            PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).unregisterOnSharedPreferenceChangeListener(listener);
        } catch (Exception e) {
            // do nothing
        }
    }

}
