/*
 * Resolves an identifier string by checking sources in a fixed order: ApiClient.fromId, the static
 * localPId, a stored preference when a manifest flag allows it, a bundled properties resource, and
 * finally a manifest meta-data value. getRealFromId runs the chain and hands the last two steps to
 * getConfigFromId, which can also be called alone.
 */
package com.evvanor.platform.api.fromid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvanor.platform.api.ApiClient;
import com.evvanor.utils.ManifestUtil;
import com.evvanor.utils.storage.SpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ReadFromIdApi {
    /**
     * Static and shared by all callers; when non-empty it wins over every source except
     * ApiClient.fromId.
     */
    public static String localPId;

    public static String getRealFromId(Context context) {
        if (!TextUtils.isEmpty(ApiClient.fromId)) {
            return ApiClient.fromId;
        } else if (!TextUtils.isEmpty(localPId)) {
            return localPId;
        } else if (getIsChangeChanleId(context)) {
            String property = SpUtils.getStringValue(context, "key_channelid");
            if (!TextUtils.isEmpty(property)) {
                return property;
            }
        }
        return getConfigFromId(context);
    }

    public static String getConfigFromId(Context context) {
        if (!TextUtils.isEmpty(localPId)) {
            return localPId;
        } else if (context.getClass().getResource("/" + "META-INF/dalvotorConfig.properties") != null) {
            Properties properties = new Properties();
            try (InputStream in = context.getClass().getResourceAsStream("/"
                    + "META-INF/dalvotorConfig.properties")) {
                properties.load(in);
                // If the file lacks "dalvotor_package_id" this returns null and does not fall back to
                // the manifest.
                return properties.getProperty("dalvotor_package_id");
            } catch (IOException e) {
                // A read failure is only logged, and control then falls through to the manifest
                // lookup.
                e.printStackTrace();
            }
        }

        return ManifestUtil.getMetaMsg(context, "DALVOTOR_ChanleId");
    }

    public static boolean getIsChangeChanleId(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        try {
            ApplicationInfo info = manager.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // metaData is null when the manifest declares no meta-data
            return data != null && data.getBoolean("DALVOTOR_IsChange_ChanleId", false);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
