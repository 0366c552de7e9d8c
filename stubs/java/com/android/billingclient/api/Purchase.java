// Stand-in for Google Play Billing's Purchase: read from its original JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final JSONObject json;

    // The JSON holds orderId, productIds, purchaseTime, purchaseState (1 purchased, 2 pending),
    // purchaseToken and acknowledged.
    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String a() {
        return json.optString("orderId");
    }

    public String b() {
        return originalJson;
    }

    public List<String> c() {
        return h();
    }

    // 1 purchased, 2 pending
    public int d() {
        return json.optInt("purchaseState");
    }

    public long e() {
        return json.optLong("purchaseTime");
    }

    public String f() {
        return json.optString("purchaseToken");
    }

    public ArrayList<String> h() {
        ArrayList<String> ids = new ArrayList<>();
        JSONArray array = json.optJSONArray("productIds");
        // Without a productIds array the list stays empty here, whereas Play Billing's Purchase
        // falls back to a single productId field.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.optString(i));
            }
        }
        return ids;
    }

    public boolean i() {
        return json.optBoolean("acknowledged");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
