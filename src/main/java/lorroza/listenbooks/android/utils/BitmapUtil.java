/*
 * Renders a view into a white-backed ARGB_8888 bitmap and writes it as a PNG. Both public methods
 * choose a target file and hand it to saveView, which returns the absolute path or null. The share
 * image reuses one cache file, while saved posters get a new timestamped file in the pictures
 * directory.
 */
package lorroza.listenbooks.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把 View 画成图片保存（邀请海报分享、长按保存）
 */
public class BitmapUtil {

    /**
     * 画出 view 并存到缓存目录，用于分享；返回文件路径，失败返回 null
     */
    public static String loadBitmapFromView(Activity activity, View view) {
        // The fixed file name means each share overwrites the previous share image.
        return saveView(view, new File(activity.getCacheDir(), "share_image.png"));
    }

    /**
     * 画出 view 并存到图片目录，用于保存到相册；返回文件路径，失败返回 null
     */
    public static String loadBitmapFromViewSave(Activity activity, View view) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, so posters then
        // go to internal app storage instead.
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        // The millisecond timestamp in the name keeps successive saves from overwriting each
        // other.
        return saveView(view, new File(dir, "poster_" + System.currentTimeMillis() + ".png"));
    }

    private static String saveView(View view, File file) {
        Bitmap bitmap = null;
        FileOutputStream out = null;
        try {
            int width = view.getWidth();
            int height = view.getHeight();
            // 还没布局过的 View 先测量
            if (width <= 0 || height <= 0) {
                // An UNSPECIFIED spec lets the view take its own preferred size. layout then
                // assigns bounds, which draw needs to produce any pixels.
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
                view.layout(0, 0, width, height);
            }
            // A view that still measures as zero in either dimension cannot back a bitmap, so the
            // method returns null.
            if (width <= 0 || height <= 0) {
                return null;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Filling with white first means transparent areas of the view come out white in the
            // PNG.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            if (bitmap != null) {
                // Recycling is done only here, after the stream is closed and the PNG is fully
                // written.
                bitmap.recycle();
            }
        }
    }
}
