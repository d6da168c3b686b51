/*
 * Maps downloaded float icons to files under the app's files directory and reads or writes whole
 * files as UTF-8. getIconSavedFile depends on the context stored by init and throws
 * NullPointerException if it runs first, while writeInFile and readInFile take plain paths and
 * need no init. Both file methods catch IOException, print it and carry on, so failures never
 * reach the caller.
 */
package com.evvanor.utils.storage;

import android.content.Context;

import com.evvanor.utils.encode.EncoderUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具类; getIconSavedFile 使用前须 init(Context)
 */
public class FileUtil {

    /**
     * Holds the application context, not the caller's, so no Activity is kept alive by this field.
     */
    private static Context appContext;

    /**
     * 保存 application context (在 Application.onCreate 中调用)
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 浮动菜单图标 (index 1..n) 或浮动广告图 (index 0) 的本地保存位置:
     * files/float_icon/icon_{index}_{md5(url)}, 同一 URL 对应同一个文件
     */
    public static File getIconSavedFile(int index, String url) {
        // Only the path is built here; the float_icon directory is not created, and writeInFile
        // creates it when that path is written through it.
        File dir = new File(appContext.getFilesDir(), "float_icon");
        // Index 2 and some URL give "icon_2_" plus the encodeByMD5 result for that URL, so the
        // same pair always maps to the same file and a changed URL gets a new name.
        return new File(dir, "icon_" + index + "_" + EncoderUtil.encodeByMD5(url));
    }

    /**
     * 以 UTF-8 覆盖写入文件, 目录不存在时创建
     */
    public static void writeInFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if it fails, the FileOutputStream below throws, the
        // error is printed and nothing is written.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the old content is replaced, not
            // appended to.
            out = new FileOutputStream(file);
            // getBytes("UTF-8") can throw UnsupportedEncodingException, which is an IOException
            // and so lands in the catch below.
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 以 UTF-8 读取整个文件, 文件不存在或读取失败时返回 ""
     */
    public static String readInFile(String path) {
        File file = new File(path);
        // A missing file and an empty file both give "", so callers cannot tell them apart.
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The whole file is held in memory before it is decoded.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A read error drops whatever was read so far and returns "".
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
