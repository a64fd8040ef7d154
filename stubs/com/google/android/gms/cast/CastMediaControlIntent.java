// Stand-in for the Cast SDK's CastMediaControlIntent, which no registry serves.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

    private CastMediaControlIntent() {
    }

    /**
     * The route category of the Cast devices that can run the receiver app applicationId.
     */
    public static String categoryForCast(String applicationId) {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
