/*
 * Resolves this app's storage directories and provides MD5/SHA-1 hex hashing helpers. The
 * constructor picks the static storage root, and init then fixes the static app subpath and
 * creates its directories. Every later path getter depends on that order, because the paths are
 * plain string concatenations of this shared static state. getExternalPath is separate and works
 * only from the Context passed to it.
 */
package com.pz.xingfutao.net;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
    private static final String TAG = "FileUtils";
    /**
     * Assigned only in init. Until then it is null, so getAppPath returns null and the path
     * getters contain the text "null".
     */
    private static String appPath;

    private static final String LOGPATH = "crash/";
    private static final String LOGIN_ICON = "LoginIcon/";
    /**
     * Static but assigned in the constructor, so each new instance checks the mount state again
     * and overwrites the root for all callers.
     */
    private static String sdPath;

    public FileUtils() {
        // Falls back to the system root directory. The next lines replace it with external storage
        // when that is mounted.
        sdPath = Environment.getRootDirectory() + "/";
        if (FileUtils.hasExistSDCard()) {
            sdPath = Environment.getExternalStorageDirectory() + "/";
        }
    }

    /**
     * 当前手机是否安装有外部存储卡
     *
     * @return true:存在
     */
    public static boolean hasExistSDCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 初始化
     *
     * @param context
     * @return true：成功；
     */
    public final boolean init(Context context) {
        appPath = "Android/data/" + context.getPackageName() + File.separator;
        File dirFile = new File(sdPath + appPath);
        if (!dirFile.exists()) {
            // mkdir creates just the final level, and its result is only logged. The LoginIcon
            // folder below uses mkdirs, which also creates missing parents.
            Log.i(TAG, String.valueOf(dirFile.mkdir()));
        }

        File fileErrorLog = new File(sdPath + appPath + LOGPATH);
        if (!fileErrorLog.exists()) {
            Log.i(TAG, String.valueOf(fileErrorLog.mkdir()));
        }

        File fIcon = new File(sdPath + appPath + LOGIN_ICON);
        if (!fIcon.exists()) {
            fIcon.mkdirs();
        }

        // Returns true whatever the mkdir and mkdirs calls did.
        return true;
    }

    /**
     * log日志路径
     *
     * @return 路径
     */
    public final String getLogPath() {
        // For example, "/storage/emulated/0/" + "Android/data/com.example.app/" + "crash/" gives
        // "/storage/emulated/0/Android/data/com.example.app/crash/".
        return sdPath + appPath + LOGPATH;
    }

    public static String getAppPath() {
        return appPath;
    }

    public static String getLoginIconPath() {
        return sdPath + appPath + LOGIN_ICON;
    }

    /**
     * md5加密
     *
     * @param strSrc str
     * @return str
     */
    public final String getMD5Str(String strSrc) {
        // Hashes the UTF-8 bytes, so the 16-byte digest becomes 32 lowercase hex characters.
        // Returns null if MD5 or UTF-8 is unavailable, and a null strSrc throws.
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bt = strSrc.getBytes("UTF-8");
            byte[] bytes = md5.digest(bt);
            return byteToHexString(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;

    }

    public static String getSHA1Str(String strSrc) {
        MessageDigest md = null;
        String strDes = null;

        // Uses the platform default charset, unlike getMD5Str. The 20-byte digest gives 40 hex
        // characters.
        byte[] bt = strSrc.getBytes();
        try {
            md = MessageDigest.getInstance("SHA-1");
            md.update(bt);
            strDes = byteToHexString(md.digest()); // to HexString
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return strDes;
    }

    /*
     * byte 转换为16机制字符串
     */
    public static String byteToHexString(byte[] bytes) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {

            // Masking with 0xFF turns the signed byte into 0..255. For example, -1 becomes 255 and
            // then "ff", and 10 becomes "a", which is padded to "0a" below.
            String strTemp = Integer.toHexString(0xFF & bytes[i]);

            if (strTemp.length() == 1) {/* 只有一位时前面补0 */
                strTemp = '0' + strTemp;
            }
            sb.append(strTemp.toLowerCase());

        }
        return sb.toString();
    }

    /**
     * byte[]转换成二进制字符串
     *
     * @param b byte[]
     * @return 二进制字符串
     */
    private String getString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Appends signed decimal values with no separator, so {1, -2} becomes "1-2".
            sb.append(b[i]);
        }
        return sb.toString();
    }

    /**
     * 获取外存路径
     *
     * @param context
     */
    public static String getExternalPath(Context context) {
        // A null context returns this empty string.
        String szPath = "";

        if (context != null) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {// 判断是否存在sd卡
                // Splits the package name on literal dots and adds "_" after each part. For
                // example, "com.example.app" becomes "com_example_app_", which gives
                // "<external>/com_example_app_cache/data".
                String[] sz = context.getPackageName().split("\\.");
                String szPrefix = "";

                for (String s : sz) {
                    szPrefix += s + "_";
                }

                szPath = Environment.getExternalStorageDirectory() + "/"
                        + szPrefix + "cache/data";
            } else// 如果没有sd卡，获取该应用缓存目录+“data”

            {
                // Without mounted external storage, uses the app's internal cache directory
                // instead.
                szPath = context.getCacheDir().getPath() + "/data";
            }
        }
        return szPath;
    }
}
