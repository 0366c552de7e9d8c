// Stand-in for Google Mobile Ads' MediaContent: a native ad's media, with or without video.
package com.google.android.gms.ads;

public class MediaContent {
    private final boolean hasVideo;

    public MediaContent(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean hasVideoContent() {
        return hasVideo;
    }
}
