// Stand-in for the Play licensing library's ServerManagedPolicy, which no registry serves: it takes
// its arguments and does nothing else, since the stand-in licence server always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
