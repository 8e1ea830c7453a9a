// Stand-in for Play's billing client (com.android.billingclient.api.BillingClient), on the test and
// run class path ahead of the billing library: Play's billing service is not rebuilt here. Only the
// members PlayBilling calls. It connects at once and answers from PlayStore: the store's products,
// purchases that answer unpaid unless test code set the store to paid, and the purchases not yet
// consumed. Answers come on the main thread, as Play's do. The library's own BillingResult,
// ProductDetails and Purchase carry them; the app's params are read through the library's accessors.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    // BillingResponseCode values.
    private static final int OK = 0;
    private static final int ERROR = 6;
    private static final int ITEM_NOT_OWNED = 8;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private final String packageName;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener state) {
        ready = true;
        main.post(() -> state.onBillingSetupFinished(result(OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener answer) {
        List<ProductDetails> found = new ArrayList<>();
        // zza(): the requested products; a product's zza() is its id, zzb() its type.
        for (Object requested : params.zza()) {
            QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product) requested;
            ProductDetails details = PlayStore.product(product.zza());
            if (details != null && details.getProductType().equals(product.zzb())) found.add(details);
        }
        main.post(() -> answer.onProductDetailsResponse(result(OK, ""), found));
    }

    /** Opens the purchase: it answers through the listener, unpaid unless test code set the store to paid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // zzh(): the products to buy; zzc(): the obfuscated account id.
        ProductDetails details = ((BillingFlowParams.ProductDetailsParams) params.zzh().get(0)).zza();
        Purchase purchase = PlayStore.pay(details.getProductId(), params.zzc(), packageName);
        main.post(() -> {
            if (purchase == null) listener.onPurchasesUpdated(result(ERROR, "The payment was declined."), null);
            else listener.onPurchasesUpdated(result(OK, ""), List.of(purchase));
        });
        return result(OK, "");
    }

    /** The purchases not yet consumed; the store sells only in-app products. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener answer) {
        List<Purchase> owned = PlayStore.owned();
        main.post(() -> answer.onQueryPurchasesResponse(result(OK, ""), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener answer) {
        String token = params.getPurchaseToken();
        int code = PlayStore.consume(token) ? OK : ITEM_NOT_OWNED;
        main.post(() -> answer.onConsumeResponse(result(code, ""), token));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
