/*
 * Reports advert events to the backend. reportAdvertEvent maps an AdvertStatusEnum value to a JSON
 * payload and posts it through ApiClient on a cached thread pool, so the calling thread never
 * waits on the network call. The instance is a lazily created singleton that keeps the most recent
 * context.
 */
package com.evvanor.platform.service.advert.impl;

import android.content.Context;

import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.service.advert.AdvertSdkObserver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class QXAdvertApi implements AdvertSdkObserver {
    private static QXAdvertApi advertImpl;
    private Context                mContext;
    /**
     * The cached pool creates threads as needed and reuses idle ones; it lives as long as the
     * singleton does.
     */
    ExecutorService  executorService = Executors.newCachedThreadPool();

    private QXAdvertApi(){

    }

    public static QXAdvertApi getInstance(){
        if (advertImpl == null){
            advertImpl = new QXAdvertApi();
        }
        return advertImpl;
    }

    /**
     * 发送广告跳转数据给后台
     *
     * @param context
     */
    @Override
    public void reportAdvertEvent(Context context, AdvertStatusEnum statusEnum) {
        // This field is overwritten on every call and read later on the worker thread, so a task
        // uses whichever context was stored last when it runs.
        mContext = context;
        switch (statusEnum) {
            case ON_GAMECENTER_ONCLICK:
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Payload for a game-center click is type "jump_gamecenter" and
                        // platform_type "qx". If a JSONException is thrown, it is printed and the
                        // object is sent as filled so far.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type", "jump_gamecenter");
                            jsonObject.put("platform_type", "qx");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ApiClient.getInstance(mContext).sendAdvertLog(jsonObject);
                    }
                });
                break;
        }
    }
}
