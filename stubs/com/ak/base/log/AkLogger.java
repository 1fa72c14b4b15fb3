// Stand-in for the Torch SDK's logger.
package com.ak.base.log;

import android.util.Log;

public class AkLogger {
    public static void debug(String msg) {
        Log.d("Torch", msg);
    }
}
