// Stand-in for the Cast SDK's Cast entry points, which no registry serves; Play services and the
// Cast device are hosts, played by CastHost. Each call goes to the device of the client's
// CastOptions, and each result reaches its callback on the main thread.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {

    public static final String EXTRA_APP_NO_LONGER_RUNNING = "com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING";

    public static final Api<CastOptions> API = new Api<CastOptions>() {
        @Override
        protected boolean connect(GoogleApiClient client, CastOptions options) {
            return options.mDevice.mHost.connect(client, options.mListener);
        }
    };

    public static final CastApi CastApi = new CastApi();

    private Cast() {
    }

    private static CastHost host(GoogleApiClient client) {
        return client.getOptions(API).mDevice.mHost;
    }

    public static final class CastApi {

        private CastApi() {
        }

        /**
         * This stub ignores relaunchIfRunning and fixes the status when the call is made; the Cast
         * SDK honours that flag and delivers the result later.
         */
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                String applicationId, boolean relaunchIfRunning) {
            final Status status = host(client).launch(client, applicationId) ? Status.SUCCESS : Status.FAILURE;
            return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                MessageReceivedCallback callbacks) throws IOException {
            host(client).setChannel(client, namespace, callbacks);
        }

        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
            host(client).setChannel(client, namespace, null);
        }

        /**
         * This stub ignores the namespace: the device takes the message whatever namespace it
         * names, while the Cast SDK sends it on that namespace only.
         */
        public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
            return new PendingResult<>(host(client).receive(client, message) ? Status.SUCCESS : Status.FAILURE);
        }

        public PendingResult<Status> leaveApplication(GoogleApiClient client) {
            return new PendingResult<>(client.isConnected() ? Status.SUCCESS : Status.FAILURE);
        }

        public PendingResult<Status> stopApplication(GoogleApiClient client) {
            return new PendingResult<>(host(client).stop(client) ? Status.SUCCESS : Status.FAILURE);
        }
    }

    public static final class CastOptions {

        private final CastDevice mDevice;
        private final Listener mListener;

        private CastOptions(CastDevice device, Listener listener) {
            mDevice = device;
            mListener = listener;
        }

        public static Builder builder(CastDevice castDevice, Listener castListener) {
            return new Builder(castDevice, castListener);
        }

        public static final class Builder {

            private final CastOptions mOptions;

            private Builder(CastDevice device, Listener listener) {
                mOptions = new CastOptions(device, listener);
            }

            public CastOptions build() {
                return mOptions;
            }
        }
    }

    public abstract static class Listener {

        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public interface MessageReceivedCallback {

        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public interface ApplicationConnectionResult extends Result {
    }
}
