// Stand-in for the unserved Umeng share SDK (share service not rebuilt): a WeChat mini program card; url is the fallback web page.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    private String path;
    private String userName;

    public UMMin(String url) {
        super(url);
    }

    /** Page path inside the mini program. */
    public void setPath(String path) {
        this.path = path;
    }

    /** Original id of the mini program. */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
