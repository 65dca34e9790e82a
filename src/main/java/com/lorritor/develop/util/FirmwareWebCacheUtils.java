/*
 * Stores and reads back text caches as plain files under the app's external "files" directory: one
 * for the package list and one per package ID for its details. It also locates firmware files in a
 * folder named after the app_name string on external storage. The public cache methods only build
 * a path and pass it to two private helpers, one that replaces a file's content and one that reads
 * it back. Readers return "" when the context, directory or file is missing or reading fails, so
 * an absent cache looks the same as an empty one. Writers return without any signal in those
 * cases.
 */
package com.lorritor.develop.util;

import android.content.Context;
import android.os.Environment;

import com.lorritor.develop.R;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * 请求核心固件列表和配方内容的缓存读取工具类
 */
public class FirmwareWebCacheUtils {

    // 配方包列表缓存文件名
    private static final String FIRMWARE_PACKAGE_ARRAY_FILE_NAME = "firmwarePackageArray_cache";
    // 配方内容缓存文件名前缀
    private static final String FIRMWARE_PACKAGE_INFO_FILE_NAME_PREV = "firmwarePackage_id_";

    /**
     * 缓存配方包列表到文件
     *
     * @param context 应用上下文
     * @param content 缓存的文件内容
     */
    public static void cacheFirmwarePackageArray(Context context, String content) {
        if (context == null || content == null)
            return;
        File cacheFile = null;
        // getExternalFilesDir gives null when shared storage isn't available; the write is then
        // skipped.
        File filesDir = context.getExternalFilesDir("files");
        if (filesDir == null)
            return;
        cacheFile = new File(filesDir.getPath() + "/" + FIRMWARE_PACKAGE_ARRAY_FILE_NAME);
        cacheToFile(cacheFile, content);
    }

    /**
     * 获取缓存的配方包列表
     *
     * @param context 应用上下文
     * @return 返回缓存的配方列表文件内容
     */
    public static String getFirmwarePackageArrayCache(Context context) {
        if (context == null)
            return "";
        File cacheFile = null;
        File filesDir = context.getExternalFilesDir("files");
        if (filesDir == null)
            return "";
        cacheFile = new File(filesDir.getPath() + "/" + FIRMWARE_PACKAGE_ARRAY_FILE_NAME);
        return getCacheFromFile(cacheFile);
    }

    /**
     * 缓存配方内容到文件
     *
     * @param context   应用上下文
     * @param packageId 配方包ID
     * @param content   缓存文件内容
     */
    public static void cacheFirmwarePackageInfo(Context context, String packageId, String content) {
        if (context == null || packageId == null || content == null)
            return;
        File cacheFile = null;
        File filesDir = context.getExternalFilesDir("files");
        if (filesDir == null)
            return;
        // Each package ID gets its own file named by the prefix plus the ID, so a later write for
        // the same ID replaces the earlier one.
        cacheFile = new File(filesDir.getPath() + "/" + FIRMWARE_PACKAGE_INFO_FILE_NAME_PREV + packageId);
        cacheToFile(cacheFile, content);

    }

    /**
     * 获取缓存的配方详情内容
     *
     * @param context   应用上下文
     * @param packageId 配方包ID
     * @return 返回缓存的文件内容
     */
    public static String getFirmwarePackageInfoCache(Context context, String packageId) {
        if (context == null)
            return "";
        File cacheFile = null;
        File filesDir = context.getExternalFilesDir("files");
        if (filesDir == null)
            return "";
        // The read side doesn't check packageId; string concatenation turns a null ID into the
        // text "null" in the file name.
        cacheFile = new File(filesDir.getPath() + "/" + FIRMWARE_PACKAGE_INFO_FILE_NAME_PREV + packageId);
        return getCacheFromFile(cacheFile);
    }

    /**
     * 查询本地是否存在固件文件
     *
     * @param context 应用上下文
     * @param name    固件名称
     * @return true-存在，false不存在
     */
    public static boolean isFirmwareFileExist(Context context, String name) {
        if (context == null || name == null)
            return false;
        // The folder is the external storage root plus the app_name string resource, so changing
        // that resource changes where firmware is looked for.
        String dir = Environment.getExternalStorageDirectory() + File.separator
                + context.getResources().getString(R.string.app_name);
        File destDir = new File(dir);
        if (!destDir.exists())
            return false;
        // Only existence is tested, so a directory with this name also yields true.
        File firmwareFile = new File(destDir, name);
        if (!firmwareFile.exists())
            return false;
        return true;
    }

    /**
     * 获取固件文件的Uri访问路径
     *
     * @param context 应用上下文
     * @param name    固件文件名字
     * @return 固件文件路径
     */
    public static String getFirmwareFileUri(Context context, String name) {
        // No null checks here, so a null context throws NullPointerException; the file need not
        // exist, and the result is a plain path string.
        String dir = Environment.getExternalStorageDirectory() + File.separator
                + context.getResources().getString(R.string.app_name);
        return dir + File.separator + name;
    }

    /**
     * 缓存内容到文件
     *
     * @param file    缓存文件
     * @param content 文件内容
     */
    private static void cacheToFile(File file, String content) {
        try {
            if (!file.exists())
                file.createNewFile();
            // FileWriter opened without an append flag truncates the file, so after a successful
            // write the cache holds only the latest content.
            FileWriter writer = new FileWriter(file);
            writer.write("");
            writer.flush();
            writer.write(content);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            // Failures are only printed; callers can't tell whether the cache was written.
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存文件内容
     *
     * @param file 缓存文件
     * @return 文件内容
     */
    private static String getCacheFromFile(File file) {
        String data = "";
        try {
            if (!file.exists())
                return data;
            StringBuilder sb = new StringBuilder("");
            // FileReader decodes with the platform default charset; read returns one char at a
            // time and -1 at the end.
            FileReader reader = new FileReader(file);
            int ch = reader.read();
            while (ch != -1) {
                sb.append((char) ch);
                ch = reader.read();
            }
            reader.close();
            return sb.toString();
        } catch (Exception ex) {
            // On error any partial content is dropped and "" is returned.
            ex.printStackTrace();
        }
        return data;
    }
}
