/*
 * Static helpers that load images into views or targets with Glide, each one building a request
 * from the shared application context. Most network variants turn a path that does not begin with
 * "http" into a full address by prefixing UrlUtils.REQUEST_INTERFACE before loading. Variants
 * differ in what the view shows while loading and on failure, in scale type, animation, sizing and
 * cache options, and some apply a blur. Every request is bound to MyApplication rather than to an
 * activity or fragment, so it does not follow a screen's lifecycle.
 */
package lorroza.listenbooks.android.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.view.BlurTransformation;

public class GlideUtil {

    /**
     * 加载本地图片
     *
     * @param holder
     * @param path
     */
    public static void loadLocalImage(ImageView holder, String path) {
        // An empty or null path loads nothing and leaves the view's current image in place; a
        // non-empty path is given to Glide as is, with no server prefix.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Glide.with(MyApplication.getInstance())
                .load(path)
                .into(holder);
    }

    /**
     * 加载网络图片
     *
     * @param holder
     * @param url
     */
    public static void loadImage(ImageView holder, String url) {
        if (url != null) {
            if (!url.startsWith("http")) {
                url = UrlUtils.REQUEST_INTERFACE + url;
                MLog.d("url--", url);
            }
            Glide.with(MyApplication.getInstance())
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(new ImageViewTarget<Drawable>(holder) {
                @Override
                protected void setResource(@Nullable Drawable resource) {
                    // A null resource is skipped, so this target never blanks the view itself; on
                    // failure the default icon set below takes over.
                    if(resource!=null)holder.setImageDrawable(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // Replaces whatever error drawable the base class showed with the fixed white
                    // default icon.
                    holder.setImageDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),lorroza.listenbooks.android.R.drawable.white_default_icon));
                }

                @Override
                public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    super.onResourceReady(resource, transition);
                }
                    });
        }
    }
    /**
     * 加载网络图片
     *
     * @param holder
     * @param url
     */
    public static void loadImage(ImageView holder, String url, @NonNull ImageViewTarget target) {
        // The caller's target decides what to do with the loaded drawable, including any failure
        // handling; a null url does nothing.
        if (url != null) {
            if (!url.startsWith("http")) {
                url = UrlUtils.REQUEST_INTERFACE + url;
                MLog.d("url--", url);
            }
            Glide.with(MyApplication.getInstance())
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(target);
        }
    }

    /**
     * Loads the image decoded as a Bitmap and hands it to the given target instead of a view;
     * relative paths get the same prefix but are not logged.
     */
    public static void loadImageBitmap(String url, SimpleTarget target) {
        if (url != null) {
           if (!url.startsWith("http")) {
                url = UrlUtils.REQUEST_INTERFACE + url;
            }
            Glide.with(MyApplication.getInstance())
                    .asBitmap()
                    .load(url)
                    .into(target);
        }
    }

    /**
     * 加载网络图片设置fitCenter和centerCrop
     *
     * @param holder
     * @param url
     */
    public static void loadImage(ImageView holder, String url, ImageView.ScaleType type
            , boolean centerCrop, int errorImage) {
        if (url != null) {
            if (!url.startsWith("http")) {
                url = UrlUtils.REQUEST_INTERFACE + url;
                MLog.d("url--", url);
            }
            Glide.with(MyApplication.getInstance())
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(new ImageViewTarget<Drawable>(holder) {
                        @Override
                        protected void setResource(@Nullable Drawable resource) {
                            // The scale type is set only when a resource arrives, so a pending
                            // load does not change how the current image is scaled.
                            holder.setScaleType(type);
                            holder.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // On failure the caller's scale type is optionally replaced by
                            // CENTER_CROP before the error image is drawn.
                            if (centerCrop) {
                                holder.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                            // The error image goes into the background, not the image drawable, so
                            // it shows through wherever the foreground is empty or transparent.
                            holder.setBackgroundResource(errorImage);
                        }


                    });
        }
    }



    /**
     * Fixes FIT_XY for loaded images and CENTER_CROP for the error background, delegating the rest
     * to the five-argument overload.
     */
    public static void loadImage(ImageView holder, String url, int errorImg) {
        if (url != null) {
            if (!url.startsWith("http")) {
                url = UrlUtils.REQUEST_INTERFACE + url;
            }
            loadImage(holder, url, ImageView.ScaleType.FIT_XY, true, errorImg);
        }
    }

    /**
     * Accepts any model Glide can load, such as a String, File or Uri, and has no http prefixing.
     */
    public static void loadImage(Object url, ImageView holder) {
        RequestOptions requestOptions = new RequestOptions() {
            @Override
            public RequestOptions signature(@NonNull Key signature) {
                return super.signature(signature);
            }
        }.signature(new MediaStoreSignature(".png", System.currentTimeMillis() / 1000, 1));
        // setDefaultRequestOptions replaces the defaults of the application-wide request manager,
        // so later loads through Glide.with(MyApplication.getInstance()) also carry this signature
        // until the defaults are set again.
        Glide.with(MyApplication.getInstance())
                .setDefaultRequestOptions(requestOptions)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder);
    }

    /**
     * Uses the default background image as the loading drawable, with animations on.
     */
    public static void loadImage(ImageView view, Object source) {
        loadImage(view, source, lorroza.listenbooks.android.R.drawable.defult_background_image, true);
    }
    public static void loadImage(ImageView imageView, Object source, int defult, boolean isAnim) {
        // Centre-cropped, low-priority loads whose disk cache strategy is chosen by Glide from the
        // data source.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(android.R.drawable.stat_notify_error)
                .priority(Priority.LOW)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // With animations off the load is also decoded at 60dp on each side, measured with
        // Util.dp2px.
        if(!isAnim) {
            options.dontAnimate()
                    .override(Util.dp2px(MyApplication.getInstance(),60), Util.dp2px(MyApplication.getInstance(),60));
        }
        // source is converted with toString, so an empty string skips the load entirely and the
        // view keeps its current image.
        if(!TextUtils.isEmpty(source.toString())) {
            Glide.with(MyApplication.getInstance())
                    .load(source)
                    .apply(options)
                    .into(new ImageViewTarget<Drawable>(imageView) {
                        @Override
                        protected void setResource(@Nullable Drawable resource) {
                            imageView.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // On failure the fixed default background image is shown, not the
                            // defult drawable passed in.
                            imageView.setImageDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), lorroza.listenbooks.android.R.drawable.defult_background_image));
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            // A value of 0 means no loading drawable is set and the view keeps its
                            // previous image until the result arrives.
                            if(defult!=0)
                                imageView.setImageResource(defult);
                        }
                    });
        }
    }

    /**
     * Loads img through BlurTransformation with the given radius and sampling; exceptions thrown
     * while building the request are printed rather than passed to the caller.
     */
    public static void loadImg(ImageView view, String img, int radius, int sampling) {
        try {
            if (TextUtils.isEmpty(img)) return;
            Glide.with(MyApplication.getInstance())
                    .load(img)
                    .apply(new RequestOptions().transform(new BlurTransformation(MyApplication.getInstance(), radius, sampling))) //模糊处理
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImg(ImageView view, String img,
                               Drawable drawable, int radius, int sampling, boolean needAnimation) {
        try {
            if (TextUtils.isEmpty(img)) return;
            Glide.with(MyApplication.getInstance())
                    .load(img)
                    .apply(new RequestOptions().placeholder(view.getDrawable()) //占位图
                            .transform(new BlurTransformation(MyApplication.getInstance(), radius, sampling))) //模糊处理
                    .into(view);
            // into() returns before the image arrives, so the alpha animation starts when the
            // request is queued, not when the new image is shown.
            if (needAnimation) {
                AnimationUtil.alphaAnimator(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImg(ImageView view, String img,
                               Drawable drawable, int radius, int sampling, float alphaStep) {
        try {
            if (TextUtils.isEmpty(img)) return;
            Glide.with(MyApplication.getInstance())
                    .load(img)
                    .apply(new RequestOptions().placeholder(view.getDrawable()) //占位图
                            .transform(new BlurTransformation(MyApplication.getInstance(), radius, sampling))) //模糊处理
                    .into(view);
            // Always animates, stepping alpha by alphaStep; like the method above, it starts as
            // soon as the request is queued.
            AnimationUtil.alphaAnimator(view, alphaStep);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the white default icon while loading; an empty url loads nothing.
     */
    public static void loadImgFeed(ImageView view, String url) {
        try {
            if (TextUtils.isEmpty(url)) return;
            Glide.with(MyApplication.getInstance())
                    .load(url)
                    .apply(new RequestOptions().placeholder(lorroza.listenbooks.android.R.drawable.white_default_icon)) //占位图
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The url is used as given, without the http prefix step used by loadImage.
     */
    public static void loadCreateWorkImage(ImageView view, String url, int errorRes) {
        if (url != null) {
            Glide.with(MyApplication.getInstance())
                    .load(url)
                    .thumbnail(0.1f)
                    .into(new ImageViewTarget<Drawable>(view) {
                        @Override
                        protected void setResource(@Nullable Drawable resource) {
                            view.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            view.setImageDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), errorRes));
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            // errorRes is shown both while loading and on failure, so the view
                            // shows the same drawable until an image arrives.
                            view.setImageDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), errorRes));
                        }
                    });
        }
    }
}
