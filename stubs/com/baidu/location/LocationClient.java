// Stand-in for the Baidu location SDK's LocationClient (not served): keeps the privacy consent flag.
package com.baidu.location;

public class LocationClient {
    private static boolean agreePrivacy;

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }
}
