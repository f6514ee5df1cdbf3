/*
 * Reads and writes small files in the app's files directory. Objects go in as Gson JSON under
 * caller-chosen names. A single Serializable user object goes in through Java serialization under
 * a fixed name. Every path is built by getFile, and every failure is logged and turned into a
 * no-op or a null result.
 */
package lorroza.listenbooks.android.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import lorroza.listenbooks.android.MyApplication;

/**
 * 本地缓存文件，均在应用的 files 目录下：
 * JSON 缓存（book_detail_content、new_home_page_tab、new_home_page、search_history ...）
 * 以及序列化保存的当前用户（UserInfo）。
 */
public class FileHelper {
    /**
     * 保存当前用户的文件名
     */
    private static final String ENTITY_FILE = "user_info";

    /**
     * A null context falls back to the application instance, which lets the entity methods work
     * without a caller context.
     */
    private static File getFile(Context context, String name) {
        if (context == null) {
            context = MyApplication.getInstance();
        }
        return new File(context.getFilesDir(), name);
    }

    /**
     * 把对象转成 JSON 写入文件，覆盖旧内容
     */
    public static void writeObjectToJsonFile(Context context, String name, Object object) {
        // A null object writes nothing, so any previous file content stays in place.
        if (object == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // Opening without append mode truncates the file, so each write replaces the whole
            // content.
            out = new FileOutputStream(getFile(context, name));
            out.write(new Gson().toJson(object).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * 读取 JSON 文件并解析成 clz，文件不存在或解析失败时返回 null
     */
    public static <T> T readObjectFromJsonFile(Context context, String name, Class<T> clz) {
        File file = getFile(context, name);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length as an int, and the whole file is read into
            // memory.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // A single read call may return fewer bytes than requested, so the loop continues
            // until the buffer is full.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // An end of stream before the buffer is full stops the loop. Only the bytes
                // actually read are decoded below.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new Gson().fromJson(new String(data, 0, read, StandardCharsets.UTF_8), clz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public static void deleteFile(Context context, String name) {
        File file = getFile(context, name);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 序列化保存对象（当前用户）
     */
    public static void saveEntity(Serializable entity) {
        ObjectOutputStream out = null;
        try {
            // Always writes to the same file, replacing any previously saved entity.
            out = new ObjectOutputStream(new FileOutputStream(getFile(null, ENTITY_FILE)));
            out.writeObject(entity);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * 读取 saveEntity 保存的对象，没有或读取失败时返回 null
     */
    public static Object getEntity() {
        File file = getFile(null, ENTITY_FILE);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Returns a plain Object that the caller must cast. A stream that no longer matches
            // the saved class throws, and the catch turns that into null.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Close errors are swallowed so that cleanup in the finally blocks never masks the original
     * result.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
