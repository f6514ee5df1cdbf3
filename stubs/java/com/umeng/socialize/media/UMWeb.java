// Stand-in for the unserved Umeng share SDK (share service not rebuilt): a web page link to share.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {

    public UMWeb(String url) {
        super(url);
    }
}
