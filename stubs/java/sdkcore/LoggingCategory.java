// Stand-in for the Facebook SDK's LoggingBehavior.
package sdkcore;

public enum LoggingCategory {
    APP_EVENTS
}
