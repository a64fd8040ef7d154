// Stand-in for Play services' Status, which no registry serves: success or failure of a call.
package com.google.android.gms.common.api;

public final class Status implements Result {

    public static final Status SUCCESS = new Status(true);
    public static final Status FAILURE = new Status(false);

    private final boolean mSuccess;

    private Status(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
