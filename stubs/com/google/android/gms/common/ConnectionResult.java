// Stand-in for Play services' ConnectionResult, which no registry serves: handed to
// onConnectionFailed when a service could not be reached.
package com.google.android.gms.common;

public final class ConnectionResult {
}
