// Stand-in for mediarouter-v7's MediaRouteButton, which no registry serves. A click shows a plain
// chooser of the routes that match its selector, and picking one selects it; while a matching
// route is selected it offers to disconnect instead, which selects the default route.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class MediaRouteButton extends View {

    private MediaRouteSelector mSelector;

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        mSelector = selector;
    }

    @Override
    public boolean performClick() {
        final MediaRouter router = MediaRouter.getInstance(getContext());
        final RouteInfo selected = router.getSelectedRoute();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (selected.matchesSelector(mSelector)) {
            builder.setTitle(selected.getName())
                    .setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            router.selectRoute(router.getDefaultRoute());
                        }
                    });
        } else {
            final List<RouteInfo> routes = router.getRoutes(mSelector);
            String[] names = new String[routes.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = routes.get(i).getName();
            }
            builder.setTitle("Cast to").setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    router.selectRoute(routes.get(which));
                }
            });
        }
        builder.show();
        return true;
    }
}
