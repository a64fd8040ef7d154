// Stand-in for Play services' Api, which no registry serves: an API a GoogleApiClient is built
// with. The hook connect is the stand-in's own: it reaches the service behind the API.
package com.google.android.gms.common.api;

public abstract class Api<O> {

    /**
     * @return whether the service behind this API answered the client
     */
    protected abstract boolean connect(GoogleApiClient client, O options);
}
