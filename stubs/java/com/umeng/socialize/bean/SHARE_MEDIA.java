// Stand-in for the unserved Umeng share SDK (share service not rebuilt): the share targets the app uses.
package com.umeng.socialize.bean;

/**
 * Only these four targets exist here; Umeng's SHARE_MEDIA lists many more platforms, such as SINA.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
