// Plain stand-in for an in-app billing purchase (the billing service is not rebuilt).
package com.ralvirix.dalealanota.util;

public class Purchase {

    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
