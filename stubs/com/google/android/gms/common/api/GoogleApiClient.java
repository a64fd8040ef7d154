// Stand-in for Play services' GoogleApiClient, which no registry serves; Play services is a host.
// connect() asks each API's service (for Cast, the device of its CastOptions) and tells the
// callbacks on the main thread: onConnected(null), or onConnectionFailed when a service does not
// answer. suspend and resume are the stand-in's own: the Cast stand-in calls them.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleApiClient {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Api<?>, Object> mApis;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private volatile boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mApis = builder.mApis;
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mFailedListeners = builder.mFailedListeners;
    }

    public void connect() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Api<?>, Object> api : mApis.entrySet()) {
                    if (!connect(api.getKey(), api.getValue())) {
                        for (OnConnectionFailedListener listener : mFailedListeners) {
                            listener.onConnectionFailed(new ConnectionResult());
                        }
                        return;
                    }
                }
                resume(null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <O> boolean connect(Api<O> api, Object options) {
        return api.connect(this, (O) options);
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) {
        return (O) mApis.get(api);
    }

    /**
     * The connection drops for a while: onConnectionSuspended on the main thread.
     */
    public void suspend(final int cause) {
        mConnected = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                    callbacks.onConnectionSuspended(cause);
                }
            }
        });
    }

    /**
     * The connection is (again) up: onConnected with the hint, on the main thread.
     */
    public void resume(final Bundle connectionHint) {
        mConnected = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                    callbacks.onConnected(connectionHint);
                }
            }
        });
    }

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Map<Api<?>, Object> mApis = new LinkedHashMap<>();
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
