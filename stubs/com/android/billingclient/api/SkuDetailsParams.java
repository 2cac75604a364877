// Plain stand-in for Google Play Billing's product details query, for running the app under Robolectric.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a copy of the id list and type; build() accepts either unset, where the library throws.
 */
public final class SkuDetailsParams {
    final List<String> skus;
    final String type;

    private SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<String> skus = new ArrayList<>();
        private String type;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            skus.clear();
            skus.addAll(skusList);
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(new ArrayList<>(skus), type);
        }
    }
}
