/*
 * Sums and deletes the contents of the internal and external cache directories by walking each
 * tree recursively. The size is formatted for display by Util.getFormatSize.
 */
package lorroza.listenbooks.android.utils;

import android.content.Context;

import java.io.File;

/**
 * 缓存大小统计与清除：内部 cache 目录和外部 cache 目录
 */
public class DataCleanManager {

    /**
     * 缓存总大小，格式如 "1.20MB"
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can return null, and getFolderSize counts a null directory as 0.
        size += getFolderSize(context.getExternalCacheDir());
        return Util.getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    /**
     * 删除目录下的所有内容，目录本身保留
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles returns null on an I/O error, and that case is treated as nothing to delete.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Subdirectories are emptied first because File.delete fails on a directory that
                // still has entries.
                deleteDir(child);
            }
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            // A plain file contributes its byte length, and directories contribute the sum of
            // their children.
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
