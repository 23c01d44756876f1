package com.billing.util

/** The init config that the account server gave at init, and whether the signed-in account has an email. */
object AppConfigHolder {
    class ProductConfig(val closeBdMailVerify: Boolean)

    class InitConfig(val productConfig: ProductConfig)

    private var initConfig = InitConfig(ProductConfig(false))
    private var emailBound = false

    fun get() = this

    fun getInitConfig() = initConfig

    fun getProductConfig() = initConfig.productConfig

    fun setInitConfig(closeBdMailVerify: Boolean) {
        initConfig = InitConfig(ProductConfig(closeBdMailVerify))
    }

    fun isEmailBound() = emailBound

    fun setEmailBound(bound: Boolean) {
        emailBound = bound
    }
}
