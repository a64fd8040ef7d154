// Stand-in for the Play licensing library's LicenseChecker, which no registry serves. The licence
// server cannot be reached here, so every check is refused: checkAccess always ends in dontAllow,
// on the main thread. No key is made or checked.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    /** The reason handed to dontAllow: the server found no licence. */
    private static final int NOT_LICENSED = 1;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }

    public synchronized void onDestroy() {
    }
}
