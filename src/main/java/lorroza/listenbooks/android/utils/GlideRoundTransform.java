/*
 * Glide bitmap transformation that center-crops to the target size and then rounds the corners
 * with a radius converted from dp to pixels. equals, hashCode and the disk cache key all depend on
 * the radius, so Glide caches results per radius.
 */
package lorroza.listenbooks.android.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide 圆角变换：先居中裁剪，再切圆角，圆角半径单位为 dp
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "lorroza.listenbooks.android.utils.GlideRoundTransform";
    private final int radius;

    public GlideRoundTransform(Context context, int dp) {
        // The radius is kept at least 1 pixel, so a 0 dp request still yields a 1 px radius.
        this.radius = Math.max(1, Util.dp2px(context, dp));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first makes the rounded corners sit on the final output bounds rather than on
        // the source image.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        // Two transforms with the same radius compare equal, which lets Glide's memory cache reuse
        // results between them.
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        // The radius is appended as 4 big-endian bytes after the ID, so images transformed with
        // different radii get different disk cache keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
