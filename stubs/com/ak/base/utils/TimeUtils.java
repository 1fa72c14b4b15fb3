// Stand-in for the Torch SDK's clock.
package com.ak.base.utils;

public class TimeUtils {
    public static long now() {
        return System.currentTimeMillis();
    }
}
