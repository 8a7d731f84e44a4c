// Stand-in for the game's native library (the C++ game, not rebuilt here): one Robolectric shadow
// for each class whose native methods the Java code calls. Each such method records
// "Class.method(arg, ...)" in one list, which the launcher prints as "native Class.method(...)".
package nativelib;

import com.fenvilia.FireBaseSdk;
import com.fenvilia.GoogleInApp;
import com.fenvilia.darkeden.Background;
import com.fenvilia.darkeden.manager.ArcaneJniManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * Robolectric puts each method here in place of the shadowed native method, so a call reaches no
 * game code: it only appends its text to calls, which nothing in this class ever clears.
 */
public final class NativeGame {
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** Every native call so far, oldest first. */
    public static List<String> calls() {
        // A copy, so a list already handed out does not grow as later native calls are recorded.
        return new ArrayList<String>(calls);
    }

    /**
     * Arguments are joined by StringBuilder.append, so a null prints as null and an int as its
     * digits: record("ArcaneJniManager.setBattery", 42) stores ArcaneJniManager.setBattery(42).
     */
    static void record(String method, Object... args) {
        StringBuilder call = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        calls.add(call.append(')').toString());
    }

    @Implements(value = FireBaseSdk.class, isInAndroidSdk = false)
    public static class FireBaseSdkShadow {
        @Implementation
        protected void OnLoginSuccess(String id, String token, String provider) {
            record("FireBaseSdk.OnLoginSuccess", id, token, provider);
        }

        @Implementation
        protected void OnLoginFail() {
            record("FireBaseSdk.OnLoginFail");
        }

        @Implementation
        protected void OnLogOutSuccess() {
            record("FireBaseSdk.OnLogOutSuccess");
        }

        @Implementation
        protected void OnLogOutFail() {
            record("FireBaseSdk.OnLogOutFail");
        }

        @Implementation
        protected void OnDeleteSuccess() {
            record("FireBaseSdk.OnDeleteSuccess");
        }

        @Implementation
        protected void OnDeleteFail() {
            record("FireBaseSdk.OnDeleteFail");
        }

        @Implementation
        protected void OnRefreshTokenConnectSuccess(String token) {
            record("FireBaseSdk.OnRefreshTokenConnectSuccess", token);
        }

        @Implementation
        protected void OnRefreshTokenConnectFail() {
            record("FireBaseSdk.OnRefreshTokenConnectFail");
        }

        @Implementation
        protected void OnAutoLoginSuccess(String id, String token, String provider) {
            record("FireBaseSdk.OnAutoLoginSuccess", id, token, provider);
        }

        @Implementation
        protected void OnAutoLoginFail() {
            record("FireBaseSdk.OnAutoLoginFail");
        }

        @Implementation
        protected void OnLoginUserInfo(String market, String provider, String email, String nickName,
                String deviceModel, String deviceOS, String deviceLanguage, String advertisingId, String fcmToken) {
            record("FireBaseSdk.OnLoginUserInfo", market, provider, email, nickName, deviceModel, deviceOS,
                    deviceLanguage, advertisingId, fcmToken);
        }

        @Implementation
        protected void OnAnonymousLinkSuccess(String provider) {
            record("FireBaseSdk.OnAnonymousLinkSuccess", provider);
        }

        @Implementation
        protected void OnAnonymousLinkFail() {
            record("FireBaseSdk.OnAnonymousLinkFail");
        }
    }

    @Implements(value = GoogleInApp.class, isInAndroidSdk = false)
    public static class GoogleInAppShadow {
        @Implementation
        protected void OnPurchaseSuccess(String devOrderId, String orderId, String productKey, String purchaseToken) {
            record("GoogleInApp.OnPurchaseSuccess", devOrderId, orderId, productKey, purchaseToken);
        }

        @Implementation
        protected void OnPurchaseFail() {
            record("GoogleInApp.OnPurchaseFail");
        }

        @Implementation
        protected void OnConsumeSuccess(String purchaseToken) {
            record("GoogleInApp.OnConsumeSuccess", purchaseToken);
        }

        @Implementation
        protected void OnConsumeFail() {
            record("GoogleInApp.OnConsumeFail");
        }

        @Implementation
        protected void OnNoConsumeItem(String orderId, String productKey, String purchaseToken) {
            record("GoogleInApp.OnNoConsumeItem", orderId, productKey, purchaseToken);
        }

        @Implementation
        protected void OnNoConsumeItemClear() {
            record("GoogleInApp.OnNoConsumeItemClear");
        }

        @Implementation
        protected void OnGoogleInAppData(String productKey, String price) {
            record("GoogleInApp.OnGoogleInAppData", productKey, price);
        }
    }

    @Implements(value = ArcaneJniManager.class, isInAndroidSdk = false)
    public static class ArcaneJniManagerShadow {
        @Implementation
        protected static void checkPermission() {
            record("ArcaneJniManager.checkPermission");
        }

        @Implementation
        protected static void setBattery(int percent) {
            record("ArcaneJniManager.setBattery", percent);
        }

        @Implementation
        protected static void setProductType(int code) {
            record("ArcaneJniManager.setProductType", code);
        }

        @Implementation
        protected static void setMarket(String market) {
            record("ArcaneJniManager.setMarket", market);
        }

        @Implementation
        protected static void setRegId(String androidId) {
            record("ArcaneJniManager.setRegId", androidId);
        }

        @Implementation
        protected static void setWifiRSSIState(int nState) {
            record("ArcaneJniManager.setWifiRSSIState", nState);
        }

        @Implementation
        protected static void completeVideo() {
            record("ArcaneJniManager.completeVideo");
        }
    }

    @Implements(value = Background.class, isInAndroidSdk = false)
    public static class BackgroundShadow extends ShadowService {
        @Implementation
        protected static void OnBackgroundSendKeepAlive() {
            record("Background.OnBackgroundSendKeepAlive");
        }

        @Implementation
        protected static void OnBackgroundDisconnect() {
            record("Background.OnBackgroundDisconnect");
        }
    }
}
