/*
 * Drives consumable in-app purchases through the Play Billing client and reports each outcome to
 * native code through the native callback methods. A pending order is a product id, a developer
 * order id, a currency and a price. It is kept both in m_devOrderIdList and in thirty persistent
 * key slots written through Cocos2dxHelper, so it survives a restart and is reloaded by init.
 * purchaseItem queries the product, records the order, then launches the billing flow;
 * onPurchasesUpdated matches bought products to recorded orders. Native code then calls
 * consumeItem, whose result arrives in consumeListener. init must run first, since it creates the
 * client and both lists.
 */
package com.fenvilia;

import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fenvilia.darkeden.DarkEdenActivity;
import com.fenvilia.darkedentwn.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Registered as the client's purchase listener in init, so purchase results from the billing flow
 * arrive in onPurchasesUpdated.
 */
public class GoogleInApp implements PurchasesUpdatedListener{

    /**
     * Set only by the connection callbacks in init. checkNoConsumeItem returns early while it is
     * false, but the other methods call the client without checking it.
     */
    private boolean mIsServiceConnected = false;
    public BillingClient mBillingClient = null;
    /**
     * Number of persistent slots, indexed 0 to 29. Each slot is four keys, such as dev_productID_3
     * and dev_price_3, and an empty product id marks the slot as free.
     */
    public int PURCHASE_DEVPAYLOAD_MAX = 30;

    /**
     * Product ids gathered by saveProductId and sent together by saveProductIdEnd.
     */
    public List<String> m_skuList;
    /**
     * In-memory copy of the pending orders, read by purchaseItem and onPurchasesUpdated; the
     * persistent slots are updated separately through the DevPayload methods.
     */
    public List<OrderIdList> m_devOrderIdList;
    //////////////////////////////////////////////////////////////////////////////////
    public native void OnPurchaseSuccess(String devOrderId, String orderId, String productKey, String purchaseToken);
    /**
     * Implemented in the native library and called from the billing callbacks below to hand each
     * result to native code.
     */
    public native void OnPurchaseFail();
    public native void OnConsumeSuccess(String purchaseToken);
    public native void OnConsumeFail();
    public native void OnNoConsumeItem( String orderId, String productKey, String purchaseToken );
    public native void OnNoConsumeItemClear();
    public native void OnGoogleInAppData( String productKey, String price );
    //////////////////////////////////////////////////////////////////////////////////


    public DarkEdenActivity getActivity() {
        // The cast throws ClassCastException if the stored context is not a DarkEdenActivity.
        return (DarkEdenActivity) DarkEdenActivity.getContext();
    }

