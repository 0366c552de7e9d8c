// Stand-in for Firebase Remote Config's settings (FirebaseRemoteConfigSettings) and its builder.
package e5;

/**
 * Holds only the minimum fetch interval, while Firebase's settings also hold a fetch timeout.
 */
public class h_2 {
    private final long minimumFetchIntervalSeconds;

    private h_2(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalSeconds;
    }

    public static class b_2 {
        // Firebase's default minimum fetch interval: 12 hours.
        private long minimumFetchIntervalSeconds = 12 * 60 * 60;

        public b_2 e(long seconds) {
            if (seconds < 0) {
                throw new IllegalArgumentException("Minimum fetch interval must be >= 0: " + seconds);
            }
            minimumFetchIntervalSeconds = seconds;
            return this;
        }

        public h_2 c() {
            return new h_2(minimumFetchIntervalSeconds);
        }
    }
}
