package org.cocos2dx.cpp.billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Helpers for looking up purchases by SKU.
 */
public class BillingUtilities {
    /**
     * @param ownedItems Purchases owned by the user, may be null.
     * @param sku        SKU whose purchase is looked up.
     * @return The first purchase whose first SKU matches, or null if not owned.
     */
    public static Purchase getPurchaseForSku(@Nullable List<Purchase> ownedItems, String sku) {
        if (ownedItems != null) {
            for (Purchase purchase : ownedItems) {
                if (sku.equals(purchase.h().get(0))) {
                    return purchase;
                }
            }
        }
        return null;
    }

    public static boolean deviceHasGooglePlaySubscription(List<Purchase> skusList,
                                                   String skuDetails) {
        return getPurchaseForSku(skusList, skuDetails) != null;
    }
}
