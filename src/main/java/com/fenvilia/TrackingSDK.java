/*
 * Reports app funnel, login, purchase and level events to both the Facebook AppEventsLogger and
 * AppsFlyer, with some events sent to Facebook only. initTracking must run on the instance from
 * GetInstance before any event method, because it fills the static logger and activity reference
 * that every event call dereferences. Most event methods are static and pass one name to
 * CustomEvent, which forwards it to FacebookEvent and AppsflyerEvent. Purchase reporting draws
 * price and currency from the pending order list held by the activity's GoogleInApp, and it
 * removes the entry it reports.
 */
package com.fenvilia;

import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.fenvilia.darkeden.DarkEdenActivity;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TrackingSDK {

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * Static, yet assigned only by the instance method initTracking; null until then.
     */
    private static AppEventsLogger facebookLogger;
    private static DarkEdenActivity arcaneRef;

    /**
     * Event names are sent unchanged, and the same string goes to both services unless a caller
     * passes two names.
     */
    private static String TRACKING_APPLICATION_START = "01_application_start";
    private static String TRACKING_COMPLETE_SPLASHSCREEN = "02_complete_splashscreen";
    private static String TRACKING_START_DOWNLOADING_RESOURCES = "03_start_downloading_resources";
    private static String TRACKING_COMPLETE_DOWNLOADING_RESOURCES = "04_complete_downloading_resources";
    private static String TRACKING_TERMS_OF_USE = "05_terms_of_use";
    private static String TRACKING_PRIVACY_POLICY = "06_privacy_policy";
    private static String TRACKING_LOGIN_GOOGLE = "07_1_login_google";
    private static String TRACKING_LOGIN_FACEBOOK = "07_2_login_facebook";
    private static String TRACKING_LOGIN_GUEST = "07_3_login_guest";
    private static String TRACKING_COMPLETE_LOGIN = "af_login";

    private static String TRACKING_TOUCH_START = "09_touch_start";
    private static String TRACKING_CREAT_CHARACTER = "10_creat_character";
    private static String TRACKING_INGAME_START = "11_ingame_start";
    private static String TRACKING_PAD_TUTORIAL_END = "12_pad_tutorial_end";
    private static String TRACKING_START_SHOP = "13_start_shop";
    private static String TRACKING_START_INAPP_PURCHASES = "14_start_inapp_purchases";
    private static String TRACKING_COMPLETE_INAPP_PURCHASES = "15_complete_inapp_purchases";
    private static String TRACKING_COMPLETE_PROMOTION = "16_complete_promotion";
    /**
     * Prefix joined with the level text; for example "level_" + "15" gives "level_15".
     */
    private static String TRACKING_LEVEL = "level_";

    // 싱글톤 인스턴스
    private static TrackingSDK _instance;

    /**
     * Private, so instances come only from GetInstance.
     */
    private TrackingSDK()
    {
    }

    /**
     * Sets the AppsFlyer customer user id; Facebook receives no user id here.
     */
    public void SetUserData(String userID)
    {
        AppsFlyerLib.getInstance().setCustomerUserId(userID);
    }

    // 이벤트 FB 와 Appsflyer에 동시에 등록하기
    private static void CustomEvent(String eventNameFB, String eventNameAF)
    {
        FacebookEvent(eventNameFB);
        AppsflyerEvent(eventNameAF);
    }

    // 이벤트 FB 와 Appsflyer에 동시에 등록하기
    private static void CustomEvent(String eventName)
    {
        FacebookEvent(eventName);
        AppsflyerEvent(eventName);
    }

    // Appsflyer 이벤트 등록
    private static void AppsflyerEvent(String eventName)
	{
		// Passes null event values, so AppsFlyer gets the name alone.
		AppsFlyerLib.getInstance().trackEvent(arcaneRef, eventName, null);
	}

    // FB 이벤트 등록
    private static void FacebookEvent(String eventName)
    {
        facebookLogger.logEvent(eventName);
    }

    /**
     * Facebook receives both fb_mobile_activate_app and 01_application_start, while AppsFlyer
     * receives only 01_application_start.
     */
    public void logAppLaunch() {
       CustomEvent("fb_mobile_activate_app",TRACKING_APPLICATION_START);
       FacebookEvent(TRACKING_APPLICATION_START);
    }

    // 스플래시 화면 완료
    public static void logAppSplash() {
        CustomEvent(TRACKING_COMPLETE_SPLASHSCREEN);
    }

    // 리소스 다운로드 시작
    public static void logResDownloadStart() {
        CustomEvent(TRACKING_START_DOWNLOADING_RESOURCES);
    }

    // 리소스 다운로드 완료
    public static void logResDownloadComplete() {
        CustomEvent(TRACKING_COMPLETE_DOWNLOADING_RESOURCES);
    }

    // 이용약관 동의
    public static void logTremAgree() {
        CustomEvent(TRACKING_TERMS_OF_USE);
    }

    // 개인정보 동의
    public static void logPersonalAgree() {
        CustomEvent(TRACKING_PRIVACY_POLICY);
    }

    // Start Login 구글
    public static void logGoogleLogin() {
        CustomEvent(TRACKING_LOGIN_GOOGLE);
    }

    // Start Login 페북
    public static void logFacebookLogin() {
        CustomEvent(TRACKING_LOGIN_FACEBOOK);
    }
    // StartLogin Guest
    public static void logGuestLogin() {
        CustomEvent(TRACKING_LOGIN_GUEST);
    }

    // Complete Login
    public static void logLoginSuccess() {
        // Sends two names, af_login and af_complete_registration, each to both services.
        CustomEvent(TRACKING_COMPLETE_LOGIN);
        CustomEvent("af_complete_registration");
    }

    // Title Screen :: Touch(tap) to Start // 09_touch_start
    public static void logTouchToStart() {
        CustomEvent(TRACKING_TOUCH_START);
    }

    // Character Creation
    public static void logCreateCharacter() {

        CustomEvent(TRACKING_CREAT_CHARACTER);
    }

    // InGame Start sever enter
    public static void logInGame() {
        CustomEvent(TRACKING_INGAME_START);
    }

    // Tutorial
    public static void logStartTutorial() {
        CustomEvent(TRACKING_PAD_TUTORIAL_END);
    }
    // Market In
    public static void logMarketIn() {
        CustomEvent(TRACKING_START_SHOP);
    }

    // MARKET IN product Id
    public void logTryPurchase(String productId) {
        CustomEvent(productId);
        CustomEvent(TRACKING_START_INAPP_PURCHASES);
        Log.d("k.c.h9", "logTryPurchase " + productId);
    }

    // Purchase Complete
    public static void logPurchaseSuccess(String purchasedProductId) {

        // Reports only the first pending order whose productId matches; with no GoogleInApp or no
        // match, nothing is sent.
        if (DarkEdenActivity.GetInstance().m_googleInApp != null) {
            for (OrderIdList list : DarkEdenActivity.GetInstance().m_googleInApp.m_devOrderIdList) {
                if (list.productId.equals(purchasedProductId)) {

                    double price = list.price;
                    String productId = list.productId;
                    String currency = list.currency;

                    // Removing inside the for-each works only because the loop breaks at once;
                    // iterating further after a structural change would throw
                    // ConcurrentModificationException with java.util lists.
                    DarkEdenActivity.GetInstance().m_googleInApp.m_devOrderIdList.remove(list);

                    // FB 등록
                    facebookLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(Locale.getDefault()));
                    // Appsflyer 등록
                    Map<String, Object> eventValues = new HashMap<String, Object>();
                    // AppsFlyer gets the stored currency here, whereas the Facebook purchase above
                    // uses the currency of the device's default locale.
                    eventValues.put("af_revenue", price);
                    eventValues.put("af_content_type", "INAPP");
                    eventValues.put("af_content_id", productId);
                    eventValues.put("af_currency", currency);

                    AppsFlyerLib.getInstance().trackEvent(arcaneRef, "af_purchase", eventValues);

                    // AF FB 이벤트 추가
                    CustomEvent(TRACKING_COMPLETE_INAPP_PURCHASES);

                    Log.d("k.c.h9", "logPurchaseSuccess " + productId + "," + currency + "," + price);
                    break;
                }
            }
        }
    }

    // Promotion Complete
    public static void logPromotionComplete() {
        CustomEvent(TRACKING_COMPLETE_PROMOTION);
    }

    // Achieving Certain Level
    public static void logAchieveLevelEvent(String level) // level은 String으로 해주기
    {
        // Facebook API 호출
        Bundle parameters = new Bundle();
        // The level string goes unparsed to both level_achieved events, so those are sent even
        // when parseInt below throws NumberFormatException for non-numeric text.
        parameters.putString("fb_level", level);
        facebookLogger.logEvent("fb_mobile_level_achieved", parameters);

        // Appsflyer API 호출 (-> 요청 : af_level_achieved)
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_level", level);
        AppsFlyerLib.getInstance().trackEvent(arcaneRef, "af_level_achieved", eventValues);

        // level_ + level 이벤트
        int intLevelNum = Integer.parseInt(level);
        // Levels below 11, plus 15, 20, 25, 30, 40, 50, 60 and 70, go to both services; for
        // example "12" gives level_12 on Facebook only, and "20" gives level_20 on both.
        if (intLevelNum < 11 || intLevelNum == 15 || intLevelNum == 20 || intLevelNum == 25 || intLevelNum == 30 || intLevelNum == 40 || intLevelNum == 50 || intLevelNum == 60 || intLevelNum == 70)
        {
            // FB, Appsflyer 둘다 등록
            CustomEvent(TRACKING_LEVEL + level);
        }
        else // 그 외의 레벨에서는
        {
            // FB 에만 등록
            FacebookEvent(TRACKING_LEVEL + level);
        }
    }

	/**
	 * Assigns static fields through an instance method, so calling it again replaces the logger
	 * and activity used by all static event methods.
	 */
	public void initTracking(final DarkEdenActivity arcaneRef)
    {
        // 공통 사용 arcaneRef 레퍼런스
        this.arcaneRef = arcaneRef;

        // FB ,Appsflyer 초기화
        facebookLogger = AppEventsLogger.newLogger(this.arcaneRef);
        // conversionDataListener is an instance field initialised when the object is built, so it
        // is ready here.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, arcaneRef.getApplicationContext());

        AppsFlyerLib.getInstance().startTracking(this.arcaneRef.getApplication());
        AppsFlyerLib.getInstance().sendDeepLinkData(this.arcaneRef);
        // 디버그 모드에서만 Appsflyer 로그 출력
        if (arcaneRef.DEBUG) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
    }

    public static TrackingSDK GetInstance()
    {
        // Creates the single instance on the first call.
        if (_instance == null)
        {
            _instance = new TrackingSDK();
        }
        return _instance;
    }

    // Appsflyer Test Debuging Message
    AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

            for (String attrName : conversionData.keySet()) {

                Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
        }

        @Override
        public void onInstallConversionFailure(String s) {
            Log.d("LOG_TAG", "error getting conversion data: " + s);

        }

        @Override
        public void onAppOpenAttribution(Map<String, String> map) {

        }

        @Override
        public void onAttributionFailure(String s) {
            Log.d("LOG_TAG", "error onAttributionFailure : " + s);
        }
    };
}
