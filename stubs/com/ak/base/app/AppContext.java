// Stand-in for the Torch SDK's holder of the application context and the UI thread.
package com.ak.base.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppContext {
    private static Context sContext;

    /** Set by TorchAd.initSdk. */
    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /** Runs the task at once on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
