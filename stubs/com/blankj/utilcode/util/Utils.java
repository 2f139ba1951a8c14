// Stands in for utilcode 1.x (com.blankj.utilcode.util.Utils): no registry serves a 1.x build for
// the support libraries. Holds the application context the other helpers here use.
package com.blankj.utilcode.util;

import android.annotation.SuppressLint;
import android.content.Context;

public final class Utils {

    @SuppressLint("StaticFieldLeak")
    private static Context app;

    private Utils() {
    }

    public static void init(Context context) {
        app = context.getApplicationContext();
    }

    /** The context given to init, or the running application when init was not called yet. */
    static Context app() {
        if (app == null) {
            try {
                app = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("Utils.init was not called", e);
            }
        }
        return app;
    }
}
