// Plain stand-in for the in-app billing helper (the billing service is not rebuilt): every purchase
// is answered unpaid through the listener. Only a test may make it answer paid, with
// setPaidAnswerForTest.
package com.ralvirix.dalealanota.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean sPaidAnswerForTest = false;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context) {
    }

    public static void setPaidAnswerForTest(boolean paid) {
        sPaidAnswerForTest = paid;
    }

    /**
     * Answers at once, before returning; the real helper answers later, from handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (sPaidAnswerForTest) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(sku));
        }
        else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing unavailable"), null);
        }
    }

    /**
     * The answer is given during launchPurchaseFlow, so no activity result belongs to the helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
