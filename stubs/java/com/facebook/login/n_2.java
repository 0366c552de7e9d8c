// Stand-in for the Facebook SDK's LoginBehavior.
package com.facebook.login;

public enum n_2 {
    NATIVE_WITH_FALLBACK
}
