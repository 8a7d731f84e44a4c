/*
 * Drives the in-app billing flow through launcher lines and checks the native callbacks and toasts
 * it produces. It covers price lookup for saved SKUs, a purchase carrying a developer order id, a
 * repeat purchase of an owned item, consumption, and the unconsumed-purchase report at login.
 * BillingClient.markPaid decides whether a purchase goes through, and unpaid or unknown SKUs end
 * in OnPurchaseFail. Expected callbacks are built from the order id and token of the one purchase
 * the store holds.
 */
package apptests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BillingTest extends AppTest {
    /** The one purchase the store holds for the app. */
    private Purchase owned() {
        // Reads from the billing client the activity holds, so expected ids and tokens come from
        // the store and are not written out; exactly one owned purchase must exist.
        List<Purchase> purchases = app.activity.m_googleInApp.mBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        assertEquals(1, purchases.size());
        return purchases.get(0);
    }

    /**
     * Callback arguments in order: the dev order id given to purchaseItem, then the store's order
     * id, the SKU and the purchase token.
     */
    private String purchaseSuccess(String devOrderId, Purchase purchase) {
        return "native GoogleInApp.OnPurchaseSuccess(" + devOrderId + ", " + purchase.getOrderId() + ", " + purchase.getSku() + ", "
                + purchase.getPurchaseToken() + ")";
    }

    @Test
    public void productPricesComeForEachSavedSku() {
        assertEquals(Arrays.asList("native GoogleInApp.OnGoogleInAppData(gem_pack_small, TWD 30)",
                "native GoogleInApp.OnGoogleInAppData(gem_pack_large, TWD 1,490)"),
                callbacks("JniHandlerFenvilia.saveProductId gem_pack_small", "JniHandlerFenvilia.saveProductId gem_pack_large",
                        "JniHandlerFenvilia.saveProductIdEnd"));
        // saveProductIdEnd also empties the saved SKU list after reporting the prices.
        assertTrue(app.activity.m_googleInApp.m_skuList.isEmpty());
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        assertEquals(Arrays.asList("native GoogleInApp.OnPurchaseFail()", "toast The purchase was cancelled."),
                callbacks("JniHandlerFenvilia.purchaseItem gem_pack_small order-1"));
    }

    @Test
    public void paidPurchaseSucceedsWithItsDevOrderIdAndIsTracked() {
        BillingClient.markPaid("gem_pack_large");
        List<String> out = app.run("JniHandlerFenvilia.purchaseItem gem_pack_large order-7");
        assertTrue(out.contains(purchaseSuccess("order-7", owned())));
        assertTrue(out.contains("log FacebookAppEvents: logEvent 14_start_inapp_purchases"));
        assertTrue(out.contains("log k.c.h9: logTryPurchase gem_pack_large"));
    }

    @Test
    public void unknownSkuFails() {
        assertEquals(Arrays.asList("native GoogleInApp.OnPurchaseFail()"), callbacks("JniHandlerFenvilia.purchaseItem no_such_pack order-1"));
    }

    @Test
    public void buyingAnOwnedItemAgainReportsTheOwnedPurchase() {
        BillingClient.markPaid("gem_pack_small");
        callbacks("JniHandlerFenvilia.purchaseItem gem_pack_small order-1");
        // Buying the owned item again reports that same purchase, but with the new dev order id
        // order-2.
        assertEquals(Arrays.asList(purchaseSuccess("order-2", owned())), callbacks("JniHandlerFenvilia.purchaseItem gem_pack_small order-2"));
    }

    @Test
    public void consumeUsesTheOwnedPurchaseAndNeedsOne() {
        BillingClient.markPaid("gem_pack_small");
        callbacks("JniHandlerFenvilia.purchaseItem gem_pack_small order-1");
        Purchase purchase = owned();
        assertEquals(Arrays.asList("native GoogleInApp.OnConsumeSuccess(" + purchase.getPurchaseToken() + ")"),
                callbacks("JniHandlerFenvilia.consumeItem " + purchase.getOrderId() + " payload-1"));

        // The first consume uses up the purchase, so a second consume with the same order id finds
        // nothing and only shows a toast.
        assertEquals(Arrays.asList("toast There is no item to receive."), callbacks("JniHandlerFenvilia.consumeItem " + purchase.getOrderId() + " payload-1"));
    }

    @Test
    public void loginReportsUnconsumedPurchases() {
        BillingClient.markPaid("gem_pack_medium");
        callbacks("JniHandlerFenvilia.purchaseItem gem_pack_medium order-3");
        Purchase purchase = owned();
        List<String> out = callbacks("JniHandlerFenvilia.guestLogin");
        // The unconsumed purchase, with its order id, SKU and token, is the last callback of the
        // guest login.
        assertEquals("native GoogleInApp.OnNoConsumeItem(" + purchase.getOrderId() + ", gem_pack_medium, " + purchase.getPurchaseToken() + ")",
                out.get(out.size() - 1));
    }
}