    public void init(){

        // enablePendingPurchases lets the client accept purchases that are not yet paid; those
        // arrive with a state other than PURCHASED and are reported as failures in
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(getActivity())
                .enablePendingPurchases()
                .setListener(this)
                .build();

        m_skuList = new ArrayList<String>();
        m_devOrderIdList = new ArrayList<OrderIdList>();
        // Must come after the lists are created, because it appends the stored slots to
        // m_devOrderIdList.
        loadDevPayloadData();

        // The connection is asynchronous: init returns before setup finishes, so calls made right
        // after init can find the flag still false.
        mBillingClient.startConnection( new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ){
                    mIsServiceConnected = true;
                    Dlog.d("k.c.h9", "onBillingSetupFinished Success");
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
                Dlog.d("k.c.h9", "onBillingServiceDisconnected");
            }
        });


    }

    /**
     * Blanks every slot in storage; m_devOrderIdList is left as it is.
     */
    public void clearDevPayloadData(){

        Dlog.d( "k.c.h9", "clearDevPayloadData " );

        for( int i=0; i<PURCHASE_DEVPAYLOAD_MAX; i++ ){
            Cocos2dxHelper.setStringForKey("dev_productID_"+i,        "" );
            Cocos2dxHelper.setStringForKey("dev_devOrderId_"+i,        "" );
            Cocos2dxHelper.setStringForKey("dev_currency_"+i,        "" );
            Cocos2dxHelper.setDoubleForKey("dev_price_"+i,        0 );
        }
    }

    /**
     * Appends one entry per slot with a non-empty product id, skipping gaps, and does not clear
     * the list first. Example: slots 0 and 2 filled and slot 1 empty give two entries, in slot
     * order.
     */
    public void loadDevPayloadData(){

        for( int i=0; i<PURCHASE_DEVPAYLOAD_MAX; i++ ){

            if( !Cocos2dxHelper.getStringForKey("dev_productID_"+i, "" ).isEmpty() ){

                OrderIdList list = new OrderIdList();

                list.productId = Cocos2dxHelper.getStringForKey("dev_productID_"+i, "" );
                list.devOrderId = Cocos2dxHelper.getStringForKey("dev_devOrderId_"+i, "" );
                list.currency = Cocos2dxHelper.getStringForKey("dev_currency_"+i, "" );
                list.price = Cocos2dxHelper.getDoubleForKey("dev_price_"+i, 0 );

                m_devOrderIdList.add( list );
                Dlog.d( "k.c.h9", "loadDevPayloadData " + list.productId );
            }
        }

    }

    /**
     * Writes in two passes: first it overwrites the slot that already holds this product id,
     * otherwise it takes the lowest empty slot. Example: with slot 0 = a, slot 1 empty and slot 2
     * = b, adding b rewrites slot 2 and adding c fills slot 1. If all thirty slots hold other
     * products, the data is not stored at all.
     */
    public void addDevPayloadData( OrderIdList data ){

        boolean bInsert = false;

        for( int i=0; i<PURCHASE_DEVPAYLOAD_MAX; i++ ){
            String id = Cocos2dxHelper.getStringForKey("dev_productID_"+i, "" );
            // The isEmpty check keeps an empty product id from matching a free slot in this first
            // pass.
            if( id.equals( data.productId ) && !id.isEmpty() ){
                Cocos2dxHelper.setStringForKey("dev_productID_"+i,        data.productId );
                Cocos2dxHelper.setStringForKey("dev_devOrderId_"+i,        data.devOrderId );
                Cocos2dxHelper.setStringForKey("dev_currency_"+i,        data.currency );
                Cocos2dxHelper.setDoubleForKey("dev_price_"+i,        data.price );

                bInsert = true;
                Dlog.d( "k.c.h9", "addDevPayloadData1 " + data.productId );
                break;
            }
        }

        if( bInsert == false ){
            for( int i=0; i<PURCHASE_DEVPAYLOAD_MAX; i++ ){

               String id = Cocos2dxHelper.getStringForKey("dev_productID_"+i, "" );
               if( id.isEmpty() ){

                   Cocos2dxHelper.setStringForKey("dev_productID_"+i,        data.productId );
                   Cocos2dxHelper.setStringForKey("dev_devOrderId_"+i,        data.devOrderId );
                   Cocos2dxHelper.setStringForKey("dev_currency_"+i,        data.currency );
                   Cocos2dxHelper.setDoubleForKey("dev_price_"+i,        data.price );

                   Dlog.d( "k.c.h9", "addDevPayloadData2 " + data.productId );
                   return;
               }
            }
        }
    }

    /**
     * Clears only the first slot holding productId; the caller must remove the matching list entry
     * itself.
     */
    public void removeDevPayloadData( String productId ){

        for( int i=0; i<PURCHASE_DEVPAYLOAD_MAX; i++ ){

            String id = Cocos2dxHelper.getStringForKey("dev_productID_"+i, "" );
            if( id.equals( productId ) && !id.isEmpty() ){

                Cocos2dxHelper.setStringForKey("dev_productID_"+i,        "" );
                Cocos2dxHelper.setStringForKey("dev_devOrderId_"+i,        "" );
                Cocos2dxHelper.setStringForKey("dev_currency_"+i,        "" );
                Cocos2dxHelper.setDoubleForKey("dev_price_"+i,        0 );

                Dlog.d( "k.c.h9", "removeDevPayloadData " + productId );
                break;
            }
        }
        return;
    }

    public void checkNoConsumeItem() {

        if( !mIsServiceConnected )
            return;

        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if( result == null )
            return;

        // No owned purchases means nothing is left to consume, so every slot is blanked and native
        // code is told; the in-memory list is not touched.
        if( result.getPurchasesList().size() == 0 ) {

            clearDevPayloadData();
            OnNoConsumeItemClear();
        }
        else{
            for (Purchase purchase : result.getPurchasesList()) {

                Dlog.d( "k.c.h9", "checkNoConsumeItem " + purchase.getSku() +", state : "+purchase.getPurchaseState() );
                // Only PURCHASED items are reported; pending ones are skipped and stay owned.
                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {

                    OnNoConsumeItem(purchase.getOrderId(), purchase.getSku(), purchase.getPurchaseToken() );
                }
            }
        }
    }

    /**
     * Starts a purchase in three steps: drop any old record for this product, query its details
     * asynchronously, then in the callback store a fresh record and launch the flow.
     */
    public void purchaseItem(String productId, String devOrderId){

        Dlog.d( "k.c.h9", "purchaseItem " + productId );

        // duplicate product
        for( OrderIdList id : m_devOrderIdList ){

            // The break right after the remove is required, because continuing a for-each over an
            // ArrayList after removing from it throws ConcurrentModificationException.
            if( id.productId.equals( productId ) ){
                removeDevPayloadData( id.productId );
                m_devOrderIdList.remove( id );
                break;
            }
        }

        List<String> skuList = new ArrayList<String> ();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // productId and devOrderId are captured by the callback, which runs after purchaseItem has
        // returned.
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse( BillingResult billingResult, List<SkuDetails> skuDetailsList ) {

                        if( skuDetailsList == null )
                            Dlog.d("k.c.h9","onSkuDetailsResponse : null");
                        else
                            Dlog.d("k.c.h9","onSkuDetailsResponse size: "+skuDetailsList.size() );

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                            Dlog.d("k.c.h9","onSkuDetailsResponse size:"+skuDetailsList.size());

                            // An empty result fails the purchase. If the list holds entries but
                            // none equals productId, the loop ends with no callback to native
                            // code.
                            if( skuDetailsList.size() == 0 ){
                                OnPurchaseFail();
                            }

                            for ( SkuDetails skuDetails : skuDetailsList) {

                                if( skuDetails.getSku().equals(productId) ){
                                    Dlog.d("k.c.h9","find sku : "+skuDetails.getSku());

                                    Boolean bFind = false;
                                    // Normally finds nothing, because the record was removed
                                    // before the query, unless another call for the same product
                                    // added one in between.
                                    for( OrderIdList data : m_devOrderIdList ){
                                        if( data.productId.equals( productId ) ){
                                            data.productId = productId;
                                            data.devOrderId = devOrderId;
                                            data.currency = skuDetails.getPriceCurrencyCode();
                                            // Converts micros to units: 4,990,000 micros gives
                                            // 4.99. The cast to float happens before the division.
                                            data.price = (float)(skuDetails.getPriceAmountMicros())/1000000.0f;

                                            bFind = true;
                                            addDevPayloadData( data );
                                            break;
                                        }
                                    }

                                    if( !bFind ){
                                        OrderIdList data = new OrderIdList();
                                        data.productId = productId;
                                        data.devOrderId = devOrderId;
                                        data.currency = skuDetails.getPriceCurrencyCode();
                                        data.price = (float)(skuDetails.getPriceAmountMicros())/1000000.0f;

                                        // Stored before the flow starts, so that
                                        // onPurchasesUpdated can find devOrderId when the purchase
                                        // comes back.
                                        m_devOrderIdList.add( data );
                                        addDevPayloadData( data );
                                    }

                                    doBillingFlow(skuDetails, devOrderId);
                                    return;
                                }
                            }
                        }
                        else{
                            // Reached on a non-OK code or a null list; the toast adds the response
                            // code and debug message to the localized text.
                            Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_PURCHASE_SEND_FAIL) +" code:"+billingResult.getResponseCode()+" "+billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
                            OnPurchaseFail();
                        }
                    }
                });

    }

    /**
     * Opens the purchase screen with devOrderId set on the flow params. The launch result is
     * returned at once, but the purchase itself is reported later to onPurchasesUpdated.
     */
    public void doBillingFlow( SkuDetails skuDetails, String devOrderId ){

        Dlog.d("k.c.h9" ,"doBillingFlow : "+skuDetails.getSku()+"---"+skuDetails.getPrice() );

        BillingFlowParams mBillingFlowParams = BillingFlowParams.newBuilder().setDeveloperId(devOrderId).setSkuDetails(skuDetails).build();
        BillingResult result = mBillingClient.launchBillingFlow(getActivity(), mBillingFlowParams);

        Dlog.d("k.c.h9" ,"doBillingFlow responseCode : "+result.getResponseCode() );

        // 이미 구매한 아이템인 경우
        if( result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ) {

            // 필수, 콜백으로 불려지는것은 아니지만 불러줘야한다.(자체구현)
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            // Running the owned list through the same handler means an owned product with a stored
            // record is reported through OnPurchaseSuccess, so native code can then consume it.
            onPurchasesUpdated(purchasesResult.getBillingResult(),purchasesResult.getPurchasesList());
        }

    }
    //////////////////////////////////////////////////////////////////////////////////
    ConsumeResponseListener consumeListener = new ConsumeResponseListener(){

        // Shared by every consumeAsync call from handlePurchase: OK passes the consumed token to
        // OnConsumeSuccess, and any other code calls OnConsumeFail.
        @Override
        public void onConsumeResponse( BillingResult billingResult, String outToken) {

            Dlog.d("k.c.h9","onConsumeResponse code : " +billingResult.getResponseCode() );
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                Dlog.d("k.c.h9","Consume Success");
                OnConsumeSuccess( outToken );

            }
            else{
                Dlog.d("k.c.h9","Consume Fail");
                OnConsumeFail();
            }

        }
    };

    //////////////////////////////////////////////////////////////////////////////////
    private void handlePurchase(Purchase purchase, String payLoad) {

        if( purchase != null )
            Dlog.d("k.c.h9","handlePurchase : "+purchase.getOrderId() +purchase.getDeveloperPayload() );

        // payLoad from consumeItem is sent as the developer payload of the consume request.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload( payLoad )
                        .build();

        // Asynchronous; the result comes back through consumeListener.
        mBillingClient.consumeAsync(consumeParams, consumeListener);
    }

    //////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {

        // Runs both as the client listener and directly from doBillingFlow. On OK, each PURCHASED
        // item whose product matches a stored record is logged for tracking and sent to
        // OnPurchaseSuccess with that record's devOrderId. A PURCHASED item with no record is
        // skipped, and every other state calls OnPurchaseFail. The stored record is not removed
        // here. Cancel and other errors show a toast and call OnPurchaseFail.
        Dlog.d("k.c.h9", "onPurchasesUpdated code : " +billingResult.getResponseCode() );
        if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

            Dlog.d("k.c.h9", "onPurchasesUpdated purchases size : " +list.size() );
            for (Purchase purchase : list) {
                Dlog.d("k.c.h9", "purchase state "+purchase.getPurchaseState() );
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    for (OrderIdList id : m_devOrderIdList) {
                        if (id.productId.equals(purchase.getSku())) {

                            Dlog.d("k.c.h9", "purchase state2 " + id.productId + id.devOrderId + id.price + id.currency);
                            TrackingSDK.GetInstance().logTryPurchase( purchase.getSku() );
                            OnPurchaseSuccess( id.devOrderId, purchase.getOrderId(), purchase.getSku(), purchase.getPurchaseToken() );
                            break;
                        }
                    }
                }
                else{
                    OnPurchaseFail();
                }
            }
        }
        // Handle an error caused by a user cancelling the purchase flow.
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_PURCHASE_CANCEL), Toast.LENGTH_SHORT).show();
            OnPurchaseFail();
        }
        else {
            // Handle any other error codes.
            Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_PURCHASE_FAIL)+ " "+billingResult.getResponseCode() +" "+billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
            Dlog.d("k.c.h9", "failed OrderId " );
            OnPurchaseFail();
        }
    }

    /**
     * Finds the owned purchases whose order id equals orderId and consumes each one. With no match
     * nothing happens and no native callback is made. It does not check the connection flag.
     */
    public void consumeItem( String orderId, String payLoad ){

        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if (result != null) {
            if( result.getPurchasesList() == null )
                return;

            Dlog.d("k.c.h9","consumeItem size "+result.getPurchasesList().size() );

            // The toast warns about an empty list; the loop below then runs zero times.
            if( result.getPurchasesList().size() == 0 ) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_CONSUME_ITEM_EMPTY), Toast.LENGTH_SHORT).show();
            }

            for (Purchase purchase : result.getPurchasesList()) {

                if( purchase.getOrderId().equals( orderId ) ){
                    handlePurchase(purchase, payLoad);
                }
            }
        }
        else{
            Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_CONSUME_ITEM_EMPTY), Toast.LENGTH_SHORT).show();
        }
    }

    public void destroy() {
        Log.d("k.c.h9", "Destroying the manager.");

        // The client is released and nulled only when it is ready; after that, any method that
        // uses mBillingClient throws NullPointerException.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Duplicates are not filtered; the list is sent and cleared by saveProductIdEnd.
     */
    public void saveProductId( String productId ){
        m_skuList.add( productId );
    }

    /**
     * Sends all collected ids in one query and reports each returned product's price to
     * OnGoogleInAppData. m_skuList is cleared only on an OK result, so after a failure the old ids
     * are sent again along with any added later.
     */
    public void saveProductIdEnd(){

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(m_skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse( BillingResult billingResult,List<SkuDetails> skuDetailsList) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                            for (SkuDetails skuDetails : skuDetailsList) {
                                // Gives whole units only, because the long division drops the
                                // fraction: 4,990,000 micros gives 4 and 1,200,000,000 gives 1200.
                                // The number is formatted with the default locale's grouping, such
                                // as 1,200 in an English locale, giving strings like USD 4 or KRW
                                // 1,200.
                                String priceLong = NumberFormat.getInstance().format(skuDetails.getPriceAmountMicros() / 1000000);
                                String price = skuDetails.getPriceCurrencyCode() + " " + priceLong;
                                OnGoogleInAppData( skuDetails.getSku(), price );
                            }

                            m_skuList.clear();
                        }
                    }
                });
    }
}
