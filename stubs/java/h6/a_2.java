// Stand-in for the app's debug logger: a_2.j_3.d(tag, msg) writes a debug line to the Android log.
package h6;

import android.util.Log;

public class a_2 {
    public static class j_3 {
        public static void d(String tag, String msg) {
            Log.d(tag, msg);
        }
    }
}
