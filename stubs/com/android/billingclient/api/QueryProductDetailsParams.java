// Stand-in for Google Play Billing: com.android.billingclient.api.QueryProductDetailsParams. It
// keeps the product list (one ProductDetails answers each product).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> productList = new ArrayList<>();

        public Builder setProductList(List<Product> productList) {
            this.productList = new ArrayList<>(productList);
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(productList);
        }
    }

    public static final class Product {

        private Product() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Id and type are dropped, so only the count of products reaches queryProductDetailsAsync;
         * the library keeps both, and its build() rejects a missing one.
         */
        public static final class Builder {

            public Builder setProductId(String productId) {
                return this;
            }

            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return new Product();
            }
        }
    }
}
