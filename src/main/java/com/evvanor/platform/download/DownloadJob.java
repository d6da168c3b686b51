/*
 * Fetches one URL into a target file on a pooled background thread, and does nothing if the target
 * already exists. start hands download to ThreadManager. download writes into a temporary file in
 * the target's directory and renames it into place only after the whole body is copied, so a
 * partial download never appears under the target name. Failures are printed and swallowed. The
 * finally block always disconnects and removes any leftover temporary file.
 */
package com.evvanor.platform.download;

import android.content.Context;

import com.evvanor.utils.futils.LoggerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件 (悬浮球菜单图标、广告图片) 到本地, 已存在时不再下载
 */
public class DownloadJob {

    private String mUrl;
    private File mTargetFile;

    /**
     * @param context    上下文
     * @param url        下载地址
     * @param targetFile 保存的文件
     * @param type       调用方均传 0, 不区分
     */
    public DownloadJob(Context context, String url, File targetFile, int type) {
        mUrl = url;
        mTargetFile = targetFile;
    }

    /**
     * 在后台线程下载, 先写入临时文件, 完成后改名为目标文件
     */
    public void start() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    private void download() {
        // Existence is the only check, so a file already at this path is never fetched again, even
        // for a different URL.
        if (mTargetFile.exists()) {
            return;
        }
        File dir = mTargetFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File tempFile = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 ends the job before a temporary file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LoggerUtil.d("download failed: " + mUrl + " code " + conn.getResponseCode());
                return;
            }
            // The temporary file is created in the target's own directory, so the rename below
            // stays within one directory.
            tempFile = File.createTempFile("dl_" + mTargetFile.getName(), ".tmp", dir);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            if (tempFile.renameTo(mTargetFile)) {
                LoggerUtil.d("download finished: " + mTargetFile.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // A successful rename means the temporary file no longer exists, so this only removes
            // leftovers from a failed copy or a failed rename.
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }
    }
}
