/*
 * An order the game passes to pay, which reads productOrderId and goodsId.
 */
package com.torrora.android.sdk.bean

class QGOrderInfo {
    var orderSubject: String? = null
    var productOrderId: String? = null
    var extrasParams: String? = null
    var goodsId: String? = null
    var amount: Float = 0f
    var suggestCurrency: String? = null
}
