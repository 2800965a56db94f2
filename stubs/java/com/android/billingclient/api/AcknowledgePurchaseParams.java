// Stand-in for Google Play Billing's AcknowledgePurchaseParams: the purchase to acknowledge; the answer needs nothing
// from it, so it keeps nothing.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
