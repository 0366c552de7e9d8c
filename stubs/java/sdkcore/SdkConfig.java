// Stand-in for the Facebook SDK's debug settings: the debug switch and the logging categories.
package sdkcore;

import java.util.EnumSet;
import java.util.Set;

public class SdkConfig {
    private static boolean debugEnabled;
    private static final Set<LoggingCategory> loggingBehaviors = EnumSet.noneOf(LoggingCategory.class);

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingCategory category) {
        loggingBehaviors.add(category);
    }
}
