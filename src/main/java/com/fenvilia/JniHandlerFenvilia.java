/*
 * Bridges calls from native code to Java services by turning each private static sender into an
 * android.os.Message and posting it on one shared static Handler. Handler() must run first,
 * because every sender dereferences the static handler and throws NullPointerException while it is
 * null. The handler's handleMessage switches on msg.what and calls FireBaseSdk for sign-in work,
 * GoogleInApp for billing, or shows a Toast. String arguments travel in the message Bundle under
 * keys that each sender and its matching case must agree on. Because sendMessage only enqueues,
 * the native caller returns before the work runs on the handler's thread.
 */
package com.fenvilia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.fenvilia.darkeden.DarkEdenActivity;

public class JniHandlerFenvilia {

    static private final String TAG = "JniHandler";

    /**
     * Collaborators are set once by the constructor and read only inside the handler built by
     * Handler(); m_googleInApp may be null and is checked before each billing call, while the
     * other two are used unchecked.
     */
    private DarkEdenActivity m_mainActivity = null;
    private FireBaseSdk m_firebaseSDK = null;
    private GoogleInApp m_googleInApp = null;

    private void Log(String message) {
        android.util.Log.d(TAG, message);
    }

    /**
     * Stores the collaborators only; the handler does not exist until Handler() is called.
     */
    public JniHandlerFenvilia(DarkEdenActivity m_mainActivity, FireBaseSdk fireBase , GoogleInApp _googleInApp){
        this.m_mainActivity = m_mainActivity;
        this.m_firebaseSDK = fireBase;
        this.m_googleInApp = _googleInApp;
    }


    /**
     * Shared by all static senders; each call to Handler() replaces it, so messages go to the
     * handler of the most recent instance and use that instance's fields.
     */
    private static Handler handler;

    // 사인인 태그
    public static final int TAG_SIGN_IN_AUTO_START = 0;     //자동관련된 로그인
    public static final int TAG_SIGN_IN_GOOGLE = 1;         //구글 로그인
    public static final int TAG_SIGN_IN_FACEBOOK = 2;
    public static final int TAG_SIGN_IN_GUEST = 3;
    public static final int TAG_SIGN_OUT = 4;
    public static final int TAG_SIGN_DELETE = 5;

    public static final int TAG_SIGN_IN_GUEST_GOOGLE = 6;
    public static final int TAG_SIGN_IN_GUEST_FACEBOOK = 7;



    /**
     * Codes are grouped by range (0 to 10 sign-in, 100s billing, 200 toast, 300s product id), and
     * each must stay distinct, since one switch matches all of them.
     */
    public static final int TAG_SIGN_IN_REFRESH_CONNECT = 10;



    // 구매태그
    public static final int TAG_IN_APP_PURCHASE_ITEM = 100;
    public static final int TAG_IN_APP_CONSUME_ITEM = 101;

    // 토스트 메시지
    public static final int TAG_MESSAGE_TOAST = 200;

    // 임시 ProductId 전달
    public static final int TAG_SAVE_PRODUCTID = 300;
    public static final int TAG_SAVE_PRODUCTID_END = 301;


