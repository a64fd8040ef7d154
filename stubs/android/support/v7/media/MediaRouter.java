// Stand-in for mediarouter-v7's MediaRouter, which no registry serves. One router per process
// (under Robolectric, per Application): the default route (the phone) is selected at start, the
// Cast stand-in adds the routes of the devices it switches on, and selectRoute tells the callbacks
// whose selector matches, on the main thread: onRouteUnselected for the old route, onRouteSelected
// for the new one.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static MediaRouter sInstance;

    private final Context mApplicationContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<RouteInfo> mRoutes = new ArrayList<>();
    private final Map<Callback, MediaRouteSelector> mCallbacks = new LinkedHashMap<>();
    private final RouteInfo mDefaultRoute;
    private RouteInfo mSelectedRoute;

    private MediaRouter(Context applicationContext) {
        mApplicationContext = applicationContext;
        mDefaultRoute = new RouteInfo("Phone", Collections.<String>emptyList(), new Bundle());
        mRoutes.add(mDefaultRoute);
        mSelectedRoute = mDefaultRoute;
    }

    public static synchronized MediaRouter getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mApplicationContext != applicationContext) {
            sInstance = new MediaRouter(applicationContext);
        }
        return sInstance;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        mCallbacks.put(callback, selector);
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public RouteInfo getDefaultRoute() {
        return mDefaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return mSelectedRoute;
    }

    /**
     * The routes that match the selector, the default route left out.
     */
    public List<RouteInfo> getRoutes(MediaRouteSelector selector) {
        List<RouteInfo> routes = new ArrayList<>();
        for (RouteInfo route : mRoutes) {
            if (route.matchesSelector(selector)) {
                routes.add(route);
            }
        }
        return routes;
    }

    /**
     * Publishes a route; the Cast stand-in calls it for a device that is switched on.
     */
    public void addRoute(RouteInfo route) {
        mRoutes.add(route);
    }

    public void selectRoute(final RouteInfo route) {
        final RouteInfo oldRoute = mSelectedRoute;
        if (route == oldRoute) {
            return;
        }
        mSelectedRoute = route;
        for (final Map.Entry<Callback, MediaRouteSelector> entry : new ArrayList<>(mCallbacks.entrySet())) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (oldRoute.matchesSelector(entry.getValue())) {
                        entry.getKey().onRouteUnselected(MediaRouter.this, oldRoute);
                    }
                    if (route.matchesSelector(entry.getValue())) {
                        entry.getKey().onRouteSelected(MediaRouter.this, route);
                    }
                }
            });
        }
    }

    public static final class RouteInfo {

        private final String mName;
        private final List<String> mControlCategories;
        private final Bundle mExtras;

        public RouteInfo(String name, List<String> controlCategories, Bundle extras) {
            mName = name;
            mControlCategories = controlCategories;
            mExtras = extras;
        }

        public String getName() {
            return mName;
        }

        public Bundle getExtras() {
            return mExtras;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            return selector != null && selector.matches(mControlCategories);
        }
    }

    public abstract static class Callback {

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }
}
