// Stand-in for the Facebook SDK's entry class: app id, client token and initialisation.
package e0;

import android.app.Application;

import com.facebook.FacebookException;

public class u_2 {
    private static String appId;
    private static String clientToken;
    private static Application application;
    private static boolean flag;

    // Whether M(Application) has initialised the SDK.
    public static boolean F() {
        return application != null;
    }

    public static void V(String id) {
        appId = id;
    }

    public static void X(String token) {
        clientToken = token;
    }

    // Initialises the SDK for the application; an app id must have been set by V first.
    public static void M(Application app) {
        if (appId == null || appId.isEmpty()) {
            throw new FacebookException("A Facebook app id must be set before initialising the SDK");
        }
        if (clientToken == null || clientToken.isEmpty()) {
            throw new FacebookException("A Facebook client token must be set before initialising the SDK");
        }
        application = app;
    }

    // An on/off setting of the SDK; the stand-in only keeps it.
    public static void W(boolean enabled) {
        flag = enabled;
    }
}
