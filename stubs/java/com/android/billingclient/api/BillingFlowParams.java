// Stand-in for the Google Play Billing client's purchase flow request (a billing service, not
// rebuilt).
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails skuDetails;
    final String developerId;

    private BillingFlowParams(SkuDetails skuDetails, String developerId) {
        this.skuDetails = skuDetails;
        this.developerId = developerId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private String developerId;

        public Builder setDeveloperId(String developerId) {
            this.developerId = developerId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails, developerId);
        }
    }
}
