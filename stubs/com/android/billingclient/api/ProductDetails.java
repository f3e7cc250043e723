// Stand-in for Google Play Billing: com.android.billingclient.api.ProductDetails (the project only
// hands it back in BillingFlowParams).
package com.android.billingclient.api;

public final class ProductDetails {

    ProductDetails() {
    }
}
