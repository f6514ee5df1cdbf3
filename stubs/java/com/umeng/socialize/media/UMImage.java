// Stand-in for the unserved Umeng share SDK (share service not rebuilt): an image to share, from a URL or a local file.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage extends BaseMediaObject {
    private File file;

    public UMImage(Context context, String imageUrl) {
        super(imageUrl);
    }

    public UMImage(Context context, File file) {
        super(file == null ? null : file.getAbsolutePath());
        this.file = file;
    }
}
