// Stand-in for mediarouter-v7's MediaRouteSelector, which no registry serves: a set of control
// categories that a route must offer one of.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {

    private final List<String> mControlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        mControlCategories = controlCategories;
    }

    boolean matches(List<String> routeCategories) {
        for (String category : routeCategories) {
            if (mControlCategories.contains(category)) {
                return true;
            }
        }
        return false;
    }

    public static final class Builder {

        private final List<String> mControlCategories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            mControlCategories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<>(mControlCategories));
        }
    }
}
