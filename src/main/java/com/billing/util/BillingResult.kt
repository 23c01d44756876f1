/*
 * Gives Play Billing results a success check based only on their response code.
 */
package com.billing.util

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

/**
 * Only OK counts as success; every other response code returns false.
 */
fun BillingResult.isSuccess(): Boolean = responseCode == BillingClient.BillingResponseCode.OK
