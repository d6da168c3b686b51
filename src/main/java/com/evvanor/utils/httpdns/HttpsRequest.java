/*
 * Posts a JSON body on a new thread, decrypts the encrypted payload of the answer and hands a
 * ResultInfo to the callback on the main thread. The decryption key comes from data.ts: the string
 * EncoderUtil.encodeByMD5 returns for it is doubled, StringUtils.getEvenStr keeps every other
 * character, and EncryptionUtil.decrypt uses the result on data.d. If that string has 32
 * characters, the key is its 16 even-position characters twice over, 32 characters in all, which
 * UTF-8 makes a 32-byte AES key. Each request starts its own thread, and only mainHandler is
 * shared between calls.
 */
package com.evvanor.utils.httpdns;

import android.content.Context;
import android.os.Handler;

import com.evvanor.utils.encode.EncoderUtil;
import com.evvanor.utils.encode.EncryptionUtil;
import com.evvanor.utils.verify.StringUtils;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 异步 JSON 请求, 结果在主线程回调
 */
public class HttpsRequest {

    private static final int TIMEOUT = 10000;

    /** 主线程 Handler, 用来回调结果 */
    private final Handler mainHandler;

    public interface ResultInfoCallBack {
        void onFinish(ResultInfo info);
    }

    public HttpsRequest(Context context) {
        // The handler is bound to the context's main looper, so callbacks run on the UI thread
        // whichever thread calls postGameListData.
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * 在工作线程把 json 以请求体 (application/json, UTF-8) POST 到 url (headers 不使用, 调用方传 null).
     * 响应为 {"code":..,"msg":..,"data":{"d":..,"ts":..}}, 用 data.ts 算出的密钥解密 data.d 后放入 ResultInfo.data;
     * 请求或解析失败时 data 为 null. callBack 在主线程执行.
     */
    public void postGameListData(final String url, final Map<String, String> headers, final JSONObject json,
                                 final ResultInfoCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // info is created before the try, so the callback always gets an object, and data
                // stays null when any step throws or the status is not 200.
                final ResultInfo info = new ResultInfo();
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(json.toString().getBytes("UTF-8"));
                    out.close();

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // A body without a "data" object, or without ts or d inside it, throws
                        // JSONException and leaves data null; code and msg are never read.
                        JSONObject data = new JSONObject(HttpUtil.readBody(conn.getInputStream())).getJSONObject("data");
                        String md5 = EncoderUtil.encodeByMD5(data.getString("ts"));
                        String key = StringUtils.getEvenStr(md5 + md5);
                        // decrypt returns "" rather than null when decryption fails, so callers
                        // can see "" as well as null in data.
                        info.data = EncryptionUtil.decrypt(data.getString("d"), key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                // The post happens after finally, so the connection is already closed when the
                // callback runs; a null callBack is skipped.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onFinish(info);
                        }
                    }
                });
            }
        }).start();
    }
}
