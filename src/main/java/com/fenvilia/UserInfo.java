/*
 * Holds user and device strings, each starting as the literal text "null". emptyCheck resets any
 * field that became null or empty to that same literal, so every field holds non-empty text
 * afterwards.
 */
package com.fenvilia;

import com.fenvilia.darkeden.DarkEdenActivity;

public class UserInfo {
    public String market = "null"; // AOS or iOS
    public String provider = "null"; // Provider(google, facebook, guest)
    public String email = "null"; // Email
    public String nickName = "null"; // nickName

    public String deviceModel = "null"; // 기종
    public String deviceOS = "null"; // os버전
    public String deviceLanguage = "null"; // 사용 언어

    public String advertisingId = "null"; // 광고 ID
    public String fcmToken = "null"; // 현재 로그인된 유저의 fcm token

    /**
     * Casts the context from DarkEdenActivity.getContext(); a ClassCastException results if that
     * context is not a DarkEdenActivity.
     */
    public static DarkEdenActivity getActivity() {
        return (DarkEdenActivity)DarkEdenActivity.getContext();
    }


    /**
     * Checks each of the nine fields independently; for example email "" becomes "null" while
     * nickName "abc" stays. Null is tested first, so isEmpty is never called on null.
     */
    public void emptyCheck() {
        if (market == null || market.isEmpty()) {
            market = "null";
        }
        if (provider == null || provider.isEmpty()) {
            provider = "null";
        }
        if (email == null || email.isEmpty()) {
            email = "null";
        }
        if (nickName == null || nickName.isEmpty()) {
            nickName = "null";
        }

        if (deviceModel == null || deviceModel.isEmpty()) {
            deviceModel = "null";
        }
        if (deviceOS == null || deviceOS.isEmpty()) {
            deviceOS = "null";
        }
        if (deviceLanguage == null || deviceLanguage.isEmpty()) {
            deviceLanguage = "null";
        }
        if (advertisingId == null || advertisingId.isEmpty()) {
            advertisingId = "null";
        }
        if (fcmToken == null || fcmToken.isEmpty()) {
            fcmToken = "null";
        }
    }

}
