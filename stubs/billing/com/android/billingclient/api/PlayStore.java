// Part of the Play billing stand-in (stubs/billing): the store behind its BillingClient. It lists the
// in-app products of stubs/billing/store.json (Play's product JSON, read by the library's
// ProductDetails) and keeps the purchases not yet consumed. It answers unpaid: only test code may set
// it to paid (setPaid); then a purchase is paid, with a fresh token and the account id it was given.
// reset() makes it unpaid with no purchase, as each test starts.
package com.android.billingclient.api;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {
    private static final JSONArray STORE = readStore();
    private static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    private static volatile boolean paid;

    private PlayStore() {}

    /** Test code only: purchases are paid from now on. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Unpaid again, with no purchase left. */
    public static void reset() {
        paid = false;
        owned.clear();
    }

    /** The purchases paid for and not yet consumed. */
    public static List<Purchase> owned() {
        return new ArrayList<>(owned);
    }

    /** The store's listing of the product, or null when the store does not sell it. */
    static ProductDetails product(String productId) {
        try {
            for (int i = 0; i < STORE.length(); i++) {
                JSONObject product = STORE.getJSONObject(i);
                if (product.getString("productId").equals(productId)) return new ProductDetails(product.toString());
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray readStore() {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/billing/store.json")))).getJSONArray("products");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The paid purchase of the product, or null while the store answers unpaid. */
    static Purchase pay(String productId, String accountId, String packageName) {
        if (!paid) return null;
        try {
            Purchase purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA.stand-in." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", accountId)
                    .put("quantity", 1)
                    .put("acknowledged", false)
                    .toString(), "");
            owned.add(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean consume(String purchaseToken) {
        return owned.removeIf(p -> p.getPurchaseToken().equals(purchaseToken));
    }
}
