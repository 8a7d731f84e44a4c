package apptests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import java.util.List;
import java.util.stream.Collectors;

import nativelib.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private Launcher app;

    @Before
    public void start() {
        app = new Launcher();
    }

    private static List<String> natives(List<String> out) {
        return out.stream().filter(line -> line.startsWith("native ") || line.startsWith("toast ")).collect(Collectors.toList());
    }

    @Test
    public void buyingAnOwnedItemAgainReportsTheOwnedPurchase() {
        BillingClient.markPaid("gem_pack_small");
        List<String> first = natives(app.run("JniHandlerFenvilia.purchaseItem gem_pack_small order-1"));
        assertEquals(1, first.size());
        assertTrue(first.get(0), first.get(0).startsWith("native GoogleInApp.OnPurchaseSuccess(order-1, GPA."));

        List<String> again = natives(app.run("JniHandlerFenvilia.purchaseItem gem_pack_small order-2"));
        assertEquals(first.get(0).replace("order-1", "order-2"), String.join("", again));
    }
}
