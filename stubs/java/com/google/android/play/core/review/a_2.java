// Stand-in for Play's ReviewManagerFactory: creates the in-app review manager.
package com.google.android.play.core.review;

import android.content.Context;

public class a_2 {
    public static t3.a_2 a(Context context) {
        return new t3.a_2(context);
    }
}
