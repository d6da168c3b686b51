/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK.
 */
package com.evvanor.common;

import android.app.Activity;

import com.evvanor.common.service.distribute.IChannel;
import com.evvanor.common.service.distribute.ISecret;
import com.evvanor.utils.callback.Callback1;

/**
 * The host's entry point. It loads the channel plug-in class by name, once, and hands calls on to
 * it.
 */
public class QxSDK {
    private static final String CHANNEL_CLASS = "com.evvanor.channel.api.ChannelApi";

    private static QxSDK instance;

    private IChannel channel;

    public static synchronized QxSDK getInstance() {
        if (instance == null) {
            instance = new QxSDK();
        }
        return instance;
    }

    /**
     * The loaded channel plug-in. It also implements the host's other channel interfaces
     * (IApplication, IActivityCycle, IPermission, ISecret, IRoleDataAnaly, IQXSDK).
     */
    public synchronized IChannel getChannel() {
        if (channel == null) {
            try {
                channel = (IChannel) Class.forName(CHANNEL_CLASS).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot load " + CHANNEL_CLASS, e);
            }
        }
        return channel;
    }

    public void userAgreement(Activity activity, Callback1 callback) {
        ((ISecret) getChannel()).onUserAgreement(activity, callback);
    }

    public interface QxSDKListener {
        void onInitSuccess();

        void onInitFailed(int code, String msg);

        void onLogout();

        void onExitSuccess();
    }
}
