// Stand-in for Google Play Billing's BillingClient: a store with a small catalog that answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class b_2 {
    // Test hook, set only by tests: when set, a launched purchase is paid, in the purchase state (1 purchased, 2 pending) it returns for the product id.
    public static Payer payer = null;

    public interface Payer {
        int purchaseState(String productId);
    }

    static final int SERVICE_DISCONNECTED = -1;
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int DEVELOPER_ERROR = 5;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    // The catalog, on the class path: one product a line, tab-separated (see the file's header).
    static final String CATALOG = "billing-catalog.tsv";
    // When this system property is "true", the service cannot be reached: connecting ends in a disconnect.
    static final String SERVICE_DOWN = "billing.service.down";

    private final Context context;
    private final g.k purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, f_2> catalog = loadCatalog();
    /**
     * Purchases live only in this client's map, so a new client holds none, whereas Play Billing's
     * queries answer with the purchases the Play Store keeps for the account.
     */
    private final Map<String, Purchase> purchases = new LinkedHashMap<>(); // held purchases by token
    private final Random random = new Random();
    private boolean connected = false;

    private b_2(Context context, g.k purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder d(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private g.k listener;
        private boolean pendingPurchasesEnabled = false;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder c(g.k listener) {
            this.listener = listener;
            return this;
        }

        // Enables pending purchases.
        public Builder b() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public b_2 a() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Pending purchases must be enabled.");
            }
            return new b_2(context, listener);
        }
    }

    // Starts the connection; the listener hears of it on the main looper.
    public void g(final g.d listener) {
        // No service is bound here, and setup succeeds at once unless the SERVICE_DOWN property
        // reads true, whereas Play Billing connects to the Play Store's billing service.
        if (Boolean.parseBoolean(System.getProperty(SERVICE_DOWN))) {
            mainHandler.post(() -> {
                connected = false;
                listener.onBillingServiceDisconnected();
            });
            return;
        }
        mainHandler.post(() -> {
            connected = true;
            listener.a(new e_2(OK, ""));
        });
    }

    // Answers the details of the requested products that stand in the catalog with the requested type.
    public void e(g_2 params, final g.j listener) {
        final List<f_2> found = new ArrayList<>();
        final e_2 result = connected ? new e_2(OK, "") : disconnected();
        if (connected) {
            for (g_2.b_2 product : params.products) {
                f_2 details = catalog.get(product.productId);
                if (details != null && details.e().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result, found));
    }

    // Launches the billing flow; its end comes to the purchases-updated listener.
    public e_2 c(Activity activity, d params) {
        // The activity is never used and no purchase screen opens, whereas Play Billing's
        // launchBillingFlow starts its purchase screen from the activity.
        if (!connected) {
            return disconnected();
        }
        if (params.products.isEmpty()) {
            return new e_2(DEVELOPER_ERROR, "No product to buy.");
        }
        final List<String> productIds = new ArrayList<>();
        for (d.b_2 product : params.products) {
            if (product.details.e().equals("subs") && !hasOffer(product.details, product.offerToken)) {
                return new e_2(DEVELOPER_ERROR, "Unknown offer token: " + product.offerToken);
            }
            productIds.add(product.details.d());
        }
        mainHandler.post(() -> finishPurchase(productIds));
        return new e_2(OK, "");
    }

    private void finishPurchase(List<String> productIds) {
        Payer hook = payer;
        // Without a payer, each launched purchase ends as canceled by the user, whereas Play
        // Billing reports whatever the user did on its purchase screen.
        if (hook == null) {
            purchasesUpdatedListener.onPurchasesUpdated(new e_2(USER_CANCELED, "User canceled."), null);
            return;
        }
        for (Purchase held : purchases.values()) {
            for (String id : held.c()) {
                if (productIds.contains(id)) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new e_2(ITEM_ALREADY_OWNED, "Item already owned: " + id), null);
                    return;
                }
            }
        }
        Purchase purchase = newPurchase(productIds, hook.purchaseState(productIds.get(0)));
        purchases.put(purchase.f(), purchase);
        List<Purchase> paid = new ArrayList<>();
        paid.add(purchase);
        purchasesUpdatedListener.onPurchasesUpdated(new e_2(OK, ""), paid);
    }

    // Answers the held purchases whose product has the requested type.
    public void f(g.l params, final g.h_2 listener) {
        final List<Purchase> found = new ArrayList<>();
        final e_2 result = connected ? new e_2(OK, "") : disconnected();
        if (connected) {
            for (Purchase purchase : purchases.values()) {
                f_2 details = catalog.get(purchase.c().get(0));
                if (details != null && details.e().equals(params.getProductType())) {
                    found.add(purchase);
                }
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, found));
    }

    // Acknowledges a held purchase.
    public void a(g.a_2 params, final g.b_2 listener) {
        String token = params.getPurchaseToken();
        Purchase held = purchases.get(token);
        final e_2 result;
        if (!connected) {
            result = disconnected();
        } else if (held == null) {
            result = new e_2(ITEM_NOT_OWNED, "No purchase with token " + token);
        } else {
            purchases.put(token, withAcknowledged(held));
            result = new e_2(OK, "");
        }
        mainHandler.post(() -> listener.a(result));
    }

    // Consumes a held purchase: the store no longer holds it.
    public void b(g.e_2 params, final g.f_2 listener) {
        final String token = params.getPurchaseToken();
        final e_2 result;
        if (!connected) {
            result = disconnected();
        } else if (purchases.remove(token) == null) {
            result = new e_2(ITEM_NOT_OWNED, "No purchase with token " + token);
        } else {
            result = new e_2(OK, "");
        }
        mainHandler.post(() -> listener.a(result, token));
    }

    private static e_2 disconnected() {
        return new e_2(SERVICE_DISCONNECTED, "Service is disconnected.");
    }

    private static boolean hasOffer(f_2 details, String offerToken) {
        for (f_2.SubscriptionOffer offer : details.f()) {
            if (offer.a().equals(offerToken)) {
                return true;
            }
        }
        return false;
    }

    private Purchase newPurchase(List<String> productIds, int purchaseState) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(5));
            json.put("packageName", context.getPackageName());
            json.put("productIds", new JSONArray(productIds));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", purchaseState);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("quantity", 1);
            json.put("acknowledged", false);
            // The purchase carries no signature, unlike the purchases Play Billing returns.
            return new Purchase(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase withAcknowledged(Purchase purchase) {
        try {
            JSONObject json = new JSONObject(purchase.b());
            json.put("acknowledged", true);
            return new Purchase(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static Map<String, f_2> loadCatalog() {
        InputStream in = b_2.class.getClassLoader().getResourceAsStream(CATALOG);
        if (in == null) {
            throw new IllegalStateException(CATALOG + " is not on the class path");
        }
        Map<String, f_2> products = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                f_2 details = parseProduct(line.split("\t"));
                products.put(details.d(), details);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return products;
    }

    // Fields: id, type, name, title, description, price micros, currency, formatted price, period, offer token.
    private static f_2 parseProduct(String[] field) {
        long priceMicros = Long.parseLong(field[5]);
        if (field[1].equals("subs")) {
            List<f_2.b_2> phases = new ArrayList<>();
            phases.add(new f_2.b_2(field[8], field[7], priceMicros, field[6]));
            List<f_2.SubscriptionOffer> offers = new ArrayList<>();
            offers.add(new f_2.SubscriptionOffer(field[9], new f_2.PricingPhases(phases)));
            return new f_2(field[0], field[1], field[2], field[3], field[4], null, offers);
        }
        f_2.OneTimeOffer offer = new f_2.OneTimeOffer(field[7], priceMicros, field[6]);
        return new f_2(field[0], field[1], field[2], field[3], field[4], offer, null);
    }
}
