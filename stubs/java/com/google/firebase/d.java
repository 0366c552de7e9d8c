// Stand-in for FirebaseApp: the default app, initialised once with the application's context.
package com.google.firebase;

import android.content.Context;

public class d {
    private static d defaultApp = null;
    private final Context context;

    private d(Context context) {
        this.context = context;
    }

    /**
     * Initialises the default app on the first call; later calls return the same app.
     */
    public static synchronized d q(Context context) {
        if (defaultApp == null) {
            Context app = context.getApplicationContext();
            defaultApp = new d(app != null ? app : context);
        }
        return defaultApp;
    }

    public static synchronized d getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default app is not initialised; call d.q(context) first");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
