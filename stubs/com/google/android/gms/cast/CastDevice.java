// Stand-in for the Cast SDK's CastDevice, which no registry serves: the device that a route's
// extras name, read back by getFromBundle.
package com.google.android.gms.cast;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class CastDevice {

    private static final String EXTRA_DEVICE_ID = "com.google.android.gms.cast.EXTRA_CAST_DEVICE_ID";
    private static final Map<String, CastDevice> sDevices = new HashMap<>();

    final CastHost mHost;

    CastDevice(CastHost host, String id, Bundle extras) {
        mHost = host;
        synchronized (sDevices) {
            sDevices.put(id, this);
        }
        extras.putString(EXTRA_DEVICE_ID, id);
    }

    public static CastDevice getFromBundle(Bundle extras) {
        synchronized (sDevices) {
            return extras == null ? null : sDevices.get(extras.getString(EXTRA_DEVICE_ID));
        }
    }
}
