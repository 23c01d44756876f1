/* Stand-in for the Google Play Billing Library's Purchase (see BillingClient); the SDK reads none of its members. */
package com.android.billingclient.api;

public final class Purchase {
    Purchase() {
    }
}
