// Stand-in for the hosts behind the Cast SDK: a Cast device on the network and the receiver app
// that it runs. A test or the start switches a device on, which publishes its route; it then plays
// the receiver: it reads what the phone sent and delivers the replies it chooses (on the main
// thread, to the channels the phone registered), and can drop the app or suspend and resume the
// connection. It has no game logic of its own.
package com.google.android.gms.cast;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CastHost {

    private static int sDeviceCount;

    private final String mApplicationId;
    private final CastDevice mDevice;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mReceived = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Cast.MessageReceivedCallback> mChannels = new LinkedHashMap<>();
    private volatile boolean mOn = true;
    private volatile boolean mAppRunning;
    private volatile GoogleApiClient mClient;
    private Cast.Listener mListener;

    private CastHost(String applicationId, Bundle extras) {
        mApplicationId = applicationId;
        mDevice = new CastDevice(this, "cast-device-" + (++sDeviceCount), extras);
    }

    /**
     * Switches on a device named name that runs the receiver app applicationId, and publishes its
     * route to the media router.
     */
    public static CastHost switchOn(Context context, String name, String applicationId) {
        Bundle extras = new Bundle();
        CastHost host = new CastHost(applicationId, extras);
        MediaRouter.getInstance(context).addRoute(new MediaRouter.RouteInfo(name,
                Collections.singletonList(CastMediaControlIntent.categoryForCast(applicationId)), extras));
        return host;
    }

    /**
     * The route stays published, but the device no longer answers a connection.
     */
    public void switchOff() {
        mOn = false;
    }

    /**
     * What the phone sent to the receiver app, in order.
     */
    public List<String> received() {
        synchronized (mReceived) {
            return new ArrayList<>(mReceived);
        }
    }

    public boolean isAppRunning() {
        return mAppRunning;
    }

    public void reply(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, Cast.MessageReceivedCallback> channel : new ArrayList<>(mChannels.entrySet())) {
                    channel.getValue().onMessageReceived(mDevice, channel.getKey(), message);
                }
            }
        });
    }

    /**
     * The receiver app stops by itself.
     */
    public void dropApp() {
        stopApp();
        final Cast.Listener listener = mListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onApplicationDisconnected(0);
            }
        });
    }

    /**
     * The connection drops for a while; the phone's channels are gone with it.
     */
    public void suspend() {
        mChannels.clear();
        mClient.suspend(0);
    }

    public void resume(boolean appStillRunning) {
        if (!appStillRunning) {
            stopApp();
        }
        Bundle hint = new Bundle();
        hint.putBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING, !mAppRunning);
        mClient.resume(hint);
    }

    boolean connect(GoogleApiClient client, Cast.Listener listener) {
        if (mOn) {
            mClient = client;
            mListener = listener;
        }
        return mOn;
    }

    private boolean reaches(GoogleApiClient client) {
        return mOn && client == mClient && client.isConnected();
    }

    boolean launch(GoogleApiClient client, String applicationId) {
        boolean launched = reaches(client) && mApplicationId.equals(applicationId);
        if (launched) {
            mAppRunning = true;
        }
        return launched;
    }

    void setChannel(GoogleApiClient client, String namespace, Cast.MessageReceivedCallback callbacks) {
        if (!reaches(client)) {
            return;
        }
        if (callbacks == null) {
            mChannels.remove(namespace);
        } else {
            mChannels.put(namespace, callbacks);
        }
    }

    boolean receive(GoogleApiClient client, String message) {
        boolean delivered = reaches(client) && mAppRunning;
        if (delivered) {
            mReceived.add(message);
        }
        return delivered;
    }

    boolean stop(GoogleApiClient client) {
        boolean stopped = reaches(client);
        if (stopped) {
            stopApp();
        }
        return stopped;
    }

    private void stopApp() {
        mAppRunning = false;
        mChannels.clear();
    }
}
