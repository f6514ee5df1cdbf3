/*
 * Holds the update-package download directory and the online and local addresses of the agreement
 * pages. The directory is resolved once, when the class is first loaded.
 */
package lorroza.listenbooks.android.utils;

import android.os.Environment;

import java.io.File;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.url.UrlUtils;

/**
 * 常量：升级安装包目录、协议页面地址
 */
public class Constants {
    /**
     * 升级安装包的下载目录（外部存储可用时），用应用自己的外部目录，无需存储权限
     */
    public static final String SDPath_updata_app = getUpdateDir();

    /**
     * 在线协议页面，%s 为包名；离线时显示 assets 中的本地页面
     */
    public static String PRIVACY_POLICY = UrlUtils.huaxi + "privacy_policy?package=%s";
    /**
     * The %s placeholder is meant to be filled with the package name through String.format before
     * the URL is loaded.
     */
    public static String SERVICE_AGREEMENT = UrlUtils.huaxi + "service_agreement?package=%s";
    public static String PERMISSTION_SPECIFIATION = UrlUtils.huaxi + "permission_specification?package=%s";

    public static final String PRIVACY_POLICY_LOCAL = "file:///android_asset/privacy_policy.html";
    public static final String SERVICE_AGREEMENT_LOCAL = "file:///android_asset/service_agreement.html";
    public static final String PERMISSTION_SPECIFIATION_LOCAL = "file:///android_asset/permission_specification.html";

    private static String getUpdateDir() {
        // getExternalFilesDir returns null when external storage is unavailable. A missing
        // application instance also gives null. Either case falls back to a folder under the
        // external storage root.
        File dir = MyApplication.getInstance() == null ? null : MyApplication.getInstance().getExternalFilesDir("update");
        if (dir != null) {
            return dir.getPath();
        }
        return Environment.getExternalStorageDirectory().getPath() + "/listenbooks/update";
    }
}
