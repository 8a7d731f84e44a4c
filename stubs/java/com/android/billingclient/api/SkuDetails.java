// Stand-in for the Google Play Billing client's product details (a billing service, not rebuilt).
package com.android.billingclient.api;

import java.math.BigDecimal;

public class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Gives the code and a plain amount (30000000 micros in TWD gives "TWD 30"); the library
     * returns locale-formatted price text.
     */
    public String getPrice() {
        return priceCurrencyCode + " " + BigDecimal.valueOf(priceAmountMicros, 6).stripTrailingZeros().toPlainString();
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
