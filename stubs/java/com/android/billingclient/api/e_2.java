// Stand-in for Google Play Billing's BillingResult: a response code and a debug message.
package com.android.billingclient.api;

public class e_2 {
    private final int responseCode;
    private final String debugMessage;

    public e_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    // The response code: 0 ok, 1 user canceled, 2 service unavailable, 7 already owned, 8 not owned, ...
    public int b() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