    /**
     * Builds the handler with the no-argument constructor, which binds it to the Looper of the
     * calling thread, so this must be called on a thread that has a Looper or the constructor
     * throws RuntimeException; every case below then runs on that thread.
     */
    public void Handler(){
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any other value falls through and is ignored.
                switch (msg.what) {
                    case TAG_SIGN_IN_AUTO_START: // 자동 로그인
                        Dlog.d("k.c.h9","TAG_SIGN_IN_AUTO_START 1 ");
                        m_firebaseSDK.refreshIdToken(m_firebaseSDK.SIGN_IN_REFRESH_START);
                        break;
                    case TAG_SIGN_IN_GOOGLE: // google 로그인
                        m_firebaseSDK.googleLogin();
                        break;
                    case TAG_SIGN_IN_FACEBOOK: // facebook 로그인
                        m_firebaseSDK.facebookLogin();
                        break;
                    case TAG_SIGN_IN_GUEST: // guest    로그인
                        m_firebaseSDK.guestLogin();
                        break;
                    case TAG_SIGN_OUT: // SignOut
                        m_firebaseSDK.logOut();
                        break;
                    case TAG_SIGN_DELETE: // accountDelete    회원 탈퇴
                        m_firebaseSDK.accountDelete();
                        break;

                    case TAG_SIGN_IN_GUEST_GOOGLE: // guest-> google 계정 변경
                        m_firebaseSDK.anonymousSigninGoogle();
                        break;

                    case TAG_SIGN_IN_GUEST_FACEBOOK: // guest-> faceobok 계정 변경
                        m_firebaseSDK.anonymousSigninFacebook();
                        break;

                    case TAG_SIGN_IN_REFRESH_CONNECT: // 게임 접속 중 토큰 리프레쉬
                        // Token refresh during play and auto login differ only in the task id
                        // they pass to refreshIdToken.
                        m_firebaseSDK.refreshIdToken(m_firebaseSDK.SIGN_IN_REFRESH_REFRESH_CONNECT);
                        break;

                    case TAG_IN_APP_PURCHASE_ITEM: // 인앱결제
                        // Keys mirror purchaseItem's Bundle, where the developer payload travels
                        // under "orderId"; for example purchaseItem("gem_10", "p7") arrives here
                        // as sku "gem_10" and payload "p7".
                        String sku_item = msg.getData().getString("sku");
                        String developerPayload_item = msg.getData().getString("orderId");
                        // Without a GoogleInApp the message is dropped with no callback or log.
                        if (m_googleInApp != null) {
                            m_googleInApp.purchaseItem(sku_item, developerPayload_item);
                        }
                        break;
                    case TAG_IN_APP_CONSUME_ITEM: // 인앱 소모
                        // The consume message carries both strings under their own names; a
                        // missing key yields null from getString.
                        String orderId = msg.getData().getString("orderId");
                        String devPayloadId = msg.getData().getString("devPayloadId");
                        if (m_googleInApp != null) {
                            m_googleInApp.consumeItem(orderId, devPayloadId);
                        }
                        break;
                    case TAG_MESSAGE_TOAST: // 토스트 메시지 출력
                        String text = msg.getData().getString("text");
                        Toast.makeText(m_mainActivity, text, Toast.LENGTH_SHORT).show();
                        break;

                    case TAG_SAVE_PRODUCTID: // 임시 ProductId 저장
                        String BillingProductId = msg.getData().getString("productId");
                        if (m_googleInApp != null) {
                            m_googleInApp.saveProductId(BillingProductId);
                        }
                        break;
                    case TAG_SAVE_PRODUCTID_END: // 임시 ProductId 저장 종료
                        if (m_googleInApp != null) {
                            m_googleInApp.saveProductIdEnd();
                        }
                        break;
                }
            }
        };
    }

    //////////////////////////////////////////////////////////////////
    // jni 콜백: 자동 로그인
    private static void autoLogin () {
        // Each sender allocates a fresh Message, because a Message already queued must not be sent
        // again; this one carries no Bundle since its case needs no arguments.
        Message msg2 = new Message();
        msg2.what = TAG_SIGN_IN_AUTO_START;
        handler.sendMessage(msg2);

    }
    /////////////////////////////////////////////////////////////////
    // jni 콜백: 구글 로그인
    private static void googleLogin () {
        Message msg2 = new Message();
        msg2.what = TAG_SIGN_IN_GOOGLE;
        handler.sendMessage(msg2);

    }
    /////////////////////////////////////////////////////////////////
    // jni 콜백: 페이스북 로그인
    private static void facebookLogin () {

        Message msg2 = new Message();
        msg2.what = TAG_SIGN_IN_FACEBOOK;
        handler.sendMessage(msg2);

    }
    /////////////////////////////////////////////////////////////////
    // jni 콜백: 게스트 로그인
    private static void guestLogin () {

        Message msg2 = new Message();
        msg2.what = TAG_SIGN_IN_GUEST;
        handler.sendMessage(msg2);

    }

    /////////////////////////////////////////////////////////////////
    // jni 콜백: 로그아웃
    private static void logOut () {

        Message msg2 = new Message();
        msg2.what = TAG_SIGN_OUT;
        handler.sendMessage(msg2);

    }

    /////////////////////////////////////////////////////////////////
    // jni 콜백: 회원탈퇴
    private static void accountDelete () {

        Message msg2 = new Message();
        msg2.what = TAG_SIGN_DELETE;
        handler.sendMessage(msg2);

    }

    private static void anonymousSigninGoogle () {
        Message msg2 = new Message();
        msg2.what = TAG_SIGN_IN_GUEST_GOOGLE;
        handler.sendMessage(msg2);
    }

    private static void anonymousSigninFacebook () {
        Message msg2 = new Message();
        msg2.what = TAG_SIGN_IN_GUEST_FACEBOOK;
        handler.sendMessage(msg2);
    }

    /////////////////////////////////////////////////////////////////
    // jni 콜백: 인앱결제 아이템 구매
    private static void purchaseItem ( String sku, String developerPayload ) {

        // Puts the developer payload under "orderId", the key the purchase case reads; renaming
        // either side silently passes null.
        Message msg2 = new Message();
        msg2.what = TAG_IN_APP_PURCHASE_ITEM;
        Bundle msgData = new Bundle();
        msgData.putString("sku", sku);
        msgData.putString("orderId", developerPayload);
        msg2.setData(msgData);
        handler.sendMessage(msg2);
    }

    /////////////////////////////////////////////////////////////////
    // jni 콜백: 인앱결제 아이템 소모
    private static void consumeItem ( String orderId, String devPayloadId ) {

        Message msg2 = new Message();
        msg2.what = TAG_IN_APP_CONSUME_ITEM;
        Bundle msgData = new Bundle();
        msgData.putString("orderId", orderId);
        msgData.putString("devPayloadId", devPayloadId);
        msg2.setData(msgData);
        // Returns right after enqueuing; the consume result is not reported back through this
        // method.
        handler.sendMessage(msg2);

    }

    /////////////////////////////////////////////////////////////////
    // jni 콜백: 토스트 메시지 출력
    private static void makeToast ( String text ) {
        Message msg2 = new Message();
        msg2.what = TAG_MESSAGE_TOAST;
        Bundle msgData = new Bundle();
        msgData.putString("text", text);
        msg2.setData(msgData);
        handler.sendMessage(msg2);
    }

    // 임시 ProductId 전달
    private static void saveProductId ( String productId ) {

        // Only the key "productId" is read back; saveProductIdEnd later sends a bare message for
        // the matching end case.
        Message msg2 = new Message();
        msg2.what = TAG_SAVE_PRODUCTID;
        Bundle msgData = new Bundle();
        msgData.putString("productId", productId);
        msg2.setData(msgData);

        handler.sendMessage(msg2);
    }

    // 임시 ProductId 전달 종료
    private static void saveProductIdEnd () {

        Message msg2 = new Message();
        msg2.what = TAG_SAVE_PRODUCTID_END;
        handler.sendMessage(msg2);
    }

    /**
     * Sends TAG_SIGN_IN_REFRESH_CONNECT, which the handler maps to refreshIdToken with
     * SIGN_IN_REFRESH_REFRESH_CONNECT.
     */
    private static void refreshTokenConnect(){
        Message msg2 = new Message();
        msg2.what = TAG_SIGN_IN_REFRESH_CONNECT;
        handler.sendMessage(msg2);
    }



}
