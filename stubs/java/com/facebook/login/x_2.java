// Stand-in for the Facebook SDK's LoginResult: the new token and the granted permissions.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class x_2 {
    final AccessToken token;
    final Set<String> grantedPermissions;

    x_2(AccessToken token, Set<String> grantedPermissions) {
        this.token = token;
        this.grantedPermissions = grantedPermissions;
    }

    @Override
    public String toString() {
        return "LoginResult{" + token + ", granted=" + grantedPermissions + "}";
    }
}
