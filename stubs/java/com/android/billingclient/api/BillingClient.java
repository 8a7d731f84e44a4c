// Stand-in for the Google Play Billing client, 2.x names (a billing service, not rebuilt). The
// store's catalogue is the data file billing-catalogue.csv (SKU, price in micros, currency). The
// store answers unpaid: a purchase flow ends cancelled by the user, unless a test's own call to
// markPaid marked that SKU paid; then the purchase is owned until it is consumed. The owned
// purchases live in memory, one store per running application. Listener callbacks reach the app
// on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final class Store {
        final Application application = ActivityThread.currentApplication();
        final Map<String, SkuDetails> catalogue = readCatalogue();
        final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
        final Set<String> paid = new HashSet<String>();
    }

    private static Store store;

    private static synchronized Store store() {
        if (store == null || store.application != ActivityThread.currentApplication()) {
            store = new Store();
        }
        return store;
    }

    private static Map<String, SkuDetails> readCatalogue() {
        Map<String, SkuDetails> catalogue = new HashMap<String, SkuDetails>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getClassLoader().getResourceAsStream("billing-catalogue.csv"),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split(",");
                catalogue.put(fields[0], new SkuDetails(fields[0], Long.parseLong(fields[1]), fields[2]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return catalogue;
    }

    /** Marks a SKU paid, so its next purchase flow succeeds. Only a test calls this. */
    public static void markPaid(String sku) {
        store().paid.add(sku);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; the Play Billing library keeps it to bind to the Play Store
        // service.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Setup always reports OK straight away; the library binds asynchronously, can fail, and
        // may later call onBillingServiceDisconnected, which this stub never does.
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The query's product type is ignored here; the library answers only for SKUs of the requested
     * type.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (String sku : params.skus) {
            SkuDetails details = store().catalogue.get(sku);
            if (details != null) {
                found.add(details);
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * The activity is unused because no purchase screen is shown; the library shows its screen
     * over that activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Store store = store();
        String sku = params.skuDetails.getSku();
        if (store.owned.containsKey(sku)) {
            return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        }
        if (store.paid.contains(sku)) {
            final Purchase purchase = new Purchase(sku, "GPA." + UUID.randomUUID(), UUID.randomUUID().toString(), params.developerId);
            store.owned.put(sku, purchase);
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        } else {
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * skuType is ignored and every owned purchase is returned; the library returns only purchases
     * of that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""),
                new ArrayList<Purchase>(store().owned.values()));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        boolean consumed = store().owned.values().removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        final BillingResult result = consumed
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        mainHandler.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }
}
