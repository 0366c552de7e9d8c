// Stand-in for Play's ReviewInfo: the permission to show one review flow for an app.
package com.google.android.play.core.review;

public class ReviewInfo {
    private final String packageName;

    public ReviewInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
