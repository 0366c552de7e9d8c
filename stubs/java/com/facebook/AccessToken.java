// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token, kept as the current one.
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = new Date(expires.getTime());
    }

    // The current token, or null when nobody is signed in.
    public static AccessToken c() {
        return current;
    }

    // Sets (or clears, with null) the current token; the login manager calls it.
    public static void setCurrent(AccessToken token) {
        current = token;
    }

    // Whether the token has expired.
    public boolean n() {
        return !new Date().before(expires);
    }

    // The user id.
    public String m() {
        return userId;
    }

    // The expiry date.
    public Date g() {
        return new Date(expires.getTime());
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + ", permissions=" + permissions + ", expires=" + expires + "}";
    }
}
