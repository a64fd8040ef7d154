// Stand-in for the Play licensing library's AESObfuscator, which no registry serves: it takes its
// arguments and does nothing else.
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
