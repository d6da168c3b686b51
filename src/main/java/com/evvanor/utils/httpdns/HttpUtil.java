/*
 * Makes blocking HTTP POST calls: httpPostForJson encodes params as a form, sends it and returns
 * the body only on status 200, while readBody drains any stream into a UTF-8 string and is shared
 * with HttpsRequest. Each call opens its own connection and the finally block always disconnects
 * it, so no connection outlives a call. Every failure, including a non-200 status, gives null.
 */
package com.evvanor.utils.httpdns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步 HTTP 请求, 须在工作线程调用
 */
public class HttpUtil {

    /**
     * Milliseconds, so connect and read may each wait up to 10 seconds.
     */
    private static final int TIMEOUT = 10000;

    /**
     * POST 请求; params 不为 null 时作为表单字段提交
     *
     * @return 响应内容, 失败 (含非 200) 时返回 null
     */
    public static String httpPostForJson(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A separator goes before every pair but the first, so a map holding a=1 and
                    // b="x y" gives "a=1&b=x+y", since URLEncoder turns a space into +; pair order
                    // follows the map's own iteration.
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // With params null nothing is written, and getResponseCode alone sends the request;
            // any status but 200 returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readBody(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 读出整个响应体 (UTF-8) 并关闭流
     */
    static String readBody(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            body.write(buffer, 0, len);
        }
        // The stream is closed here only after the last read; if a read throws, the caller's
        // disconnect is what releases the connection.
        in.close();
        // The body is always decoded as UTF-8, whatever charset the response declares.
        return body.toString("UTF-8");
    }
}
